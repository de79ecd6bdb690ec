/*
 * Downloads and unpacks audio archives like AudioDownloadIntentService, but as a started Service
 * that runs each request on its own new thread, so several downloads can run at once. Each thread
 * saves the GET response under recordingID in the files directory, checks and unzips it, and
 * reports to the caller's Messenger. It sends the HTTP status for a non-200 response, otherwise
 * 200 after a successful unzip and 0 if the unzip fails. Only success updates UserPreference, to
 * status 2; nothing is broadcast and failed entries are not deleted here.
 */
package com.dratevan.aphs.voc.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

public class AudioDownloadService extends Service {

	/**
	 * Replaced on each start, but every instance reads and writes the same preference files, so a
	 * thread using a newer instance sees the same data.
	 */
	private UserPreference userPreference;
	private String filename = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		try {
			userPreference = new UserPreference(this);

			if (intent.getExtras() != null) {

				if (intent.getExtras().containsKey("url")) {
					// Each start keeps its own request, so a second download cannot change the first's
					final String url = intent.getStringExtra("url");

					final String recordingId = intent.getStringExtra("recordingID");

					final Messenger messenger = (Messenger) intent.getParcelableExtra("messenger");

					if (url != null && recordingId != null && messenger != null && !url.isEmpty()) {
						// Runs the network and file work off the main thread, since a started
						// Service's callbacks run on the main thread.
						new Thread() {

							@Override
							public void run() {

								InputStream inputStream = null;
								OutputStream outputStream = null;
								try {
									URL remoteUrl = new URL(url);
									HttpURLConnection con = (HttpURLConnection) remoteUrl.openConnection();

									// Creates the file getFilesDir()/recordingId before the
									// request; the unzip step below reads the archive from that
									// same path.
									outputStream = openFileOutput(recordingId, MODE_PRIVATE);

									// optional default is GET
									con.setRequestMethod("GET");

									final int responseCode = con.getResponseCode();
									System.out.println("\nSending 'GET' request to URL : " + url);
									System.out.println("Response Code : " + responseCode);
									
									// Any status other than 200 ends here: the caller gets that
									// code in arg1 instead of 200 or 0, and the finally block
									// still closes the streams and stops this start.
									if(responseCode != 200){
										// A toast needs the main thread's looper
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(AudioDownloadService.this, "Response Code : " + responseCode, Toast.LENGTH_SHORT).show();
											}
										});
										Message failed = Message.obtain();
										failed.arg1 = responseCode;
										messenger.send(failed);
										return;
									}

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

									String filePath = getFilesDir() + "/" + recordingId;
									Log.d("AudioDownloadService", "FilePath = " + filePath);
									File zipFile = new File(filePath);
									String outputFolder = getFilesDir().toString();
									boolean success = false;
									if (zipFile.exists()) {
										try {
											// Because of the short-circuit, createUnZipFile runs
											// only when every entry resolves inside the files
											// directory; a corrupt archive throws and leaves
											// success false.
											success = entriesWithinFolder(filePath, outputFolder)
													&& DratevanUtilityManager.createUnZipFile(filePath, outputFolder);
											Log.d("AudioDownloadService", "success= " + success);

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
										Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_SHORT)
												.show();

									}
									Message msg = Message.obtain();
									// 200 when the audio is unzipped and ready, 0 when it is not
									msg.arg1 = success ? 200 : 0;
									messenger.send(msg);
									System.out.println("message called");
									// Only a successful unzip updates the stored status; a failure
									// leaves the entry at its earlier status.
									if (success) {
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
									// stopSelf(startId) stops the service only if this is the
									// latest start, so a thread that finishes early does not end
									// downloads started after it.
									stopSelf(startId);
								}
							}

						}.start();
					}
				}

			} else {
				Toast.makeText(this, "URL IS EMPTY", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Rejects the archive if any entry's canonical path falls outside the canonical output folder.
	 * For example, ../b.wav under /x/files resolves to /x/b.wav and fails.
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
			zip.close();
		}
		return true;
	}

}
