/*
 * Holds one recording's listing fields plus its played flag, status message and download status,
 * and converts itself to and from a flat JSONObject so that a list of them can be stored as text.
 * convertToJson and convertToAudioDo use the same sixteen key names, so a key renamed in one must
 * be renamed in the other.
 */
package com.dratevan.aphs.voc.model;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call recording as the server lists it, with its download status (0 none, 1 running, 2
 * done). It travels between screens as an intent extra and is stored as JSON in UserPreference.
 */
public class AudioDO implements Serializable {

	/**
	 * Fixed so that instances passed as intent extras keep deserializing while the set of fields
	 * stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String callId;
	private boolean callPlayed;
	private String callType;
	private String callLOBCategory;
	private String callLOBSubCategory;
	private String ntName;
	private String ntShareName;
	private String state;
	private String city;
	private String phoneNo;
	private String lang;
	private String serviceId;
	private String agentId;
	private String recordingId;
	private String callStatusMsg;
	/**
	 * The constructor does not set this, so a new instance starts at 0 (no download) until
	 * setDownloadStat is called.
	 */
	private int downloadStat;

	public AudioDO(String callId, boolean callPlayed, String callType, String callLOBCategory, String callLOBSubCategory,
			String ntName, String ntShareName, String state, String city, String phoneNo, String lang, String serviceId,
			String agentId, String recordingId, String callStatusMsg) {
		this.callId = callId;
		this.callPlayed = callPlayed;
		this.callType = callType;
		this.callLOBCategory = callLOBCategory;
		this.callLOBSubCategory = callLOBSubCategory;
		this.ntName = ntName;
		this.ntShareName = ntShareName;
		this.state = state;
		this.city = city;
		this.phoneNo = phoneNo;
		this.lang = lang;
		this.serviceId = serviceId;
		this.agentId = agentId;
		this.recordingId = recordingId;
		this.callStatusMsg = callStatusMsg;
	}

	public String getCallId() {
		return callId;
	}

	public boolean isCallPlayed() {
		return callPlayed;
	}

	public void setCallPlayed(boolean callPlayed) {
		this.callPlayed = callPlayed;
	}

	public String getCallType() {
		return callType;
	}

	public String getCallLOBCategory() {
		return callLOBCategory;
	}

	public String getCallLOBSubCategory() {
		return callLOBSubCategory;
	}

	public String getNtName() {
		return ntName;
	}

	public String getNtShareName() {
		return ntShareName;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getLang() {
		return lang;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getAgentId() {
		return agentId;
	}

	public String getRecordingId() {
		return recordingId;
	}

	public String getCallStatusMsg() {
		return callStatusMsg;
	}

	public void setCallStatusMsg(String callStatusMsg) {
		this.callStatusMsg = callStatusMsg;
	}

	/**
	 * The download status: 0 none, 1 running, 2 done.
	 */
	public int isDownloaded() {
		return downloadStat;
	}

	public void setDownloadStat(int downloadStat) {
		this.downloadStat = downloadStat;
	}

	/**
	 * Writes every field, including downloadStat, under the keys that convertToAudioDo reads. On a
	 * JSONException the error is logged and the partly filled object is still returned.
	 */
	public JSONObject convertToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("callId", callId);
			json.put("callPlayed", callPlayed);
			json.put("callType", callType);
			json.put("callLOBCategory", callLOBCategory);
			json.put("callLOBSubCategory", callLOBSubCategory);
			json.put("ntName", ntName);
			json.put("ntShareName", ntShareName);
			json.put("state", state);
			json.put("city", city);
			json.put("phoneNo", phoneNo);
			json.put("lang", lang);
			json.put("serviceId", serviceId);
			json.put("agentId", agentId);
			json.put("recordingId", recordingId);
			json.put("callStatusMsg", callStatusMsg);
			json.put("downloadStat", downloadStat);
		} catch (JSONException e) {
			DratevanLogger.error(e);
		}
		return json;
	}

	/**
	 * Rebuilds an instance from convertToJson output: fifteen fields go through the constructor,
	 * and downloadStat is applied afterwards because the constructor has no parameter for it. Any
	 * missing key makes getString, getBoolean or getInt throw JSONException to the caller. With
	 * Android's org.json, a field that was null when written is left out of the object, so reading
	 * it back throws too.
	 */
	public static AudioDO convertToAudioDo(JSONObject json) throws JSONException {
		AudioDO audioDO = new AudioDO(json.getString("callId"), json.getBoolean("callPlayed"), json.getString("callType"),
				json.getString("callLOBCategory"), json.getString("callLOBSubCategory"), json.getString("ntName"),
				json.getString("ntShareName"), json.getString("state"), json.getString("city"), json.getString("phoneNo"),
				json.getString("lang"), json.getString("serviceId"), json.getString("agentId"),
				json.getString("recordingId"), json.getString("callStatusMsg"));
		// Without this step a restored recording would read as status 0 even if it was stored as 1
		// or 2.
		audioDO.setDownloadStat(json.getInt("downloadStat"));
		return audioDO;
	}
}
