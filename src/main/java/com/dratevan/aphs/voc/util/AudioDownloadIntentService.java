/*
 * Downloads and unpacks one audio archive per intent on IntentService's single worker thread. The
 * GET response for the url extra is saved as a private file named by recordingID, each zip entry
 * is checked to stay inside the files directory, and DratevanUtilityManager unzips the archive
 * there. On success the caller's Messenger gets arg1 200 and UserPreference marks the entry status
 * 2; on failure after the extras pass their checks, the entry and its files are deleted. The
 * intent ends with a broadcast on NOTIFICATION whose RESULT extra is 1 on success and 0 otherwise.
 */
package com.dratevan.aphs.voc.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.device.utility.DratevanUtilityManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AudioDownloadIntentService extends IntentService {

	// defines the name the broadcast intent
	public static final String NOTIFICATION = "receiver";
	// defines the key for the status "extra" in an Intent
	public static final String RESULT = "result";

	/**
	 * Filled from each intent's extras; IntentService handles one intent at a time, so one
	 * download never overwrites another's values.
	 */
	private String url, recordingId;
	private UserPreference userPreference;
	private Messenger messenger;
	private Handler handler;
	private String filename = "";
	
	public AudioDownloadIntentService() {
		super("DownloadService");
	}

	// will be called asynchronously by Android
	@Override
	protected void onHandleIntent(Intent intent) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		// Declared outside the try blocks so that both the finally block and the closing broadcast
		// see whether the unzip succeeded.
		boolean success = false;
		try {
			userPreference = new UserPreference(this);

			if (intent.getExtras() != null) {

				if (intent.getExtras().containsKey("url")) {
					url = intent.getStringExtra("url");

					recordingId = intent.getStringExtra("recordingID");

					messenger = (Messenger) intent.getParcelableExtra("messenger");

					// All three extras are required; if any is missing, nothing is downloaded and
					// the broadcast reports 0.
					if (url != null && recordingId != null && messenger != null && !url.isEmpty()) {
						
						try {
							
							handler = new Handler();
							URL remoteUrl = new URL(url);
							HttpURLConnection con = (HttpURLConnection) remoteUrl.openConnection();

							// The target file is created before the request, at
							// getFilesDir()/recordingId, the same path checked below as the zip.
							outputStream =  openFileOutput(recordingId, MODE_PRIVATE);
							// optional default is GET
							con.setRequestMethod("GET");

							int responseCode = con.getResponseCode();
							System.out.println("\nSending 'GET' request to URL : " + url);
							System.out.println("Response Code : " + responseCode);

							// For an error status, HttpURLConnection throws IOException here,
							// which skips to the finally block and the cleanup for a failed
							// download.
							inputStream = con.getInputStream();

							byte data[] = new byte[1024];
							int count;
							long startTime = System.currentTimeMillis();

							while ((count = inputStream.read(data)) != -1) {
								// writing data to file
								outputStream.write(data, 0, count);
							}

							long downloadTime = System.currentTimeMillis() - startTime;
							System.out.println("It took " + downloadTime + " to download");

							String filePath = getFilesDir()+"/"+recordingId;
							Log.d("AudioDownloadService","FilePath = "+filePath);
							File zipFile = new File(filePath);
							String outputFolder = getFilesDir().toString();
							if (zipFile.exists()) {
								try {
									// Because of the short-circuit, createUnZipFile runs only when
									// entriesWithinFolder accepts every entry; a corrupt archive
									// throws and leaves success false.
									success = entriesWithinFolder(filePath, outputFolder)
											&& DratevanUtilityManager.createUnZipFile(filePath, outputFolder);
									Log.d("AudioDownloadService","success= "+success);

									if (success) {
										System.out.println("Unzipped Successfully");
									} else {
										System.out.println("Fail to Unzip");

									}
								} catch (ZipException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								System.out.println("File Not Found");
								Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_SHORT).show();

							}
							// Only an unzipped audio is reported to the messenger and stored as done
							if (success) {
								Message msg = Message.obtain();
								msg.arg1 = 200;
								messenger.send(msg);

								System.out.println("message called");
								userPreference.setAudioDownloadStat(recordingId, 2);
							}
							System.out.println("done downloading...");

							inputStream.close();
							outputStream.close();
							outputStream.flush();

						} catch (Exception e) {
							System.out.println("Exception -> " + e.getMessage());
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (!success) {
								// A failed download is taken off the stored list with its files,
								// so its row can be downloaded again
								userPreference.deleteDownloadedAudioPreference(recordingId);
							}
						}
						
					}
				}

			} else {
				Toast.makeText(this, "URL IS EMPTY", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after every outcome the catches handle; it sends 1 only when the archive was
		// unzipped.
		publishResults(success ? RESULT_OK : RESULT_FAILED);
	}

	private int RESULT_OK = 1;
	private int RESULT_FAILED = 0;

	/**
	 * Resolves each entry name against the canonical output folder and rejects the archive if any
	 * entry lands outside it. Example: with base /x/files, entry a/b.wav gives /x/files/a/b.wav
	 * and passes, while ../b.wav gives /x/b.wav and fails. Comparing against base plus the
	 * separator keeps a sibling such as /x/files2 from matching.
	 */
	private boolean entriesWithinFolder(String zipFilePath, String outputFolder) throws IOException {
		String base = new File(outputFolder).getCanonicalPath();
		ZipFile zip = new ZipFile(zipFilePath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String target = new File(base, entries.nextElement().getName()).getCanonicalPath();
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					return false;
				}
			}
		} finally {
			// Closed in finally so that an early false still releases the archive.
			zip.close();
		}
		return true;
	}

	private void publishResults(int result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULT, result);
		sendBroadcast(intent);
	}
}
