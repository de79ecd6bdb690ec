/*
 * Holds the string keys, values and int codes shared across the app: JSON request and response
 * field names, search and spinner labels, SharedPreferences keys and the task-type names that
 * JSONAsyncTask compares against to pick a request. All are public static fields read directly by
 * other classes, so a key here must match what the server or another class uses byte for byte.
 * Several distinct names share one value, for example REC_ID1 and REC_ID are both "recId", and
 * LINE_OF_BUSINESS1 and ENTITY_LOB are both "lob".
 */
package com.dratevan.aphs.voc.util;

public class Constants {

	//**********************	Server Related Parameters		**********************//
	//**********************	Server URL						**********************//
	public static String SERVER_URL = "https://vocapp.example/aphs-VOC-web-server-16-june-mp3/api/";
	
	/**
	 * The key text ends in a space, so anything that reads this key must use this field rather
	 * than a retyped literal, or the lookup will miss.
	 */
	public static String PAGE_TO_OPEN = "PAGE_TO_OPEN ";
	
	/**
	 * The two codes only need to differ from each other; 0 selects the listing screen and 1 the
	 * download screen.
	 */
	public static int AUDIO_LISTING_ACTIVITY = 0;
	public static int AUDIO_DOWNLOAD_ACTIVITY = 1;	
	
	//**********************	Other Constants					**********************//
	public static String SPINNER_DATA = "Spinner_data";
	
	//**********************	Request Json Parameters			**********************//
	public static String LOGIN_PARAMS = "LOGIN_PARAMS";
	public static String TYPE = "type";
	public static String ENTITY = "entity";
	public static String ACTION_SUBMIT = "submit";
	public static String DATA = "data";
	public static String USER = "user";
	public static String PASSWORD = "password";
	public static String LOGIN_FLAG = "loginFlag";
	public static String LOGIN = "login";
	public static String STATUS = "status";
	public static String HEADERMAP = "headerMap";
	public static String QUERYPARAMMAP = "queryParameterMap";
	public static String SYNC = "sync";
	public static String TRANSACTION= "transaction";
	public static String ENTITY_MULTIPLE_PARAM = "multipleParam";
	public static String ENTITY_SEARCH = "search";
	
	public static String ENTITY_MASTER = "master";
	public static String ACTION_GET = "get";
	
	public static String ANDROID = "android";
	public static String LUCKY = "lucky";
	
	// Normal search
	public static String Call_Type = "callType";
	public static String LOGIN_ID = "logInId";
	public static String PAGE_INDEX = "pageIndex";
	public static String PAGE_SIZE = "pageSize";
	/**
	 * Page size is held as the string "10", not an int, so it can be put straight into a
	 * string-valued parameter.
	 */
	public static String ITEMS = "10";
	
	/**
	 * Note the mixed case "lOB"; LINE_OF_BUSINESS1 below is lower-case "lob", and the two are
	 * different keys.
	 */
	public static String LINE_OF_BUSINESS = "lOB";
	
	// Spinner data
	public static String SPINNER_CALL_TYPE = "Call Type";
	public static String SPINNER_LINE_OF_BUSINESS = "Line Of Business";
	public static String SPINNER_LOB_SUB_CATEGORY = "LOB Sub Category";
	public static String SPINNER_LANGUAGE = "Language";
	public static String SPINNER_STATE = "State";
		
	public static String LINE_OF_BUSINESS1 = "lob";
	
	public static String LOB_SUB_CATEGORY = "lOBSubCat";
	public static String LOB_SUB = "lobSub";
	public static String LANG = "lang";
	public static String LANGUAGE = "language";
	public static String STATE = "state";
	public static String CITY = "city";
	public static String CALL_ID = "callId";
	public static String REC_ID1 = "recId";
	public static String AGENT_ID = "agentId";
	public static String NT_NAME = "ntName";
	public static String NT_SHARE_NAME = "ntShareName";
	

	/**
	 * The order here is positional: index 0 is callType, 1 lang, 2 lOB, 3 lOBSubCat, 4 state and 5
	 * recId. Anything that pairs values with this array by index must keep that order.
	 */
	public static String [] searchParameterArray = { Call_Type, LANG, LINE_OF_BUSINESS, LOB_SUB_CATEGORY, STATE, REC_ID1};
	
	public static String SEARCH_TYPE = "SEARCH_TYPE";
	/**
	 * These int codes are the kind of value JSONAsyncTask.setSearchParams takes as its searchType
	 * argument: 0 for the parameterised search, 1 for the "feeling lucky" search.
	 */
	public static int PARAMETERIZED_SEARCH = 0;
	public static int I_AM_FEELING_LUCKY = 1;
	
	public static String CLIENT = "client";
	public static String ENTITY_ID = "entityId";
	public static String CHECK_VERSION = "checkVersion";
	public static String VERSION = "version";
	public static String VERSION_1 = "1.0.1";
	
	//**********************	Json Parameters					**********************//
	public static String DATA_SEARCH_PARAM = "searchParam";
	public static String ENTITY_AUDIO = "audio";
	public static String ACTION_DOWNLOAD = "download";
	public static String ENTITY_AUDIO_PLAYED = "audioPlayed";
	public static String ENTITY_FETCH_AUDIO = "fetchAudio";
	public static String ENTITY_NAME = "name";
	public static String ID = "id";
	public static String ACTION = "action";
	public static String PAGE_NO = "pageNo";
	public static String RECORDS_PER_PAGE = "recordsPerPage";
	public static String DATA_TITLE = "title";
	public static String DATA_LISTING = "Listing";
	public static String MESSAGE = "message";
	/**
	 * Status values are upper case, so a case-sensitive equals() against a lower-case reply would
	 * not match.
	 */
	public static String SUCCESS = "SUCCESS";
	public static String FAILURE = "FAILURE";
	public static String ENTRIES = "Entries";
	public static String SR_NO = "srNo";
	public static String REC_FILE = "recFile";
	public static String REC_ID = "recId";
	public static String PHONE_NUM = "phoneNum";
	public static String PHONE_NUMBER = "phoneNumber";
	public static String PATH = "path";
	public static String LIKE_FLAG = "likeFlag";
	public static String DISLIKE_FLAG = "disLikeFlag";
	public static String NO_LIKE_DISLIKE_FLAG = "notLikeDisLikeFlag";
	public static String ENTITY_FEEDBACK = "feedback";
	public static String ENTITY_LOB = "lob";
	public static String LOBID = "lOBId";
	public static String REMARKS_CC = "remarksCC";
	public static String REMARKS_AP = "remarksAP";
	public static String FEEDBACK_CHANNAL = "feedBackChannal";
	/**
	 * The feedback channel is sent as the string "1", not a number.
	 */
	public static String FEEDBACK_CHANNAL_VALUE = "1";
	
	//**********************	Search Paramenter Keys 			**********************//
	public static String LIKE = "like";
	/**
	 * ALL and EMPTY_STRING are values, not keys.
	 */
	public static String EMPTY_STRING = "";
	public static String ALL = "ALL";
	
	//**********************	Shared Preferences Keys			**********************//
	public static String USERPREF = "UserPref";
	public static String DOWNLOADED_LIST = "downloaded_list";
	public static String FIRST_TIME_USER = "FirstTimeUser";
	
	//**********************	Type of Service					**********************//
	public static String LOGIN_JSON_TASK = "LOGIN_JSON_TASK";
	public static String AUDIO_LIST_MULTI_PARAM_TASK = "AUDIO_LIST_MULTI_PARAM_TASK";
	public static String AUDIO_LIST_FEELING_LUCKY_TASK = "AUDIO_LIST_FEELING_LUCKY_TASK";
	public static String SEARCH_FIELDS_TASK = "SEARCH_FIELDS_TASK";	
	public static String FETCH_AUDIO_TASK = "FETCH_AUDIO_TASK";
	public static String FEEDBACK_JSON_TASK = "FEEDBACK_JSON_TASK";
}
