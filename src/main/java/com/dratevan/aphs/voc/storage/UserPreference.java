/*
 * Keeps the app's local state in three private SharedPreferences files: a first-run marker, the
 * saved login with a login flag, and the audio list, stored as one JSON array string. Each
 * audio-list method reads the whole array through fetchRecordsFromPreference, changes it in memory
 * and commits the whole string back. An entry is added at download status 1 when a simulated
 * download ends, set to 2 when a download service unzips its archive, and removed along with its
 * files through deleteDownloadedAudioPreference.
 */
package com.dratevan.aphs.voc.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreference {

	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences userDataPreference;

	/**
	 * Scratch holder that each list method overwrites with a fresh parse, so no value carries over
	 * from one call to the next.
	 */
	private JSONArray audioDoJsonArray;
	/**
	 * Holds the audio list as one JSON array string under the key downloadedAudioList.
	 */
	private SharedPreferences downloadedList;

	public UserPreference(Context context) {
		this.context = context;
		userDataPreference = context.getSharedPreferences(Constants.USERPREF, Context.MODE_PRIVATE);
		
		downloadedList = context.getSharedPreferences(Constants.DOWNLOADED_LIST, Context.MODE_PRIVATE);
		audioDoJsonArray = new JSONArray();
	}

	/**
	 * Returns true only on the call that finds no FirstRun key, and that call writes the key at
	 * once. So the first call after install returns true and every later call returns false, even
	 * across restarts.
	 */
	public boolean isFirstTimeUser() {
		boolean isFirstRun = false;
		sharedPreferences = context.getSharedPreferences(Constants.FIRST_TIME_USER, Context.MODE_PRIVATE);
		if (!sharedPreferences.contains("FirstRun")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("FirstRun", true);
			editor.commit();
			isFirstRun = sharedPreferences.getBoolean("FirstRun", true);
		}
		return isFirstRun;

	}

	/**
	 * Setting the user and password in shared preference
	 * 
	 * @param userName
	 * @param password
	 */
	public void setUserSharedPref(String userName, String password) {
		// Both values are trimmed before storing, so a null userName or password throws before
		// anything is committed; LOGIN_FLAG is set true on every save.
		SharedPreferences.Editor userDataEditor = userDataPreference.edit();
		userDataEditor.putString(Constants.USER, userName.trim());
		userDataEditor.putString(Constants.PASSWORD, password.trim());
		userDataEditor.putBoolean(Constants.LOGIN_FLAG, true);

		userDataEditor.commit();
	}

	/**
	 * Method returns hashmap of user and password which is stored in
	 * preference.
	 * 
	 * @return
	 */
	public HashMap<String, String> getUserSharedPref() {
		HashMap<String, String> userDataHashMap = new HashMap<>();

		String user = userDataPreference.getString(Constants.USER, null);
		String password = userDataPreference.getString(Constants.PASSWORD, null);

		// The map stays empty, never partly filled, unless both values are stored.
		if (user != null && password != null) {
			userDataHashMap.put(Constants.USER, user);
			userDataHashMap.put(Constants.PASSWORD, password);
		}

		return userDataHashMap;
	}

	/**
	 * Sets downloadStat to status on every stored entry whose recordingId matches. The change is
	 * made in place on the JSONObject held inside audioDoJsonArray, which is why writing that
	 * array back persists it. When nothing matches, the list is still rewritten unchanged.
	 */
	public void setAudioDownloadStat(String recordingId, int status) {

		ArrayList<AudioDO> downloadedAudioList = new ArrayList<AudioDO>();
		audioDoJsonArray = fetchRecordsFromPreference();

		for (int i = 0; i < audioDoJsonArray.length(); i++) {
			try {
				// Skips entries that are not objects, such as the null slots that
				// deleteDownloadedAudioPreference leaves behind.
				if (audioDoJsonArray == null || audioDoJsonArray.length() == 0
						|| (!(audioDoJsonArray.get(i) instanceof JSONObject))) {
					continue;
				}

				JSONObject downloadedAudio = audioDoJsonArray.getJSONObject(i);
				AudioDO audioDO = AudioDO.convertToAudioDo(downloadedAudio);
				if (audioDO.getRecordingId().equals(recordingId)) {
					downloadedAudio.put("downloadStat", status);
				}

				downloadedAudioList.add(AudioDO.convertToAudioDo(downloadedAudio));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String downloadedJSON = downloadedList.getString("downloadedAudioList", null);
		System.out.println("ALl json in preference " + downloadedJSON);

		SharedPreferences.Editor downloadListEditor = downloadedList.edit();
		downloadListEditor.putString("downloadedAudioList", audioDoJsonArray.toString());
		downloadListEditor.commit();
	}

	/**
	 * Status 2 is the value the download services write after a successful unzip;
	 * addDownloadedListToPreference starts entries at 1.
	 */
	public void setAudioDownloadStat(String recordingId) {
		setAudioDownloadStat(recordingId, 2);
	}

	/**
	 * Appends without looking for an existing recordingId, so adding the same audio twice stores
	 * two entries.
	 */
	public void addDownloadedListToPreference(AudioDO audioDo) {
		audioDoJsonArray = fetchRecordsFromPreference();
		audioDo.setDownloadStat(1); // default status of audio
		audioDoJsonArray.put(audioDo.convertToJson());

		SharedPreferences.Editor downloadListEditor = downloadedList.edit();
		downloadListEditor.putString("downloadedAudioList", audioDoJsonArray.toString());
		downloadListEditor.commit();
	}

	public ArrayList<AudioDO> getAllDownloadedAudio() {
		ArrayList<AudioDO> downloadedAudioList = new ArrayList<AudioDO>();
		audioDoJsonArray = fetchRecordsFromPreference();

		for (int i = 0; i < audioDoJsonArray.length(); i++) {
			try {
				if (audioDoJsonArray == null || audioDoJsonArray.length() == 0
						|| (!(audioDoJsonArray.get(i) instanceof JSONObject))) {
					continue;
				}
				// An entry whose conversion throws JSONException is logged and left out of the
				// returned list.
				JSONObject downloadedAudio = audioDoJsonArray.getJSONObject(i);

				downloadedAudioList.add(AudioDO.convertToAudioDo(downloadedAudio));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return downloadedAudioList;
	}

	/**
	 * Copies every entry except those matching recordingId, so all duplicates are dropped. put(i,
	 * …) keeps each survivor at its old index, which pads the removed slots with null.
	 */
	public void deleteDownloadedAudioPreference(String recordingId) {
		audioDoJsonArray = fetchRecordsFromPreference();
		
		JSONArray newAudioJSONArray = new JSONArray();

		for (int i = 0; i < audioDoJsonArray.length(); i++) {
			try {
				if (audioDoJsonArray == null || audioDoJsonArray.length() == 0
						|| (!(audioDoJsonArray.get(i) instanceof JSONObject))) {
					continue;
				}

				JSONObject downloadedAudio = audioDoJsonArray.getJSONObject(i);
				AudioDO audioDO = AudioDO.convertToAudioDo(downloadedAudio);
				if (!audioDO.getRecordingId().equals(recordingId)) {
					newAudioJSONArray.put(i,downloadedAudio);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Log.d("UserPreference after delete",newAudioJSONArray.toString());

		SharedPreferences.Editor downloadListEditor = downloadedList.edit();
		downloadListEditor.putString("downloadedAudioList", newAudioJSONArray.toString());
		downloadListEditor.commit();
		
		// Also removes the private files the download services write: the archive named
		// recordingId and a recordingId.wav file, if present.
		context.deleteFile(recordingId);
		context.deleteFile(recordingId+".wav");
	}

	/**
	 * Parses the stored string anew on each call. Returns an empty array when nothing is stored or
	 * the text does not parse as a JSON array.
	 */
	public JSONArray fetchRecordsFromPreference() {
		JSONArray audioDoJsonArray = new JSONArray();
		String audioData = downloadedList.getString("downloadedAudioList", null);
		if (audioData != null) {
			try {
				Log.d("UserPreference audioData",audioData);
				audioDoJsonArray = new JSONArray(audioData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return audioDoJsonArray;
	}

}
