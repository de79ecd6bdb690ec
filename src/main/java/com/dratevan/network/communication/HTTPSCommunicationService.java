/*
 * Sends HTTPS requests through HttpsURLConnection and turns every outcome into a Response that
 * holds data, an HTTP status code, a message and a status string. Four public entry points (a
 * GET/POST request, a multipart POST, a file download and a request with a caller-chosen method)
 * share the same sequence: copy headers, set timeouts, install an SSLContext built around a custom
 * trust manager, optionally replace host name checking, write any body, then read the status code.
 * A 200 or 201 body goes to validateServerResponse, which unwraps a JSON envelope with status,
 * message and data keys when present; any other code goes through statusCodeValidation. Exceptions
 * are caught inside each public method and mapped to a failure Response, with logging only when
 * isLogEnabled is set.
 */
package com.dratevan.network.communication;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each call keeps its connection, body and response code in local variables and
 * calls do not affect one another.
 */
public class HTTPSCommunicationService {

	/**
	 * Single place where results are assembled, so success and failure paths return the same
	 * shape; failure paths pass "" as data.
	 */
	private Response getResponse(Object responsedata, int httpStatusCode, String message, String status) {
		Response responseObj = new Response();
		responseObj.setData(responsedata);
		responseObj.setStatusCode(httpStatusCode);
		responseObj.setMessage(message);
		responseObj.setStatus(status);
		return responseObj;
	}

	/**
	 * Chooses the HTTP method from the body: a non-empty request body is sent as a UTF-8 POST, and
	 * an empty body or a null reqHeader gives a GET with no body. The same timeout is used for
	 * both connect and read, in milliseconds as HttpURLConnection expects. A 200 or 201 reply is
	 * read whole and passed to validateServerResponse.
	 */
	public Response sendRequest(String urlString, RequestHeader reqHeader, boolean isLogEnabled, int timeout, boolean isSSLPinningEnable, ArrayList<X509Certificate> x509Certificates, boolean allowInvalidHostName) {
		HttpsURLConnection httpsconnection = null;
		// Only logs here; the accepting verifier is installed after the connection is opened.
		if (allowInvalidHostName) {
			if (isLogEnabled) {
				DratevanLogger.debug("allowInvalidHostName Enabled");
			}
		}

		// Defaults used when reqHeader is null: an empty body selects GET below and no headers are
		// set.
		String postData = "";
		// Keeps its initial value until getResponseCode succeeds, so any failure before the server
		// answers reports STATUS_CODE_ZERO in the Response.
		int responseCode = NetworkConstants.STATUS_CODE_ZERO;
		HashMap<String, String> headerFields = null;
		if (reqHeader != null) {
			postData = reqHeader.getRequestBody();
			headerFields = reqHeader.getHeaderFields();
		}

		// readLine drops line terminators, so a multi-line body is joined without newlines; for
		// example "a\nb" is returned as "ab".
		StringBuffer responseBuffer = new StringBuffer("");
		Response responseObj;
		try {
			URL url = new URL(urlString);
			// The cast needs an https URL; any other scheme throws ClassCastException, which the
			// generic catch turns into a failure carrying that exception's message.
			httpsconnection = (HttpsURLConnection) url.openConnection();
			// Set Headers
			if (headerFields != null && headerFields.size() != 0) {
				// setRequestProperty replaces any earlier value, so each map key yields exactly
				// one header.
				for (String headerKey : headerFields.keySet()) {
					httpsconnection.setRequestProperty(headerKey, headerFields.get(headerKey));
					if (isLogEnabled) {
						DratevanLogger.debug(NetworkConstants.HEADER_KEY, headerKey);
						DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(headerKey));
					}
				}
			}

			// Set read and connect timeouts
			httpsconnection.setReadTimeout(timeout);
			// A timeout of 0 means no limit for HttpURLConnection; a negative value makes these
			// setters throw IllegalArgumentException, reported by the generic catch.
			httpsconnection.setConnectTimeout(timeout);
			httpsconnection.setDoInput(true);// Set the doInput
			if (allowInvalidHostName) {
				// Returning true accepts any host name for this one connection; certificate checks
				// are still driven by the trust manager installed by
				// addSSLHandshakeConfigurations.
				httpsconnection.setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}

			if (isLogEnabled) {
				DratevanLogger.debug(NetworkConstants.URL, urlString);
				DratevanLogger.debug(NetworkConstants.TIMEOUT_VALUE, timeout + "");
			}

			// Must run before getOutputStream or connect, because the socket factory is only used
			// when the connection is opened.
			addSSLHandshakeConfigurations(httpsconnection, x509Certificates, isSSLPinningEnable, isLogEnabled);

			// if POST set the doOutput true and Method to post and send the data
			if (!postData.equalsIgnoreCase("")) {
				if (isLogEnabled) {
					DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
				}
				// doOutput and the method have to be set before getOutputStream, which opens the
				// connection and starts the request.
				httpsconnection.setDoOutput(true);
				httpsconnection.setRequestMethod(NetworkConstants.POST);
				// Write request param data
				OutputStream outputStream = httpsconnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(postData);
				writer.flush();
				// Closing the writer ends the request body; the server's reply is read afterwards
				// through getResponseCode.
				writer.close();
				outputStream.close();
			} else {
				// Set Http Method to GET
				httpsconnection.setRequestMethod(NetworkConstants.GET);
			}

			// For GET this opens the connection; after a POST the connection is already open and
			// this call has no effect.
			httpsconnection.connect();
			// Get Status Code
			responseCode = httpsconnection.getResponseCode();// Get the Response Code

			// Getting the response from the server.
			if (responseCode != 200 && responseCode != 201) {
				responseObj = statusCodeValidation(responseCode);
			} else {
				BufferedReader inputBufferedReader = new BufferedReader(new InputStreamReader(httpsconnection.getInputStream(), "UTF-8"));
				String inputLine;
				// Read response from server
				while ((inputLine = inputBufferedReader.readLine()) != null) {
					responseBuffer.append(inputLine);
				}
				String response = responseBuffer.toString();

				if (isLogEnabled) {
					DratevanLogger.debug(NetworkConstants.SERVER_RESPONSE_MESSAGE, response);
				}
				inputBufferedReader.close();
				// A JSONException from unwrapping the envelope is not an IOException, so it is
				// handled by the final catch.
				responseObj = validateServerResponse(response, responseCode, isLogEnabled);
			}

		}

		catch (HttpHostConnectException httpHostConnectException) {
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(httpHostConnectException);
			}
		} catch (UnknownHostException unknownHostException) {
			try {
				// httpsconnection is non-null here because host lookup only happens after
				// openConnection; if this second attempt also fails, responseCode keeps its
				// previous value.
				responseCode = httpsconnection.getResponseCode();
			} catch (IOException exception) {
				if (isLogEnabled) {
					DratevanLogger.error(exception);
				}
			}
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(unknownHostException);
			}
		} catch (ConnectTimeoutException connectTimeoutException) {
			responseObj = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectTimeoutException);
			}
		} catch (SocketTimeoutException exception) {
			responseObj = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(exception);
			}
		} catch (ConnectException connectException) {
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectException);
			}
		} catch (IOException e) {
			// Uses the exception's own text when it is non-empty, for example IOException("Broken
			// pipe") gives message "Broken pipe"; a null or empty message falls back to
			// UNKNOWN_ERROR.
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObj = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		} catch (Exception e) {

			// Reached by everything not caught above, including JSONException, ClassCastException
			// and the NoSuchAlgorithmException or KeyManagementException thrown by
			// addSSLHandshakeConfigurations.
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObj = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		}

		// Assigned on every path through the try and each catch, so the caller always receives a
		// Response.
		return responseObj;
	}

	/**
	 * Always POSTs a multipart body built with Apache HttpMime before any connection is opened.
	 * Each dataParams entry becomes a text/plain part from the value's toString, and each fileData
	 * entry maps a part name to a file path. The caller's Content-Type header is replaced by the
	 * entity's own multipart type, which carries the boundary. timeout comes before isLogEnabled
	 * here, unlike in sendRequest.
	 */
	public Response sendMultiPartRequest(String multipartUrl, MultipartRequestHeader multipartRequestHeader, int timeout, boolean isLogEnabled, boolean isSSLPinningEnable, ArrayList<X509Certificate> x509Certificates, boolean allowInvalidHostName) {

		int responseCode = NetworkConstants.STATUS_CODE_ZERO;

		HashMap<String, Object> dataPart = null;

		HashMap<String, String> fileData = null;

		HashMap<String, String> headerFields = null;

		if (isLogEnabled) {
			DratevanLogger.debug(NetworkConstants.MULTIPART_URL, multipartUrl);
			DratevanLogger.debug(NetworkConstants.TIMEOUT_VALUE, timeout + "");

		}
		Response responseObject;
		try {

			if (multipartRequestHeader != null) {
				headerFields = multipartRequestHeader.getHeaderFields();
				dataPart = multipartRequestHeader.getDataParams();
				fileData = multipartRequestHeader.getFileData();
			}

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			if (dataPart != null && dataPart.size() != 0) {
				for (String dataKey : dataPart.keySet()) {
					// A null map value makes toString throw NullPointerException, which the final
					// catch reports as a failure.
					String data = dataPart.get(dataKey).toString();
					builder.addPart(dataKey, new StringBody(data, ContentType.TEXT_PLAIN));

					if (isLogEnabled) {
						DratevanLogger.debug("Multipart data key :" + dataKey, "Multipart data Value : " + data);
					}
				}
			}

			if (fileData != null && fileData.size() != 0) {
				for (String fileName : fileData.keySet()) {
					String filePath = fileData.get(fileName);
					// An empty path skips the part; a path to a missing file is not rejected here
					// and fails later when the entity is written to the stream.
					if (filePath.length() != 0) {
						FileBody fileBody = new FileBody(new File(filePath));
						builder.addPart(fileName, fileBody);
						if (isLogEnabled) {
							DratevanLogger.debug("Multipart fileName : " + fileName, "Multipart filePath : " + filePath);
						}
					}

				}
			}
			// The whole entity is assembled first so its content type (with boundary) and length
			// are known before the headers are set.
			HttpEntity entity = builder.build();

			URL url = new URL(multipartUrl);
			HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
			if (allowInvalidHostName) {
				if (isLogEnabled) {
					DratevanLogger.debug("allowInvalidHostName is enabled");
				}
				// Accept any host name
				httpsUrlConnection.setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}
			httpsUrlConnection.setConnectTimeout(timeout);
			httpsUrlConnection.setReadTimeout(timeout);
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setRequestMethod(NetworkConstants.POST);
			if (headerFields != null && headerFields.size() != 0) {
				for (String headerKey : headerFields.keySet()) {
					// The comparison is case-sensitive, so only a key spelled exactly like
					// CONTENT_TYPE is dropped; the entity's own type is added below.
					if (!headerKey.equals(NetworkConstants.CONTENT_TYPE)) {
						httpsUrlConnection.setRequestProperty(headerKey, headerFields.get(headerKey));
						if (isLogEnabled) {
							DratevanLogger.debug(NetworkConstants.HEADER_KEY, headerKey);
							DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(headerKey));
						}
					}
				}
			}
			// Uses the entity's content type so the boundary in the header matches the one written
			// in the body; a mismatch would leave the server unable to split the parts.
			httpsUrlConnection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
			httpsUrlConnection.addRequestProperty(NetworkConstants.CONTENT_LENGTH, entity.getContentLength() + "");
			if (isLogEnabled) {
				DratevanLogger.debug(NetworkConstants.CONTENT_LENGTH, entity.getContentLength() + "");
				DratevanLogger.debug(NetworkConstants.CONTENT_TYPE, entity.getContentType().getValue() + "");
			}

			// Runs before getOutputStream because that call opens the TLS connection.
			addSSLHandshakeConfigurations(httpsUrlConnection, x509Certificates, isSSLPinningEnable, isLogEnabled);
			OutputStream outStream = httpsUrlConnection.getOutputStream();
			// Streams every part, including file bytes, directly to the connection.
			entity.writeTo(outStream);
			outStream.close();
			httpsUrlConnection.connect();
			responseCode = httpsUrlConnection.getResponseCode();
			if (responseCode != 200 && responseCode != 201) {
				responseObject = statusCodeValidation(responseCode);
			} else {
				InputStream is = httpsUrlConnection.getInputStream();
				// Unlike sendRequest, no charset is given, so the reply is decoded with the
				// platform default.
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				StringBuilder jsonResult = new StringBuilder("");
				String line;
				while ((line = rd.readLine()) != null) {
					jsonResult.append(line);
				}

				String result = jsonResult.toString();
				if (is != null) {
					is.close();
				}
				if (rd != null) {
					rd.close();
				}
				if (isLogEnabled) {
					DratevanLogger.debug("Server Response : ", result);
				}

				responseObject = validateServerResponse(result, responseCode, isLogEnabled);
			}

		} catch (HttpHostConnectException httpHostConnectException) {
			responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(httpHostConnectException);
			}
		} catch (UnknownHostException unknownHostException) {
			responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(unknownHostException);
			}
		} catch (ConnectTimeoutException connectTimeoutException) {
			responseObject = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectTimeoutException);
			}
		} catch (SocketTimeoutException exception) {
			responseObject = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(exception);
			}
		} catch (ConnectException connectException) {
			responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectException);
			}
		} catch (IOException e) {
			// Only a null message falls back to UNKNOWN_ERROR; an empty message is passed through
			// as "".
			if (e.getMessage() == null) {
				responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			} else {
				responseObject = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		} catch (Exception e) {
			if (e.getMessage() == null) {
				responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			} else {
				responseObject = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		}
		return responseObject;
	}

	/**
	 * Saves the response body to fileName inside filePath, creating missing directories, and uses
	 * the same body rule as sendRequest: a non-empty body means POST, otherwise GET. An existing
	 * file is logged and then overwritten, because FileOutputStream truncates it. On success the
	 * Response has code 200, data "" and SUCCESS, even when the server answered 201. Every catch
	 * deletes the target file, which removes a partial download and also any file that was at that
	 * path before the call.
	 */
	public Response downloadHttpsFile(String contentUrl, RequestHeader reqHeader, String filePath, String fileName, boolean isLogEnabled, int timeout, boolean isSSLPinningEnable,
			ArrayList<X509Certificate> x509Certificates, boolean allowInvalidHostName) {
		File downloadFile = null;
		Response responseObject;
		int responseCode = NetworkConstants.STATUS_CODE_ZERO;
		String postData = "";

		if (isLogEnabled) {
			DratevanLogger.debug(NetworkConstants.URL, contentUrl);
			DratevanLogger.debug("filePath :", filePath);
			DratevanLogger.debug("fileName : ", fileName);
			DratevanLogger.debug("timeout :", timeout + "");
		}

		if (allowInvalidHostName) {
			if (isLogEnabled) {
				DratevanLogger.debug("allowInvalidHostName is enabled");
			}
		}

		HashMap<String, String> headerFields = null;
		try {
			if (reqHeader != null) {
				postData = reqHeader.getRequestBody();
				headerFields = reqHeader.getHeaderFields();
			}

			// Setting the download file name and path
			File parentFile = new File(filePath);
			// The mkdirs result is not checked; a directory that could not be created shows up
			// later as a FileNotFoundException from FileOutputStream.
			if (!parentFile.exists())
				parentFile.mkdirs();
			downloadFile = new File(parentFile.getAbsolutePath() + File.separator + fileName);

			// Only logs; the download continues and replaces the existing file.
			if (downloadFile.exists()) {
				if (isLogEnabled) {
					DratevanLogger.error("", NetworkConstants.FILE_EXISTS);
				}
			}

			// Setting the connection
			URL url = new URL(contentUrl);
			HttpsURLConnection httpsconnection = (HttpsURLConnection) url.openConnection();
			if (allowInvalidHostName) {
				// Accept any host name
				httpsconnection.setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}

			// Unlike the other methods, header names and values are not logged here.
			if (headerFields != null && headerFields.size() != 0) {
				for (String headerKey : headerFields.keySet()) {
					httpsconnection.setRequestProperty(headerKey, headerFields.get(headerKey));
				}
			}
			// Installed before the method, timeouts and body are set; it only has to precede
			// getOutputStream or connect.
			addSSLHandshakeConfigurations(httpsconnection, x509Certificates, isSSLPinningEnable, isLogEnabled);
			httpsconnection.setDoInput(true);// Set the doInput
			httpsconnection.setConnectTimeout(timeout);
			httpsconnection.setReadTimeout(timeout);

			// Set the doOutput true and Method to post if POST
			if (!postData.equalsIgnoreCase("")) {
				if (isLogEnabled) {
					DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
				}
				httpsconnection.setDoOutput(true);
				httpsconnection.setRequestMethod(NetworkConstants.POST);
				// Write request param to the server
				OutputStream outputStream = httpsconnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(postData);
				writer.flush();
				writer.close();
				outputStream.close();
			} else {
				// Set Http Method to GET
				httpsconnection.setRequestMethod(NetworkConstants.GET);
			}

			httpsconnection.connect();
			responseCode = httpsconnection.getResponseCode();
			// Getting the response from the server and writing to the File
			if (responseCode != 200 && responseCode != 201) {
				responseObject = statusCodeValidation(responseCode);
			} else {

				InputStream input = httpsconnection.getInputStream();
				// Bytes are copied raw in 4096-byte chunks, so binary content is saved unchanged
				// with no charset decoding.
				int BUFFER_SIZE = 4096;
				FileOutputStream fileOutStream = new FileOutputStream(downloadFile.getPath());
				byte[] buffer = new byte[BUFFER_SIZE];
				int bufferLength;
				while ((bufferLength = input.read(buffer)) != -1) {
					fileOutStream.write(buffer, 0, bufferLength);
				}
				if (input != null) {
					input.close();
				}
				if (fileOutStream != null) {
					fileOutStream.close();
				}

				// The reported code is fixed at 200 rather than taken from responseCode.
				responseObject = getResponse("", 200, "", NetworkConstants.SUCCESS);
			}
		} catch (HttpHostConnectException httpHostConnectException) {
			// This method reports NETWORK_FAIL for HttpHostConnectException, where the others
			// report NO_INTERNET_ACCESS.
			downloadFile.delete();
			responseObject = getResponse("", responseCode, NetworkConstants.NETWORK_FAIL, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(httpHostConnectException);
			}
		} catch (UnknownHostException unknownHostException) {
			downloadFile.delete();
			responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(unknownHostException);
			}
		} catch (ConnectTimeoutException connectTimeoutException) {
			downloadFile.delete();
			responseObject = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectTimeoutException);
			}
		} catch (SocketTimeoutException exception) {
			downloadFile.delete();
			responseObject = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(exception);
			}
		} catch (ConnectException connectException) {
			downloadFile.delete();
			responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectException);
			}
		} catch (IOException e) {
			downloadFile.delete();
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObject = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		} catch (Exception e) {
			downloadFile.delete();
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObject = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		}
		return responseObject;
	}

	/**
	 * Sends a request with a method chosen by the caller. When httpRequestMethod is POST, an
	 * X-HTTP-Method-Override: PATCH header is added and the log shows PATCH, while the request
	 * line stays POST. A non-empty body is written for every method except DELETE. Success and
	 * failure handling match sendRequest.
	 */
	public Response sendGenericRequest(String urlString, RequestHeader reqHeader, boolean isLogEnabled, int timeout, boolean isSSLPinningEnable, ArrayList<X509Certificate> x509Certificates, boolean allowInvalidHostName, String httpRequestMethod) {
		HttpsURLConnection httpsconnection = null;

		if (allowInvalidHostName) {
			if (isLogEnabled) {
				DratevanLogger.debug("allowInvalidHostName Enabled");
			}
		}

		String postData = "";
		int responseCode = NetworkConstants.STATUS_CODE_ZERO;
		HashMap<String, String> headerFields = null;
		if (reqHeader != null) {
			postData = reqHeader.getRequestBody();
			headerFields = reqHeader.getHeaderFields();
		}

		StringBuffer responseBuffer = new StringBuffer("");
		Response responseObj;
		try {
			URL url = new URL(urlString);
			httpsconnection = (HttpsURLConnection) url.openConnection();
			// Set Headers
			if (headerFields != null && headerFields.size() != 0) {
				for (String headerKey : headerFields.keySet()) {
					httpsconnection.setRequestProperty(headerKey, headerFields.get(headerKey));
					if (isLogEnabled) {
						DratevanLogger.debug(NetworkConstants.HEADER_KEY, headerKey);
						DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(headerKey));
					}
				}
			}

			// Set read and connect timeouts
			httpsconnection.setReadTimeout(timeout);
			httpsconnection.setConnectTimeout(timeout);

			// Here the socket factory is installed before the verifier; both only need to be in
			// place before the connection opens.
			addSSLHandshakeConfigurations(httpsconnection, x509Certificates, isSSLPinningEnable, isLogEnabled);
			httpsconnection.setDoInput(true);// Set the doInput
			if (allowInvalidHostName) {
				httpsconnection.setHostnameVerifier(new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				});
			}

			// A POST is sent with a PATCH method override header
			if (httpRequestMethod.equalsIgnoreCase(NetworkConstants.POST)) {
				httpsconnection.setRequestProperty("X-HTTP-Method-Override", NetworkConstants.PATCH);
			}
			// HttpURLConnection only accepts a fixed set of method names (GET, POST, HEAD,
			// OPTIONS, PUT, DELETE, TRACE); any other name, such as PATCH, throws
			// ProtocolException, which the IOException catch reports with its message.
			httpsconnection.setRequestMethod(httpRequestMethod);

			if (isLogEnabled) {
				DratevanLogger.debug(NetworkConstants.URL, urlString);
				DratevanLogger.debug(NetworkConstants.TIMEOUT_VALUE, timeout + "");

				if (httpRequestMethod.equalsIgnoreCase(NetworkConstants.POST)) {
					DratevanLogger.debug(NetworkConstants.HTTPREQUEST, NetworkConstants.PATCH);
				} else {
					DratevanLogger.debug(NetworkConstants.HTTPREQUEST, httpRequestMethod + "");
				}

			}

			// DELETE never carries a body, even when reqHeader supplies one; other methods send a
			// body only when it is non-empty.
			if (!(httpRequestMethod.equalsIgnoreCase(NetworkConstants.DELETE)) && !postData.equalsIgnoreCase("")) {
				if (isLogEnabled) {
					DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
				}

				httpsconnection.setDoOutput(true);
				// Write request param data
				OutputStream outputStream = httpsconnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(postData);
				writer.flush();
				writer.close();
				outputStream.close();
			}

			httpsconnection.connect();
			// Get Status Code

			responseCode = httpsconnection.getResponseCode();// Get the Response Code
			// Getting the response from the server.
			if (responseCode == 200 || responseCode == 201) {
				BufferedReader inputBufferedReader = new BufferedReader(new InputStreamReader(httpsconnection.getInputStream(), "UTF-8"));
				String inputLine;
				// Read response from server
				while ((inputLine = inputBufferedReader.readLine()) != null) {
					responseBuffer.append(inputLine);
				}
				String response = responseBuffer.toString();

				if (isLogEnabled) {
					DratevanLogger.debug(NetworkConstants.SERVER_RESPONSE_MESSAGE, response);
				}
				inputBufferedReader.close();
				responseObj = validateServerResponse(response, responseCode, isLogEnabled);
			} else {
				responseObj = statusCodeValidation(responseCode);
			}

		}

		catch (HttpHostConnectException httpHostConnectException) {
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(httpHostConnectException);
			}
		} catch (UnknownHostException unknownHostException) {
			// As in sendRequest, a second response code lookup is tried, and a failure leaves
			// responseCode unchanged.
			try {
				responseCode = httpsconnection.getResponseCode();
			} catch (IOException exception) {
				if (isLogEnabled) {
					DratevanLogger.error(exception);
				}
			}
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(unknownHostException);
			}
		} catch (ConnectTimeoutException connectTimeoutException) {
			responseObj = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectTimeoutException);
			}
		} catch (SocketTimeoutException exception) {
			responseObj = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(exception);
			}
		} catch (ConnectException connectException) {
			responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

			if (isLogEnabled) {
				DratevanLogger.error(connectException);
			}
		} catch (IOException e) {
			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObj = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		} catch (Exception e) {

			if (e.getMessage() != null && e.getMessage().length() != 0) {
				responseObj = getResponse("", responseCode, e.getMessage(), NetworkConstants.FAILURE);
			} else {
				responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
			}

			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		}

		return responseObj;
	}

	/**
	 * Builds a new TLS SSLContext on every call, with a single trust manager from
	 * MobiCustomSSLTrustManager.getInstance, and gives its socket factory to this connection only.
	 * Null key managers mean no client certificate is offered, and a null SecureRandom selects the
	 * default source. The checked exceptions it throws are not IOExceptions, so callers handle
	 * them in their final catch.
	 */
	private void addSSLHandshakeConfigurations(HttpsURLConnection connection, ArrayList<X509Certificate> x509Certificates, boolean isSSLPinningEnable, boolean isLogEnabled) throws NoSuchAlgorithmException, KeyManagementException {
		if (isLogEnabled) {
			DratevanLogger.debug("TAG", "addSSLHandshakeConfigurations()");
		}
		TrustManager[] tm = { MobiCustomSSLTrustManager.getInstance(x509Certificates, isSSLPinningEnable, isLogEnabled) };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tm, null);
		connection.setSSLSocketFactory(sslContext.getSocketFactory());
	}

	/**
	 * An envelope reply keeps the server's data, message and status together with the HTTP code.
	 * For example, {"status":"ok","message":"done","data":[1]} gives data [1], message "done" and
	 * status "ok". Any other body, such as [1,2], is returned whole as a String in data with
	 * message "" and status SUCCESS.
	 */
	private Response validateServerResponse(String response, int responseCode, boolean isLogEnabled) throws JSONException {
		Response result;
		if (isValidJson(response, isLogEnabled)) {
			JSONObject responseDataJson = new JSONObject(response);
			// get returns the raw JSON value, so data may be a JSONObject, a JSONArray, a String,
			// a number or a boolean.
			Object responseData = responseDataJson.get(NetworkConstants.DATA);
			String responseMessage = responseDataJson.getString(NetworkConstants.MESSAGE);
			String responseStatus = responseDataJson.getString(NetworkConstants.STATUS);
			result = getResponse(responseData, responseCode, responseMessage, responseStatus);
		} else {
			result = getResponse(response, responseCode, "", NetworkConstants.SUCCESS);
		}
		return result;
	}

	/**
	 * Returns true only when the text starts with "{", ends with "}", parses as a JSON object and
	 * has all three keys STATUS, MESSAGE and DATA. A body with leading whitespace or a missing key
	 * returns false and is treated as raw text. Parse errors are logged and also return false.
	 */
	private boolean isValidJson(String response, boolean isLogEnabled) {
		boolean isValidJson = false;
		try {
			if (response.startsWith("{") && response.endsWith("}")) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has(NetworkConstants.STATUS) && jsonObject.has(NetworkConstants.MESSAGE) && jsonObject.has(NetworkConstants.DATA)) {
					isValidJson = true;
				}
			}
		} catch (JSONException e) {
			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		} catch (Exception e) {
			if (isLogEnabled) {
				DratevanLogger.error(e);
			}
		}
		return isValidJson;
	}

	/**
	 * Maps non-success codes to fixed message constants, always with data "" and status FAILURE.
	 * 404 maps to NO_SERVER_ACCESS. Codes not listed, for example 302 or 409, fall through to
	 * UNKNOWN_ERROR with the code kept as received.
	 */
	private Response statusCodeValidation(int responseCode) {
		// A code still equal to STATUS_CODE_ZERO is reported as NO_INTERNET_ACCESS; -1, which
		// getResponseCode returns for a status line that is not valid HTTP, reaches the final
		// branch unless it equals STATUS_CODE_ZERO.
		if (responseCode == NetworkConstants.STATUS_CODE_ZERO) {
			return getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

		} else if (responseCode == 400) {
			return getResponse("", 400, NetworkConstants.BAD_REQUEST, NetworkConstants.FAILURE);

		} else if (responseCode == 401) {
			return getResponse("", 401, NetworkConstants.UNAUTHORIZED, NetworkConstants.FAILURE);

		} else if (responseCode == 403) {
			return getResponse("", 403, NetworkConstants.FORBIDDEN, NetworkConstants.FAILURE);

		} else if (responseCode == 404) {
			return getResponse("", 404, NetworkConstants.NO_SERVER_ACCESS, NetworkConstants.FAILURE);

		} else if (responseCode == 405) {
			return getResponse("", 405, NetworkConstants.METHOD_NOT_ALLOWED, NetworkConstants.FAILURE);

		} else if (responseCode == 406) {
			return getResponse("", 406, NetworkConstants.NOT_ACCEPTABLE, NetworkConstants.FAILURE);

		} else if (responseCode == 408) {
			return getResponse("", 408, NetworkConstants.REQUEST_TIMEOUT, NetworkConstants.FAILURE);

		} else if (responseCode == 500) {
			return getResponse("", 500, NetworkConstants.INTERNAL_SERVER_ERROR, NetworkConstants.FAILURE);

		} else if (responseCode == 501) {
			return getResponse("", 501, NetworkConstants.NOT_IMPLEMENTED, NetworkConstants.FAILURE);

		} else if (responseCode == 502) {
			return getResponse("", 502, NetworkConstants.BAD_GATEWAY, NetworkConstants.FAILURE);

		} else if (responseCode == 503) {
			return getResponse("", 503, NetworkConstants.SERVICE_UNAVAILABLE, NetworkConstants.FAILURE);

		} else if (responseCode == 504) {
			return getResponse("", 504, NetworkConstants.GATEWAY_TIMEOUT, NetworkConstants.FAILURE);

		} else if (responseCode == NetworkConstants.STATUS_CODE_ZERO) {
			return getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS,
					NetworkConstants.FAILURE);

		} else {
			return getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
		}

	}

}
