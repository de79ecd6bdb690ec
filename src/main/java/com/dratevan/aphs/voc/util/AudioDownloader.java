/*
 * Simulates one audio download for a list row. It waits a random time on a background thread, then
 * on the UI thread hides the row's overlay, stores the audio with status 1 through UserPreference
 * and refreshes the list.
 */
package com.dratevan.aphs.voc.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;

import com.dratevan.android.component.logging.DratevanLogger;
import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.view.AudioListAdapter;

import java.util.Random;

public class AudioDownloader extends AsyncTask<Void, Void, Void> {

	private BaseAdapter adapter;
	private AudioDO audioDO;
	private UserPreference userDataPref;
	/**
	 * These counters are shared by all instances; onPreExecute and onPostExecute both run on the
	 * UI thread, so their updates do not overlap.
	 */
	public static int currentDownloads = 0;
	public static int totalDownloads = 0;
	private Context context;
	int pos;

	public AudioDownloader(BaseAdapter adapter, AudioDO audioDO, int pos, Context context) {
		this.adapter = adapter;
		this.audioDO = audioDO;
		this.pos = pos;
		this.context = context;

		userDataPref = new UserPreference(context);
	}

	@Override
	protected void onPreExecute() {
		currentDownloads++;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// nextInt(5000) + 1 gives a delay from 1 to 5000 ms.
			int random = new Random().nextInt(5000) + 1;
			// simulated download delay
			DratevanLogger.debug("Download Started...");
			Thread.sleep(random);

		} catch (Exception e) {
			DratevanLogger.debug(e.getMessage());
			// Lowers the total that onPostExecute raises, so a failed wait that still reaches
			// onPostExecute leaves the total unchanged.
			totalDownloads--;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		currentDownloads--;
		totalDownloads++;
		
		((AudioListAdapter)adapter).makeOverlayVisible(pos, View.INVISIBLE);
		System.out.println("audio sub lob -> "+audioDO.getCallLOBSubCategory());
		System.out.println("audio lob -> "+audioDO.getCallLOBCategory());
		userDataPref.addDownloadedListToPreference(audioDO);
		
		adapter.notifyDataSetChanged();
	}

}
