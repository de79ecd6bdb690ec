package vocserver;

/*
 * Stand-in for the app's server (Constants.SERVER_URL), which can't be had here. A small working
 * replacement written from the app's own requests and parsing in RequestResponse: it checks each
 * request's Basic credentials, answers every (type, entity, action) the app sends from
 * voc-data.json beside it, keeps per user which recordings were played, hands out SR numbers,
 * stores feedback and serves each recording as a zip holding a real PCM WAV it makes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocServer {

	public static final String API_PATH = "/aphs-VOC-web-server-16-june-mp3/api/";
	private static final String AUDIO_PATH = API_PATH + "audio/";
	private static final int SAMPLE_RATE = 8000;

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Set<String>> playedByUser = new HashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private int lastSrNo = 0;

	private VocServer(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(API_PATH, this::handle);
		server.start();
	}

	/** Starts the stand-in on a free port of 127.0.0.1 with the data in voc-data.json. */
	public static VocServer start() throws IOException {
		try (InputStream in = VocServer.class.getResourceAsStream("voc-data.json")) {
			return new VocServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The URL to put in Constants.SERVER_URL. */
	public String apiUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	/** The feedback requests' data, in the order they arrived. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<>(feedback);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith(AUDIO_PATH) && path.endsWith(".zip")) {
				JSONObject recording = recording(path.substring(AUDIO_PATH.length(), path.length() - 4));
				if (recording == null) {
					send(exchange, 404, new byte[0]);
				} else {
					send(exchange, 200, zipOfWav(recording));
				}
			} else if (!path.equals(API_PATH)) {
				send(exchange, 404, new byte[0]);
			} else if (exchange.getRequestMethod().equals("GET")) {
				send(exchange, 200, envelope("SUCCESS", "Server is up", ""));
			} else {
				String user = authorizedUser(exchange.getRequestHeaders().getFirst("Authorization"));
				if (user == null) {
					send(exchange, 401, new byte[0]);
					return;
				}
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONArray requestData = request.optJSONArray("data");
				JSONObject params = requestData != null && requestData.length() > 0 ? requestData.getJSONObject(0) : new JSONObject();
				send(exchange, 200, answer(request.optString("type") + "/" + request.optString("entity") + "/"
						+ request.optString("action"), params, user));
			}
		} catch (JSONException e) {
			send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private byte[] answer(String request, JSONObject params, String user) throws JSONException {
		switch (request) {
		case "login/login/login":
			return envelope("SUCCESS", "Login Successful", "");
		case "transaction/master/get":
			JSONArray master = new JSONArray();
			for (String title : new String[] { "Calltype", "LOB", "Language", "State" }) {
				JSONArray entries = new JSONArray();
				JSONArray list = data.getJSONArray(title);
				for (int i = 0; i < list.length(); i++) {
					entries.put(new JSONObject().put("id", list.getJSONObject(i).getString("id")).put("name",
							list.getJSONObject(i).getString("name")));
				}
				master.put(new JSONObject().put("title", title).put("Entries", entries));
			}
			return envelope("SUCCESS", "Master Data", master);
		case "transaction/lob/get":
			JSONObject lob = find("LOB", params.optString("lOBId"));
			return envelope("SUCCESS", "LOB Sub Categories", lob == null ? new JSONArray() : lob.getJSONArray("sub"));
		case "transaction/multipleParam/get":
		case "transaction/lucky/get":
			return records(request.startsWith("transaction/lucky"), params, user);
		case "transaction/fetchAudio/get":
			if (recording(params.optString("recId")) == null) {
				return envelope("FAILURE", "No such recording", "");
			}
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + AUDIO_PATH + params.getString("recId") + ".zip";
			return envelope("SUCCESS", "Audio Path", new JSONArray().put(new JSONObject().put("path", url)));
		case "transaction/audioPlayed/submit":
			if (recording(params.optString("recId")) == null) {
				return envelope("FAILURE", "No such recording", "");
			}
			playedByUser.computeIfAbsent(user, u -> new HashSet<>()).add(params.getString("recId"));
			return envelope("SUCCESS", "Audio Played", new JSONArray().put(new JSONObject().put("srNo", String.valueOf(++lastSrNo))));
		case "transaction/feedback/submit":
			feedback.add(params);
			return envelope("SUCCESS", "Feedback Saved", new JSONArray().put(new JSONObject().put("status", "Feedback Submitted")));
		default:
			return envelope("FAILURE", "Unknown request " + request, "");
		}
	}

	/**
	 * A page of the recordings that match every search field other than "ALL" (or, with recId, that
	 * recording alone); lucky gives the recordings this user hasn't played yet.
	 */
	private byte[] records(boolean lucky, JSONObject params, String user) throws JSONException {
		Set<String> played = playedByUser.getOrDefault(user, new HashSet<>());
		String recId = params.optString("recId");
		JSONArray recordings = data.getJSONArray("recordings");
		List<JSONObject> matches = new ArrayList<>();
		for (int i = 0; i < recordings.length(); i++) {
			JSONObject recording = recordings.getJSONObject(i);
			boolean match;
			if (lucky) {
				match = !played.contains(recording.getString("recordingId"));
			} else if (!recId.isEmpty()) {
				match = recording.getString("recordingId").equalsIgnoreCase(recId);
			} else {
				match = true;
				for (String key : new String[] { "callType", "lang", "lOB", "lOBSubCat", "state" }) {
					String wanted = params.optString(key, "ALL");
					match &= wanted.equals("ALL") || wanted.isEmpty() || wanted.equals(recording.getString(key));
				}
			}
			if (match) {
				matches.add(recording);
			}
		}
		int from = 0;
		int to = matches.size();
		if (lucky || recId.isEmpty()) {
			int pageSize = params.optInt("pageSize", 10);
			from = Math.max(params.optInt("pageIndex", 1) - 1, 0) * pageSize;
			to = Math.min(from + pageSize, matches.size());
		}
		if (from >= to) {
			return envelope("SUCCESS", "No records", "No records");
		}
		JSONArray page = new JSONArray();
		for (JSONObject recording : matches.subList(from, to)) {
			JSONObject listed = new JSONObject();
			for (String key : new String[] { "callId", "ntName", "ntShareName", "city", "state", "phoneNo", "lang",
					"serviceId", "agentId", "recordingId" }) {
				listed.put(key, recording.getString(key));
			}
			listed.put("callType", find("Calltype", recording.getString("callType")).getString("name"));
			JSONObject lob = find("LOB", recording.getString("lOB"));
			listed.put("lOB", lob.getString("name"));
			listed.put("lOBSubCat", findIn(lob.getJSONArray("sub"), recording.getString("lOBSubCat")).getString("name"));
			listed.put("played", played.contains(recording.getString("recordingId")) ? "Already Played" : "Not Yet Played");
			page.put(listed);
		}
		return envelope("SUCCESS", "Records", page);
	}

	private String authorizedUser(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String[] credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		} catch (IllegalArgumentException e) {
			return null;
		}
		JSONObject users = data.optJSONObject("users");
		return credentials.length == 2 && credentials[1].equals(users.optString(credentials[0], null)) ? credentials[0] : null;
	}

	private JSONObject recording(String recordingId) throws JSONException {
		JSONArray recordings = data.getJSONArray("recordings");
		for (int i = 0; i < recordings.length(); i++) {
			if (recordings.getJSONObject(i).getString("recordingId").equals(recordingId)) {
				return recordings.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(String title, String id) throws JSONException {
		return findIn(data.getJSONArray(title), id);
	}

	private static JSONObject findIn(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** A zip holding <recordingId>.wav: a 440 Hz tone, 16-bit mono PCM, as long as the data says. */
	private static byte[] zipOfWav(JSONObject recording) throws JSONException, IOException {
		int samples = SAMPLE_RATE * recording.getInt("seconds");
		ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		wav.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE) * 8000));
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(recording.getString("recordingId") + ".wav"));
			out.write(wav.array());
			out.closeEntry();
		}
		return zip.toByteArray();
	}

	private static byte[] envelope(String status, String message, Object data) throws JSONException {
		return new JSONObject().put("status", status).put("message", message).put("data", data).toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", code == 200 && body.length > 0 && body[0] != '{'
				? "application/zip" : "application/json");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
