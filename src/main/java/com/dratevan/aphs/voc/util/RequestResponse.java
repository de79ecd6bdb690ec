/*
 * Builds JSON request envelopes for one server endpoint, posts them with HTTP Basic credentials,
 * and turns the JSON array replies into maps, lists of AudioDO or single strings. Every send
 * method follows the same path: set the Authorization header, strip the previous call's type,
 * entity, action and data keys from the shared requestJSON, build a fresh data payload at index 0
 * of the data array, overwrite the user and queryParamMap blocks, then POST and parse. Apart from
 * login, each call takes its credentials and login id from the preference map loaded in the
 * constructor. The request object, data array and last response are instance fields that every
 * call rewrites.
 */
package com.dratevan.aphs.voc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.dratevan.android.component.logging.DratevanLogger;
import com.dratevan.aphs.voc.model.AudioDO;
import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.network.communication.INetworkManager;
import com.dratevan.network.communication.NetworkManager;
import com.dratevan.network.communication.RequestHeader;
import com.dratevan.network.communication.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps one mutable request envelope and header, so each send call rebuilds the parts
 * it needs before posting.
 */
public class RequestResponse {
	/**
	 * Used by login to look up the app's versionName through the package manager.
	 */
	private Context context;
	/**
	 * Posts every request to Constants.SERVER_URL, with the 10 second connection timeout set in
	 * the constructor.
	 */
	private INetworkManager networkManager;
	private UserPreference userPreference;
	/**
	 * Read from UserPreference once, in the constructor. Every send method except login takes its
	 * credentials and LOGIN_ID from this map, not from the arguments.
	 */
	private Map<String, String> userDataHashMap;
	/**
	 * Holds the reply of the most recent send. Each POST overwrites it, and login hands it back
	 * directly.
	 */
	private Response response;
	/**
	 * Parsed data array of the most recent reply. The parsing methods reassign it.
	 */
	private JSONArray responseJSONDataArray;
	/**
	 * Reused envelope. Type, entity, action and data are removed and put again on each call. User
	 * and queryParamMap are simply overwritten by put, so keys from an earlier call persist only
	 * when a later call does not set them.
	 */
	private JSONObject requestJSON;
	/**
	 * Only sendSearchFieldsJsonRequest uses this object. It keeps its keys between calls: PASSWORD
	 * is removed if present and LOGIN_ID is overwritten each time.
	 */
	private JSONObject userLoginParamsJSON;
	private RequestHeader requestHeader;
	/**
	 * Data array attached under Constants.DATA. Each send replaces it with a new array when it is
	 * non-empty, so it carries only the single object put at index 0.
	 */
	private JSONArray requestDataJSONArray;
	/**
	 * Payload object of the current request. Some methods shadow it with a local of the same name,
	 * which leaves this field holding an earlier payload.
	 */
	private JSONObject requestDataJsonObject;

	/**
	 * Sets the JSON content type and a 10000 ms timeout once, so every later POST shares them. It
	 * then seeds requestJSON with empty type, entity and action and an empty data array, which
	 * each send method removes and replaces.
	 */
	@SuppressWarnings("unchecked")
	public RequestResponse(Context context) {

		this.context = context;

		requestHeader = new RequestHeader();
		requestHeader.setHeaderValueForFieldContentType("application/json");

		networkManager = new NetworkManager(context);
		networkManager.setConnectionTimeout(10000);

		DratevanLogger.isLogEnabled(Log.DEBUG);

		requestJSON = new JSONObject();
		requestDataJSONArray = new JSONArray();
		userLoginParamsJSON = new JSONObject();

		userPreference = new UserPreference(context);
		// Snapshot used by all later requests for the user and password. If it lacks those keys,
		// the header is built from nulls and reads "null:null" before encoding.
		userDataHashMap = userPreference.getUserSharedPref();

		// Placeholder values only. No request is sent with them, because every send method removes
		// these four keys before setting its own.
		try {
			requestJSON.put(Constants.TYPE, "");
			requestJSON.put(Constants.ENTITY, "");
			requestJSON.put(Constants.ACTION, "");
			requestJSON.put(Constants.DATA, requestDataJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the Authorization header right away. Each send method sets the header again, from its
	 * arguments for login and from stored preferences for the others, so this value lasts only
	 * until the first send.
	 */
	public RequestResponse(Context context, String userName, String password) {
		this(context);
		setUserNPassEncodedHeader(userName, password);

	}

	/**
	 * Builds a Basic Authorization header from "user:pass". Example: "a" and "b" give "a:b", which
	 * encodes to "YTpi". Base64.NO_WRAP keeps the value on one line, since a header value may not
	 * hold a line break.
	 */
	public void setUserNPassEncodedHeader(String userName, String pass) {
		String plainHeader = userName + ":" + pass;
		// getBytes() uses the platform default charset, which is UTF-8 on Android, so non-ASCII
		// credentials are encoded as UTF-8 bytes before Base64.
		String encodedString = Base64.encodeToString(plainHeader.getBytes(), Base64.NO_WRAP);
		requestHeader.setHeaderValueForFieldAuthorization("Basic " + encodedString);
	}

	/**
	 * Sends the login envelope: type, entity and action all LOGIN, a data array holding one empty
	 * object, and a user block carrying the installed versionName. If a JSONException is thrown
	 * before the POST, the method returns whatever response an earlier call left, or null on a
	 * fresh instance.
	 */
	@SuppressWarnings("unchecked")
	public Response sendLoginJsonRequest(String userName, String pass) {

		try {

			setUserNPassEncodedHeader(userName, pass);

			// The has() checks only skip remove() for absent keys. The keys are put back below in
			// this order: type, entity, action, user, queryParamMap, then data last.
			if (requestJSON.has(Constants.TYPE))
				requestJSON.remove(Constants.TYPE);
			if (requestJSON.has(Constants.ENTITY))
				requestJSON.remove(Constants.ENTITY);
			if (requestJSON.has(Constants.ACTION))
				requestJSON.remove(Constants.ACTION);
			if (requestJSON.has(Constants.DATA))
				requestJSON.remove(Constants.DATA);

			requestDataJsonObject = new JSONObject();

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			// put(0, ...) on an empty array sets the first element. Any non-empty array was
			// replaced just above, so the data array has length 1.
			requestDataJSONArray.put(0, requestDataJsonObject);

			requestJSON.put(Constants.TYPE, Constants.LOGIN);
			requestJSON.put(Constants.ENTITY, Constants.LOGIN);
			requestJSON.put(Constants.ACTION, Constants.LOGIN);

			JSONObject userJsonObject = new JSONObject();

			// Stays "" if the package lookup throws NameNotFoundException, so login is still sent,
			// with an empty VERSION.
			String versionName = "";

			try {
				// Only login sends the installed versionName. Every other request sends
				// Constants.VERSION_1 instead.
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			// ENTITY_ID is the number 1 and CHECK_VERSION the string "false" in every request this
			// class builds.
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, versionName);
			requestJSON.put(Constants.USER, userJsonObject);

			// queryParamMap always wraps an empty headerMap object, here and in each other
			// request.
			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);

			requestJSON.put(Constants.DATA, requestDataJSONArray);
			Log.d("RequestResponse", "sendLoginJsonRequest requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			// Logs response.toString(), not getData() as the other methods do. The caller receives
			// the whole Response object to inspect.
			String responseJSON = response.toString();
			Log.d("RequestResponse", "sendLoginJsonRequest response JSON ==> " + responseJSON);
		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
		}

		return response;
	}

	/**
	 * Asks for the master lists and folds the reply into title -> (id -> name). Example:
	 * [{DATA_TITLE:"T", ENTRIES:[{ID:"4", ENTITY_NAME:"X"}]}] becomes {"T":{"4":"X"}}. Returns
	 * null when isSuccess() is false, an empty map when the status string is not SUCCESS, and a
	 * partly filled map if a JSONException interrupts the loop.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, HashMap<String, String>> sendSearchFieldsJsonRequest() {
		HashMap<String, HashMap<String, String>> spinnerDataHashMap = null;
		// Credentials come from the preference snapshot, not from arguments.
		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));
		try {

			if (requestJSON.has(Constants.TYPE))
				requestJSON.remove(Constants.TYPE);
			if (requestJSON.has(Constants.ENTITY))
				requestJSON.remove(Constants.ENTITY);
			if (requestJSON.has(Constants.ACTION))
				requestJSON.remove(Constants.ACTION);
			if (requestJSON.has(Constants.DATA))
				requestJSON.remove(Constants.DATA);

			// The payload object persists between calls. Dropping PASSWORD keeps it out of the
			// body even if some earlier code put it there, and LOGIN_ID is refreshed from
			// preferences.
			if (userLoginParamsJSON.has(Constants.PASSWORD))
				userLoginParamsJSON.remove(Constants.PASSWORD);

			userLoginParamsJSON.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, userLoginParamsJSON);

			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);
			requestJSON.put(Constants.ENTITY, Constants.ENTITY_MASTER);
			requestJSON.put(Constants.ACTION, Constants.ACTION_GET);
			requestJSON.put(Constants.DATA, requestDataJSONArray);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);

			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);

			System.out.println("RequestResponse"+"sendSearchFieldsJsonRequest requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			// getData() is converted to a string before the success check below, so it is read on
			// every reply.
			String responseJSON = response.getData().toString();
			Log.d("RequestResponse", "sendSearchFieldsJsonRequest ResponseJSON ==> " + responseJSON);

			// The reply must pass both isSuccess() and a case-insensitive status match with
			// Constants.SUCCESS before any entries are parsed.
			if (response != null && response.isSuccess()) {

				responseJSONDataArray = new JSONArray(responseJSON);
				spinnerDataHashMap = new HashMap<String, HashMap<String, String>>();

				if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
					if (responseJSONDataArray != null) {

						int len = responseJSONDataArray.length();
						System.out.println(len + "");

						// Titles are map keys, so a repeated title replaces the earlier group.
						// Likewise a repeated id inside ENTRIES keeps the last name.
						for (int i = 0; i < len; i++) {
							HashMap<String, String> subSpinnerSubCategory = new HashMap<String, String>();

							// Each element is cast straight to JSONObject. A non-object element
							// raises ClassCastException, which the JSONException handler below
							// does not catch.
							JSONObject perData = (JSONObject) responseJSONDataArray.get(i);
							JSONArray spinnerSubArrayData = perData.getJSONArray(Constants.ENTRIES);
							int arrLen = spinnerSubArrayData.length();

							System.out.println("RequestResponse per data" + perData);

							for (int j = 0; j < arrLen; j++) {
								JSONObject spinnerSubJSON = spinnerSubArrayData.getJSONObject(j);
								subSpinnerSubCategory.put(spinnerSubJSON.getString(Constants.ID), spinnerSubJSON.getString(Constants.ENTITY_NAME));
							}
							String title = perData.getString(Constants.DATA_TITLE);
							spinnerDataHashMap.put(title, subSpinnerSubCategory);
						}
						return spinnerDataHashMap;
					}
				}
			}
		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
		}

		return spinnerDataHashMap;
	}

	/**
	 * Runs either a parameterized search, with six fields taken in order from searchParameter and
	 * keyed by Constants.searchParameterArray, or a LUCKY search carrying only paging and the
	 * login id. For the parameterized case both arrays need at least six entries. Returns null for
	 * a "No records" or "[]" body, otherwise a list of AudioDO.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AudioDO> sendSearchJsonRequest(String[] searchParameter, int searchType, int pageIndex, int pageSize) {

		ArrayList<AudioDO> audioDOArrayList = null;
		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));
		try {
			if (requestJSON.has(Constants.TYPE))
				requestJSON.remove(Constants.TYPE);
			if (requestJSON.has(Constants.ENTITY))
				requestJSON.remove(Constants.ENTITY);
			if (requestJSON.has(Constants.ACTION))
				requestJSON.remove(Constants.ACTION);
			if (requestJSON.has(Constants.DATA))
				requestJSON.remove(Constants.DATA);

			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);

			requestJSON.put(Constants.ACTION, Constants.ACTION_GET);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);
			requestDataJsonObject = new JSONObject();

			if (searchType == Constants.PARAMETERIZED_SEARCH) {

				requestJSON.put(Constants.ENTITY, Constants.ENTITY_MULTIPLE_PARAM);
				// CALL_ID is put as "" on every pass, so it ends up "" whatever searchParameter
				// holds.
				for (int i = 0; i < 6; i++) {
					requestDataJsonObject.put(Constants.searchParameterArray[i], searchParameter[i]);
					requestDataJsonObject.put(Constants.CALL_ID, "");
				}

			} else {
				requestJSON.put(Constants.ENTITY, Constants.LUCKY);
			}
			// PAGE_INDEX goes out as a string and PAGE_SIZE as a number. For example, pageIndex 2
			// and pageSize 20 give "2" and 20.
			requestDataJsonObject.put(Constants.PAGE_INDEX, pageIndex + "");
			requestDataJsonObject.put(Constants.PAGE_SIZE, pageSize);
			requestDataJsonObject.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, requestDataJsonObject);
			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);

			requestJSON.put(Constants.DATA, requestDataJSONArray);
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			Log.d("RequestResponse", "sendSearchJsonRequest requestJSON ==> " + requestJSON.toString());
			String responseJSON = response.getData().toString();
			Log.d("RequestResponse", "sendSearchJsonRequest result JSON ==> " + responseJSON);

			// An exact body of "No records" or "[]" returns null before any parsing. Callers
			// therefore get null for an empty result, while a non-SUCCESS status gives an empty
			// list.
			if (response.getData().equals("No records") || response.getData().equals("[]") || response.getData() == null) {
				return null;
			} else if (!response.getData().equals("No records")) {
				responseJSONDataArray = new JSONArray(responseJSON);
				audioDOArrayList = new ArrayList<AudioDO>();
				// The list is created before the status check. If the status does not match
				// SUCCESS, an empty list is returned, not null.
				if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
					Log.d("multi", responseJSONDataArray.toString());
					if (responseJSONDataArray != null) {
						for (int i = 0; i < responseJSONDataArray.length(); i++) {
							JSONObject audioListJSONElements = responseJSONDataArray.getJSONObject(i);

							String callId = audioListJSONElements.getString("callId");
							String status = audioListJSONElements.getString("played");
							boolean isListened;
							// Only "Not Yet Played", compared case-insensitively, marks a record
							// unlistened. Any other value, such as "Played", counts as listened.
							// The raw text is also kept as the last AudioDO argument.
							if (status.equalsIgnoreCase("Not Yet Played"))
								isListened = false;
							else
								isListened = true;
							String callType = audioListJSONElements.getString("callType");
							// Keys are read with their exact mixed case. getString throws
							// JSONException when a key is missing, which stops the loop and
							// returns the records built so far.
							String lob = audioListJSONElements.getString("lOB");
							Log.d("RequestResponse","LoB ==>" + lob);
							String lobSubCategory = audioListJSONElements.getString("lOBSubCat");
							String ntName = audioListJSONElements.getString("ntName");
							String ntShareName = audioListJSONElements.getString("ntShareName");
							String city = audioListJSONElements.getString("city");
							String state = audioListJSONElements.getString("state");
							String phoneNo = audioListJSONElements.getString("phoneNo");
							String lang = audioListJSONElements.getString("lang");
							String serviceId = audioListJSONElements.getString("serviceId");
							String agentId = audioListJSONElements.getString("agentId");
							String recId = audioListJSONElements.getString("recordingId");
							// The constructor takes state before city here, while the JSON reads
							// city first. Reordering these arguments would swap the two fields.
							AudioDO audioDO = new AudioDO(callId, isListened, callType, lob, lobSubCategory, ntName, ntShareName, state, city, phoneNo, lang, serviceId, agentId, recId,status);
							audioDOArrayList.add(audioDO);
						}
					}
				}			
			}
		} catch (JSONException e) {
			// After a JSONException the list as built so far is returned. It is null if the
			// failure came before the list was created.
			e.printStackTrace();
		}
		return audioDOArrayList;
	}

	/**
	 * Requests the stored path of one recording by sending the AudioDO's identifying fields, and
	 * returns PATH from the first reply element. Returns null on a non-SUCCESS status, on an empty
	 * array (getJSONObject(0) throws), or on any other JSONException.
	 */
	public String sendFetchAudioRequest(AudioDO audioDO) {
		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));
		try {
			// JSONObject.remove returns null for an absent key without throwing, so these removes
			// need no has() checks.
			requestJSON.remove(Constants.TYPE);
			requestJSON.remove(Constants.ENTITY);
			requestJSON.remove(Constants.ACTION);
			requestJSON.remove(Constants.DATA);

			requestDataJsonObject = new JSONObject();
			requestDataJsonObject.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));
			requestDataJsonObject.put(Constants.CALL_ID, audioDO.getCallId());
			requestDataJsonObject.put(Constants.REC_ID, audioDO.getRecordingId());
			requestDataJsonObject.put(Constants.PHONE_NUMBER, audioDO.getPhoneNo());
			requestDataJsonObject.put(Constants.LANGUAGE, audioDO.getLang());
			requestDataJsonObject.put(Constants.LINE_OF_BUSINESS, audioDO.getCallLOBCategory());
			requestDataJsonObject.put(Constants.LOB_SUB_CATEGORY, audioDO.getCallLOBSubCategory());
			requestDataJsonObject.put(Constants.Call_Type, audioDO.getCallType());
			requestDataJsonObject.put(Constants.STATE, audioDO.getState());
			requestDataJsonObject.put(Constants.CITY, audioDO.getCity());
			requestDataJsonObject.put(Constants.AGENT_ID, audioDO.getAgentId());
			requestDataJsonObject.put(Constants.NT_NAME, audioDO.getNtName());
			requestDataJsonObject.put(Constants.NT_SHARE_NAME, audioDO.getNtShareName());

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, requestDataJsonObject);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);
			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);

			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);
			requestJSON.put(Constants.ENTITY, Constants.ENTITY_FETCH_AUDIO);
			requestJSON.put(Constants.ACTION, Constants.ACTION_GET);
			requestJSON.put(Constants.DATA, requestDataJSONArray);
			Log.d("RequestResponse", "sendFetchAudioRequest requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			String responseJSON = response.getData().toString();
			Log.d("RequestResponse", "sendFetchAudioRequest response ==> " + responseJSON);
			// The body is parsed before the status is checked. A non-JSON body, such as an error
			// message, throws JSONException here and the method returns null.
			responseJSONDataArray = new JSONArray(responseJSON);

			if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
				responseJSONDataArray = new JSONArray(responseJSON);
				if (responseJSONDataArray != null) {
					// Only the first element is read, and any further elements are ignored.
					JSONObject audioListJSONElements = responseJSONDataArray.getJSONObject(0);
					return audioListJSONElements.getString(Constants.PATH);
				}
			}

		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
		}

		return null;
	}

	/**
	 * Posts the metadata of a played recording and returns SR_NO from the first reply element.
	 * That value is the srNo argument expected by sendSubmitFeedbackRequest. Several keys here
	 * (PHONE_NUM, LINE_OF_BUSINESS1, LOB_SUB, LANG) differ from the ones the fetch request uses
	 * for the same fields.
	 */
	public String sendSubmitAudioMetadataRequest(String recording_ID, String callId, String phone_Number, String callType,
			String lobCategory, String callLOBSubCategory, String language, String state, String city, String agentId) {

		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));
		try {
			requestJSON.remove(Constants.TYPE);
			requestJSON.remove(Constants.ENTITY);
			requestJSON.remove(Constants.ACTION);
			requestJSON.remove(Constants.DATA);

			requestDataJsonObject = new JSONObject();
			requestDataJsonObject.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));
			requestDataJsonObject.put(Constants.REC_ID, recording_ID);
			requestDataJsonObject.put(Constants.CALL_ID, callId);
			requestDataJsonObject.put(Constants.PHONE_NUM, phone_Number);
			requestDataJsonObject.put(Constants.Call_Type, callType);
			requestDataJsonObject.put(Constants.LINE_OF_BUSINESS1, lobCategory);
			requestDataJsonObject.put(Constants.LOB_SUB, callLOBSubCategory);
			requestDataJsonObject.put(Constants.LANG, language);
			requestDataJsonObject.put(Constants.STATE, state);
			requestDataJsonObject.put(Constants.CITY, city);
			requestDataJsonObject.put(Constants.AGENT_ID, agentId);

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, requestDataJsonObject);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);
			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);

			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);
			requestJSON.put(Constants.ENTITY, Constants.ENTITY_AUDIO_PLAYED);
			requestJSON.put(Constants.ACTION, Constants.ACTION_SUBMIT);
			requestJSON.put(Constants.DATA, requestDataJSONArray);
			Log.d("RequestResponse", "sendSubmitAudioMetadataRequest requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			String responseJSON = response.getData().toString();
			Log.d("RequestResponse", "sendSubmitAudioMetadataRequest responseJSON ==> " + response.getStatus() + "   " + Constants.SUCCESS);

			if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
				responseJSONDataArray = new JSONArray(responseJSON);
				// The log reads SR_NO before returning it. If the key is missing, the
				// JSONException is raised here and the method returns null.
				Log.d("RequestResponse","SRNO==> " + responseJSONDataArray.getJSONObject(0).getString(Constants.SR_NO));
				if (responseJSONDataArray != null) {
					return responseJSONDataArray.getJSONObject(0).getString(Constants.SR_NO);
				}
			}
		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
		}

		return null;
	}

	/**
	 * Posts feedback for the record numbered srNo and returns the first element's STATUS on
	 * success. On a non-SUCCESS status it returns the raw data string, and on a JSONException it
	 * returns null. likeDislike must be non-null because equals is called on it.
	 */
	public String sendSubmitFeedbackRequest(String srNo, String recordingFile, String likeDislike, String remarks_CC, String remarks_AP) {
		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));
		try {
			requestJSON.remove(Constants.TYPE);
			requestJSON.remove(Constants.ENTITY);
			requestJSON.remove(Constants.ACTION);
			requestJSON.remove(Constants.DATA);

			// This local shadows the field of the same name, so the field keeps the payload of an
			// earlier request.
			JSONObject requestDataJsonObject = new JSONObject();
			requestDataJsonObject.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));
			requestDataJsonObject.put(Constants.SR_NO, srNo);
			requestDataJsonObject.put(Constants.REC_FILE, recordingFile);
			
			// Exactly one of the three flags is "1". Example: a likeDislike equal to
			// Constants.LIKE_FLAG gives LIKE "1", DISLIKE "0" and NO_LIKE_DISLIKE "0". Any value
			// matching neither constant, including "", sets only NO_LIKE_DISLIKE_FLAG.
			if(likeDislike.equals(Constants.DISLIKE_FLAG))
			{
				requestDataJsonObject.put(Constants.LIKE_FLAG, "0");
				requestDataJsonObject.put(Constants.DISLIKE_FLAG, "1");
				requestDataJsonObject.put(Constants.NO_LIKE_DISLIKE_FLAG, "0");
			}
			else if(likeDislike.equals(Constants.LIKE_FLAG))
			{
				requestDataJsonObject.put(Constants.LIKE_FLAG, "1");
				requestDataJsonObject.put(Constants.DISLIKE_FLAG, "0");
				requestDataJsonObject.put(Constants.NO_LIKE_DISLIKE_FLAG, "0");
			}
			else
			{
				requestDataJsonObject.put(Constants.LIKE_FLAG, "0");
				requestDataJsonObject.put(Constants.DISLIKE_FLAG, "0");
				requestDataJsonObject.put(Constants.NO_LIKE_DISLIKE_FLAG, "1");
			}					
			
			requestDataJsonObject.put(Constants.REMARKS_CC, remarks_CC);
			requestDataJsonObject.put(Constants.REMARKS_AP, remarks_AP);
			// The feedback channel is fixed by Constants.FEEDBACK_CHANNAL_VALUE, not taken from
			// the caller.
			requestDataJsonObject.put(Constants.FEEDBACK_CHANNAL, Constants.FEEDBACK_CHANNAL_VALUE);

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, requestDataJsonObject);
			
			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);
			requestJSON.put(Constants.ENTITY, Constants.ENTITY_FEEDBACK);
			requestJSON.put(Constants.ACTION, Constants.ACTION_SUBMIT);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);
			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);
			
			requestJSON.put(Constants.DATA, requestDataJSONArray);
			Log.d("RequestResponse", "sendSubmitFeedbackRequest requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			String responseJSON = response.getData().toString();
			Log.d("RequestResponse", "sendSubmitFeedbackRequest responseJSON ==> " + responseJSON);
			// Compared case-insensitively, so "success" and "SUCCESS" both match Constants.SUCCESS
			// if that constant holds one of them.
			if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
				responseJSONDataArray = new JSONArray(responseJSON);
				Log.d("RequestResponse", "Status ==> " + responseJSONDataArray.getJSONObject(0).getString(Constants.STATUS));
				if (responseJSONDataArray != null) {
					return responseJSONDataArray.getJSONObject(0).getString(Constants.STATUS);
				}
			}
			// on a non-success status the raw response data is handed back
			return responseJSON;

		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
		}
		return null;
	}

	/**
	 * Looks up the sub-categories of one line of business. Returns a map with the single key
	 * Constants.LOB_SUB_CATEGORY, mapping id to name. Example: [{ID:"7", ENTITY_NAME:"A"}] gives
	 * {LOB_SUB_CATEGORY:{"7":"A"}}. A non-SUCCESS status returns the empty map created here, but a
	 * JSONException returns null.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, HashMap<String, String>> fetchLobSubCategory(String lobId) {
		HashMap<String, HashMap<String, String>> spinnerDataHashMap = new HashMap<String, HashMap<String, String>>();
		setUserNPassEncodedHeader(userDataHashMap.get(Constants.USER), userDataHashMap.get(Constants.PASSWORD));

		try {
			requestJSON.remove(Constants.TYPE);
			requestJSON.remove(Constants.ENTITY);
			requestJSON.remove(Constants.ACTION);
			requestJSON.remove(Constants.DATA);

			// This local also shadows the field, which stays unchanged by this call.
			JSONObject requestDataJsonObject = new JSONObject();
			requestDataJsonObject.put(Constants.LOGIN_ID, userDataHashMap.get(Constants.USER));
			requestDataJsonObject.put(Constants.LOBID, lobId);

			if (requestDataJSONArray.length() > 0)
				requestDataJSONArray = new JSONArray();

			requestDataJSONArray.put(0, requestDataJsonObject);

			requestJSON.put(Constants.TYPE, Constants.TRANSACTION);
			requestJSON.put(Constants.ENTITY, Constants.ENTITY_LOB);
			requestJSON.put(Constants.ACTION, Constants.ACTION_GET);

			JSONObject userJsonObject = new JSONObject();
			userJsonObject.put(Constants.CLIENT, Constants.ANDROID);
			userJsonObject.put(Constants.ENTITY_ID, 1);
			userJsonObject.put(Constants.CHECK_VERSION, "false");
			userJsonObject.put(Constants.VERSION, Constants.VERSION_1);
			requestJSON.put(Constants.USER, userJsonObject);

			JSONObject queryParamMapJsonObject = new JSONObject();
			JSONObject headerMapJsonObject = new JSONObject();
			queryParamMapJsonObject.put(Constants.HEADERMAP,
					headerMapJsonObject);
			requestJSON.put(Constants.QUERYPARAMMAP,
					queryParamMapJsonObject);
			
			requestJSON.put(Constants.DATA, requestDataJSONArray);
			Log.d("RequestResponse", "FetchLobCategory requestJSON ==> " + requestJSON.toString());
			requestHeader.setRequestBody(requestJSON.toString());
			response = networkManager.sendPostRequest(Constants.SERVER_URL, requestHeader);
			Log.d("RequestResponse", "FetchLobCategory responseJSON ==> " + response.getData().toString());
			// Parsed before the status check. A body that is not a JSON array throws here and
			// leads to the null return below.
			responseJSONDataArray = new JSONArray(response.getData().toString());

			if (response.getStatus().equalsIgnoreCase(Constants.SUCCESS)) {
			

				if (responseJSONDataArray != null) {
					HashMap<String, String> lobSubcategoryList = new HashMap<String, String>();
					int len = responseJSONDataArray.length();
					System.out.println(len + "");
					for (int i = 0; i < len; i++) {

                        // ids become map keys, so a repeated id keeps the last name read.
                        String name = responseJSONDataArray.getJSONObject(i).getString(Constants.ENTITY_NAME);
                        String id = responseJSONDataArray.getJSONObject(i).getString(Constants.ID);
                        lobSubcategoryList.put(id, name);
					}
					spinnerDataHashMap.put(Constants.LOB_SUB_CATEGORY, lobSubcategoryList);
					return spinnerDataHashMap;
				}
			}
		} catch (JSONException e) {
			DratevanLogger.debug(e.getMessage());
			// Unlike a failed status, which yields an empty map, a parse failure yields null, so
			// callers need to handle both outcomes.
			return null;
		}
		
		return spinnerDataHashMap;
	}

}
