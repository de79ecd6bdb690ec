/*
 * Transforms a file into a destination file by reading it in fixed-size chunks, reversing the byte
 * order inside each chunk and writing the chunks out in the same order. Both public entry points
 * delegate to one shared routine, so encrypting and decrypting perform the identical
 * transformation. On any exception the streams are closed, the destination file is deleted and
 * false is returned.
 */
package dratevan.device.security;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DratevanFileSecurity
{
	public static boolean encryptFile(String sourceFilePath, String destinationFilePath) 
			throws FileNotFoundException, IOException
		{
		return encryptDecryptFile(sourceFilePath, destinationFilePath);
	}
	
	public static boolean decryptFile(String sourceFilePath, String destinationFilePath) 
			throws FileNotFoundException, IOException
		{
		return encryptDecryptFile(sourceFilePath, destinationFilePath);
	}
	

	// Reversing each chunk is its own inverse, so the same routine encrypts and decrypts.
	private static boolean encryptDecryptFile(String sourceFilePath, String destinationFilePath) 
			throws FileNotFoundException, IOException
		{
		boolean isSuccess = false;
		File outFile = null;
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try
		{
	        File file  = new File(sourceFilePath);
	        
	        outFile = new File(destinationFilePath);
	        long contentLength = file.length();
			String contentLengthString = Long.toString(contentLength);
			
			fileInputStream = new FileInputStream(file);
			// Chunk size is the file length divided by 25, truncated; a 100-byte file gives 4-byte
			// chunks, so 25 chunks.
			int bufferSize = ((int) contentLength ) /25 ;
			if (bufferSize == 0)
			{
				// A zero-length read never reaches end of stream.
				bufferSize = 1;
			}
			DratevanLogger.debug("Content Length : ",   "" + contentLength );
			DratevanLogger.debug("bufferSize : ",   "" + bufferSize );			
			byte[] bytesPortion = new byte[bufferSize];
			int byteNumber = 0;
			
			// Passing false overwrites any existing destination instead of appending to it.
			fileOutputStream = new FileOutputStream ((outFile).getAbsolutePath(), false);
			
			while(fileInputStream.read(bytesPortion, 0, bufferSize) != -1) 
			{
				String contentRange = Integer.toString(byteNumber);
				long bytesLeft =  contentLength - byteNumber;
				// Near the end fewer bytes may remain than a chunk holds; for 110 bytes with
				// 4-byte chunks, 2 bytes remain after 108, so the buffer is cut to 2 and only
				// those are reversed and written.
				if(bytesLeft < bufferSize)
				{
					bytesPortion = Arrays.copyOf (bytesPortion,(int)bytesLeft);
					bufferSize = (int)bytesLeft;
				}
				
				reverse(bytesPortion);
				fileOutputStream.write (bytesPortion);
				byteNumber += bytesPortion.length;
				contentRange += "-" + (byteNumber-1) + "/" + contentLengthString;
			}

			fileInputStream.close();
			fileOutputStream.close();
			isSuccess = true;
			return isSuccess;
		}
		catch (Exception e)
		{
			
			if(e.getMessage()==null || e.getMessage().length() == 0)
				{
					
				}
			else
				DratevanLogger.error("Exception : ", e.getMessage()); 
			// A failure leaves no partial destination file behind; an exception from close here
			// propagates out of the method.
			if (fileInputStream != null)
				fileInputStream.close();
			if (fileOutputStream != null)
				fileOutputStream.close();
			if (outFile != null)
			{
				outFile.delete();
			}
			isSuccess = false;
		}
		return isSuccess;
	}

private static void reverse(final byte[] array)
{
  if (array == null)
  {
    return;
  }
  int i = 0;
  int j = array.length - 1;
  byte tmp;

  // Swaps from both ends toward the middle; an odd-length array keeps its middle byte in place,
  // and empty or single-byte arrays stay unchanged.
  while (j > i)
  {
    tmp = array[j];
    array[j] = array[i];
    array[i] = tmp;
    j--;
    i++;
  }
}

}
