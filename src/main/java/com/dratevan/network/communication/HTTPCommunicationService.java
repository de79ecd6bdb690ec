/*
 * Sends HTTP requests through HttpURLConnection and turns every outcome into a Response holding
 * data, HTTP status code, message and status. Four public entry points exist: a GET or POST chosen
 * by the body, a file download, a multipart upload, and a request with a caller-chosen method.
 * Each applies the caller's header fields, uses one timeout for both connecting and reading, and
 * treats only 200 or 201 as success. A successful text body goes through validateServerResponse,
 * which unwraps a status/message/data JSON envelope when isValidJson finds one. Other codes go
 * through statusCodeValidation, and exceptions thrown inside each request become FAILURE responses
 * whose message depends on the exception type. The class has no fields, so calls share no state,
 * and logging happens only when isLogEnabled is set.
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
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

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
 * Holds no fields, so one instance can serve any number of calls; each public method opens its own
 * connection and reports network and HTTP failures through the returned Response.
 */
public class HTTPCommunicationService {

  /**
   * Every result in this class, success or failure, is built here; failure results always pass an
   * empty string as data.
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
   * Picks the HTTP method from the body: a non-empty request body is written as UTF-8 and sent as
   * POST, while an empty body gives a GET. The timeout is in milliseconds, and HttpURLConnection
   * treats 0 as waiting without limit. responseCode starts at STATUS_CODE_ZERO and changes only
   * when getResponseCode returns, so a failure before the server answers reports STATUS_CODE_ZERO.
   */
  public Response sendRequest(String urlString, RequestHeader reqHeader, boolean isLogEnabled, int timeout) {

    // Declared outside the try so the UnknownHostException clause can still ask the connection for
    // a status code.
    HttpURLConnection connection = null;
    String postData = "";
    int responseCode = NetworkConstants.STATUS_CODE_ZERO;
    HashMap<String, String> headerFields = null;

    // A null reqHeader leaves postData empty and headerFields null, so the request goes out as a
    // bodyless GET with default headers.
    if (reqHeader != null) {
      postData = reqHeader.getRequestBody();
      headerFields = reqHeader.getHeaderFields();
    }
    StringBuffer responseBuffer = new StringBuffer("");
    Response responseObj;
    try {
      URL url = new URL(urlString);
      connection = (HttpURLConnection) url.openConnection();
      // Headers are set right after opening because setRequestProperty is allowed only before the
      // connection is made, and getOutputStream below connects implicitly.
      if (headerFields != null && headerFields.size() != 0) {
        Set<String> headerKeySet = headerFields.keySet();
        Iterator<String> headerKey = headerKeySet.iterator();
        while (headerKey.hasNext()) {
          String key = headerKey.next();
          connection.setRequestProperty(key, headerFields.get(key));
          if (isLogEnabled) {
            DratevanLogger.debug(NetworkConstants.HEADER_KEY, key);
            DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(key));
          }
        }
      }

      // The same value bounds the connect and each separate read; for example 15000 allows up to
      // 15 seconds for each, not 15 seconds in total.
      connection.setReadTimeout(timeout);
      connection.setConnectTimeout(timeout);
      connection.setDoInput(true);

      if (isLogEnabled) {
        DratevanLogger.debug(NetworkConstants.URL, urlString);
        DratevanLogger.debug(NetworkConstants.TIMEOUT_VALUE, "" + timeout);
      }

      // A non-empty body makes this a POST, otherwise a GET
      if (!postData.equalsIgnoreCase("")) {

        if (isLogEnabled) {
          DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
        }
        // Both calls must come before getOutputStream, which throws a ProtocolException when
        // output is not enabled and opens the connection, after which the method can no longer be
        // changed.
        connection.setDoOutput(true);
        connection.setRequestMethod(NetworkConstants.POST);

        OutputStream outputStream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(postData);
        writer.flush();
        // Closing the writer flushes and closes the underlying stream, which completes the request
        // body before the response is requested.
        writer.close();
        outputStream.close();

      } else {
        connection.setRequestMethod(NetworkConstants.GET);
      }

      // When a body was written the connection is already open and connect() does nothing; for a
      // GET this is where the connection opens.
      connection.connect();
      responseCode = connection.getResponseCode();
      // Only 200 and 201 have their body read; any other code goes to statusCodeValidation, so for
      // example a 204 ends up as UNKNOWN_ERROR with code 204 and empty data.
      if (responseCode == 200 || responseCode == 201) {

        String inputLine;
        BufferedReader inputBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        // readLine drops line terminators, so lines are joined with nothing between them: a body
        // of "ab", a newline and then "cd" becomes "abcd". JSON still parses, because raw line
        // breaks in JSON can only be whitespace between tokens.
        while ((inputLine = inputBufferedReader.readLine()) != null) {
          responseBuffer.append(inputLine);
        }

        String response = responseBuffer.toString();
        if (isLogEnabled) {
          DratevanLogger.debug(NetworkConstants.SERVER_RESPONSE_MESSAGE, response);
        }

        inputBufferedReader.close();
        // A JSONException raised while unpacking the envelope is not caught inside that method and
        // lands in the general Exception clause below.
        responseObj = validateServerResponse(response, responseCode, isLogEnabled);

      } else {
        responseObj = statusCodeValidation(responseCode);
      }

    } catch (HttpHostConnectException httpHostConnectException) {
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(httpHostConnectException);
      }
    } catch (UnknownHostException unknownHostException) {
      // Asks the connection for a status code once more; if that also fails, the error is logged
      // and responseCode keeps the value it had.
      try {
        responseCode = connection.getResponseCode();
      } catch (IOException e) {
        if (isLogEnabled) {
          DratevanLogger.error(e);
        }
      }
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(unknownHostException);
      }
    } catch (ConnectTimeoutException connectTimeoutException) {
      responseObj = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectTimeoutException);
      }
    } catch (SocketTimeoutException socketTimeoutException) {
      responseObj = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(socketTimeoutException);
      }
    } catch (ConnectException connectException) {
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectException);
      }
    } catch (IOException ioException) {
      // Uses the exception's own message when it has one; a null or empty message becomes
      // UNKNOWN_ERROR. Body write or response read failures that match none of the types above
      // land here.
      if (ioException.getMessage() != null && ioException.getMessage().length() != 0) {
        responseObj = getResponse("", responseCode, ioException.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(ioException);
      }
    } catch (Exception exception) {
      if (exception.getMessage() != null && exception.getMessage().length() != 0) {
        responseObj = getResponse("", responseCode, exception.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(exception);
      }
    }

    return responseObj;

  }

  /**
   * Saves the response body of contentUrl as fileName inside filePath, creating the directory
   * chain first. The request is built as in sendRequest: a POST when a body is present, otherwise
   * a GET, with the same header and timeout handling. Success always returns code 200, an empty
   * message and SUCCESS, even when the server answered 201. The data field is an empty string in
   * every outcome.
   */
  public Response downloadFile(String contentUrl, RequestHeader reqHeader, String filePath, String fileName, boolean isLogEnabled, int timeout) {

    File downloadFile = null;
    int responseCode = NetworkConstants.STATUS_CODE_ZERO;
    String postData = "";
    HashMap<String, String> headerFields = null;
    Response responseObject;

    if (isLogEnabled) {
      DratevanLogger.debug("url :", contentUrl);
      DratevanLogger.debug("filePath :", filePath);
      DratevanLogger.debug("fileName : ", fileName);
      DratevanLogger.debug("timeout :", "" + timeout);
    }

    try {
      if (reqHeader != null) {
        postData = reqHeader.getRequestBody();
        headerFields = reqHeader.getHeaderFields();
      }

      // mkdirs also creates missing parent directories; a directory that cannot be created shows
      // up later as an IOException when the output file cannot be opened.
      File file = new File(filePath);
      if (!file.exists()) {
        file.mkdirs();
      }

      // The target is the absolute directory path, the platform separator and fileName; for
      // example, directory downloads and name a.pdf give the absolute path of downloads followed
      // by a.pdf.
      downloadFile = new File(file.getAbsolutePath() + File.separator + fileName);

      // An existing file is only logged; the download still proceeds, and FileOutputStream, opened
      // without append, replaces its contents.
      if (downloadFile.exists()) {
        if (isLogEnabled) {
          DratevanLogger.error("", NetworkConstants.FILE_EXISTS);
        }
      }

      URL url = new URL(contentUrl);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();

      if (headerFields != null && headerFields.size() != 0) {

        Set<String> headerKeySet = headerFields.keySet();
        Iterator<String> headerKey = headerKeySet.iterator();
        while (headerKey.hasNext()) {
          String key = headerKey.next();
          connection.setRequestProperty(key, headerFields.get(key));
          if (isLogEnabled) {
            DratevanLogger.debug(NetworkConstants.HEADER_KEY, key);
            DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(key));
          }
        }
      }

      connection.setDoInput(true);
      connection.setConnectTimeout(timeout);
      connection.setReadTimeout(timeout);

      // A download may also carry a body, which turns it into a POST whose response is still saved
      // to disk.
      if (!postData.equalsIgnoreCase("")) {

        if (isLogEnabled) {
          DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
        }

        connection.setDoOutput(true);
        connection.setRequestMethod(NetworkConstants.POST);

        OutputStream outputStream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(postData);
        writer.flush();
        writer.close();
        outputStream.close();

      } else {
        connection.setRequestMethod(NetworkConstants.GET);
      }

      connection.connect();
      responseCode = connection.getResponseCode();

      if (responseCode == 200 || responseCode == 201) {

        // Copies in 4096-byte chunks so the body never has to sit in memory at once. read returns
        // -1 at end of stream, and each write uses only the bytes actually read: a 10000-byte body
        // is written as 4096, 4096 and 1808 bytes.
        InputStream inputStream = connection.getInputStream();
        FileOutputStream fileOutputStream = new FileOutputStream(downloadFile.getPath());
        byte[] buffer = new byte[4096];
        int bufferLength = 0;
        while ((bufferLength = inputStream.read(buffer)) != -1) {
          fileOutputStream.write(buffer, 0, bufferLength);
        }
        responseObject = getResponse("", 200, "", NetworkConstants.SUCCESS);
        if (inputStream != null)
          inputStream.close();
        if (fileOutputStream != null)
          fileOutputStream.close();

      } else {
        // Non-success codes write nothing and delete nothing, so an earlier file of the same name
        // stays as it was.
        responseObject = statusCodeValidation(responseCode);
      }

    } catch (HttpHostConnectException httpHostConnectException) {
      downloadFile.delete();
      responseObject = getResponse("", responseCode, NetworkConstants.NETWORK_FAIL, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(httpHostConnectException);
      }
    } catch (UnknownHostException unknownHostException) {
      downloadFile.delete();
      responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(unknownHostException);
      }
    } catch (ConnectTimeoutException connectTimeoutException) {
      downloadFile.delete();
      responseObject = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectTimeoutException);
      }
    } catch (SocketTimeoutException socketTimeoutException) {
      downloadFile.delete();
      responseObject = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(socketTimeoutException);
      }
    } catch (ConnectException connectException) {
      downloadFile.delete();
      responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectException);
      }
    } catch (IOException ioException) {
      downloadFile.delete();
      if (ioException.getMessage() != null && ioException.getMessage().length() != 0) {
        responseObject = getResponse("", responseCode, ioException.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(ioException);
      }
    } catch (Exception exception) {
      downloadFile.delete();
      if (exception.getMessage() != null && exception.getMessage().length() != 0) {
        responseObject = getResponse("", responseCode, exception.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);

      }
      if (isLogEnabled) {
        DratevanLogger.error(exception);
      }
    }
    return responseObject;
  }

  /**
   * Uploads text and file parts as multipart form data, always with POST; note that timeout comes
   * before isLogEnabled here, unlike the other methods. A 200 or 201 body is decoded with the
   * platform default charset. An exception whose message is empty but not null is reported with
   * that empty message. UnknownHostException does not trigger a second status lookup.
   */
  public Response sendMultiPartRequest(String multipartUrl, MultipartRequestHeader multipartRequestHeader, int timeout, boolean isLogEnabled) {

    int responseCode = NetworkConstants.STATUS_CODE_ZERO;
    HashMap<String, String> headerFields = null;
    HashMap<String, Object> dataPart = null;
    HashMap<String, String> fileData = null;
    Response responseObject;
    if (isLogEnabled) {
      DratevanLogger.debug(NetworkConstants.MULTIPART_URL, multipartUrl);
      DratevanLogger.debug("timeout :", "" + timeout);
    }

    try {

      // A null header object leaves all three maps null, giving a multipart entity with no parts
      // and no caller headers.
      if (multipartRequestHeader != null) {
        headerFields = multipartRequestHeader.getHeaderFields();
        dataPart = multipartRequestHeader.getDataParams();
        fileData = multipartRequestHeader.getFileData();
      }

      MultipartEntityBuilder builder = MultipartEntityBuilder.create();
      // BROWSER_COMPATIBLE mode writes part headers in the reduced form that web browsers send for
      // form uploads.
      builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

      if (dataPart != null && dataPart.size() != 0) {
        Set<String> dataKeys = dataPart.keySet();
        Iterator<String> dataParameters = dataKeys.iterator();
        while (dataParameters.hasNext()) {
          String dataKey = dataParameters.next();
          // Every value is turned into text through toString and tagged text/plain, so an Integer
          // 5 is sent as the text 5.
          String data = dataPart.get(dataKey).toString();
          builder.addPart(dataKey, new StringBody(data, ContentType.TEXT_PLAIN));
          if (isLogEnabled) {
            DratevanLogger.debug("Multipart data key :" + dataKey, "Multipart data Value : " + data);
          }
        }
      }

      if (fileData != null && fileData.size() != 0) {
        Set<String> fileNames = fileData.keySet();
        Iterator<String> fileName = fileNames.iterator();
        while (fileName.hasNext()) {
          String fName = fileName.next();
          // Map keys become the form field names and values are local file paths; FileBody reads
          // the file when the entity is written, not when the part is added.
          String filePath = fileData.get(fName);
          // Entries without a file path are skipped
          if (filePath.length() == 0) {
            continue;
          } else {
            FileBody filebody = new FileBody(new File(filePath));
            builder.addPart(fName, filebody);
            if (isLogEnabled) {
              DratevanLogger.debug("Multipart fileName : " + fName, "Multipart filePath : " + filePath);
            }
          }
        }
      }

      // The entity is built before the connection so that its Content-Type, which carries the
      // generated boundary, and its length are known when the headers are set.
      HttpEntity entity = builder.build();
      URL url = new URL(multipartUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(timeout);
      urlConnection.setReadTimeout(timeout);
      urlConnection.setDoOutput(true);
      urlConnection.setRequestMethod(NetworkConstants.POST);

      // The multipart entity supplies its own Content-Type with the boundary
      if (headerFields != null && headerFields.size() != 0) {
        Set<String> headerKeySet = headerFields.keySet();
        Iterator<String> headerKey = headerKeySet.iterator();
        while (headerKey.hasNext()) {
          String key = headerKey.next();
          // The comparison is exact and case-sensitive, so a caller key spelled with different
          // letter case than NetworkConstants.CONTENT_TYPE is still passed to the connection.
          if (!key.equals(NetworkConstants.CONTENT_TYPE)) {
            urlConnection.setRequestProperty(key, headerFields.get(key));
            if (isLogEnabled) {
              DratevanLogger.debug(NetworkConstants.HEADER_KEY, key);
              DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(key));
            }
          }
        }
      }

      // The entity's Content-Type value names the boundary that separates the parts in the written
      // body, so it is taken from the entity rather than from the caller; Content-Length comes
      // from the entity's computed size.
      urlConnection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
      urlConnection.addRequestProperty(NetworkConstants.CONTENT_LENGTH, entity.getContentLength() + "");
      if (isLogEnabled) {
        DratevanLogger.debug(NetworkConstants.CONTENT_LENGTH, entity.getContentLength() + "");
        DratevanLogger.debug(NetworkConstants.CONTENT_TYPE, entity.getContentType().getValue() + "");
      }
      OutputStream os = urlConnection.getOutputStream();
      // writeTo streams every part, including file contents read from disk, into the connection's
      // output, which sends the request body before the status is read.
      entity.writeTo(urlConnection.getOutputStream());
      os.close();

      urlConnection.connect();
      responseCode = urlConnection.getResponseCode();

      if (responseCode == 200 || responseCode == 201) {
        InputStream inputStream = urlConnection.getInputStream();
        // No charset is given, so the body is decoded with the platform default; the other request
        // methods decode with UTF-8.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder("");
        String inputLine = "";
        while ((inputLine = bufferedReader.readLine()) != null)
          stringBuilder.append(inputLine);
        String serverResponseMessage = stringBuilder.toString();
        if (inputStream != null)
          inputStream.close();
        if (bufferedReader != null)
          bufferedReader.close();
        if (isLogEnabled) {
          DratevanLogger.debug("Server Response : ", serverResponseMessage);
        }
        responseObject = validateServerResponse(serverResponseMessage, responseCode, isLogEnabled);
      } else {
        responseObject = statusCodeValidation(responseCode);
      }
    } catch (HttpHostConnectException httpHostConnectException) {
      responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(httpHostConnectException);
      }
    } catch (UnknownHostException unknownHostException) {
      responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(unknownHostException);
      }
    } catch (ConnectTimeoutException connectTimeoutException) {
      responseObject = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectTimeoutException);
      }
    } catch (SocketTimeoutException socketTimeoutException) {
      responseObject = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(socketTimeoutException);
      }
    } catch (ConnectException connectException) {
      responseObject = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectException);
      }
    } catch (IOException ioException) {
      // Only a null message falls back to UNKNOWN_ERROR; an empty message is passed through
      // unchanged.
      if (ioException.getMessage() == null) {
        responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      } else {
        responseObject = getResponse("", responseCode, ioException.getMessage(), NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(ioException);
      }
    } catch (Exception exception) {
      if (exception.getMessage() == null) {
        responseObject = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      } else {
        responseObject = getResponse("", responseCode, exception.getMessage(), NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(exception);
      }
    }
    return responseObject;
  }

  /**
   * Sends the request with the method name given in httpRequest. A POST also carries an
   * X-HTTP-Method-Override header with the value PATCH and is logged as PATCH. HttpURLConnection
   * rejects method names outside its fixed set (GET, POST, HEAD, OPTIONS, PUT, DELETE, TRACE) with
   * a ProtocolException, which reaches the IOException clause with its message. Success and error
   * handling otherwise match sendRequest.
   */
  public Response sendGenericRequest(String urlString, RequestHeader reqHeader, boolean isLogEnabled, int timeout, String httpRequest) {

    HttpURLConnection connection = null;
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
      connection = (HttpURLConnection) url.openConnection();
      if (headerFields != null && headerFields.size() != 0) {
        Set<String> headerKeySet = headerFields.keySet();
        Iterator<String> headerKey = headerKeySet.iterator();
        while (headerKey.hasNext()) {
          String key = headerKey.next();
          connection.setRequestProperty(key, headerFields.get(key));
          if (isLogEnabled) {
            DratevanLogger.debug(NetworkConstants.HEADER_KEY, key);
            DratevanLogger.debug(NetworkConstants.HEADER_VALUE, headerFields.get(key));
          }
        }
      }

      connection.setReadTimeout(timeout);
      connection.setConnectTimeout(timeout);
      connection.setDoInput(true);
      // A POST is sent with an override header asking the server to treat it as PATCH
      if (httpRequest.equalsIgnoreCase(NetworkConstants.POST)) {
        connection.setRequestProperty("X-HTTP-Method-Override", NetworkConstants.PATCH);
      }
      // HttpURLConnection compares the name exactly, so "put" is rejected while "PUT" works, even
      // though the POST and DELETE checks here ignore case.
      connection.setRequestMethod(httpRequest);

      if (isLogEnabled) {
        DratevanLogger.debug(NetworkConstants.URL, urlString);
        DratevanLogger.debug(NetworkConstants.TIMEOUT_VALUE, "" + timeout);
        if (httpRequest.equalsIgnoreCase(NetworkConstants.POST)) {
          DratevanLogger.debug(NetworkConstants.HTTPREQUEST, NetworkConstants.PATCH);
        } else {
          DratevanLogger.debug(NetworkConstants.HTTPREQUEST, "" + httpRequest);
        }
      }
      // A body is written only when non-empty and never for DELETE; for example, a DELETE with
      // body {"id":1} goes out without a body.
      if (!httpRequest.equalsIgnoreCase(NetworkConstants.DELETE) && !postData.equalsIgnoreCase("")) {
        if (isLogEnabled) {
          DratevanLogger.debug(NetworkConstants.REQUESTBODY, postData);
        }
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(postData);
        writer.flush();
        writer.close();
        outputStream.close();
      }

      // Does nothing if getOutputStream already connected; otherwise this opens the connection.
      connection.connect();
      responseCode = connection.getResponseCode();
      if (responseCode == 200 || responseCode == 201) {

        String inputLine;
        BufferedReader inputBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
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

    } catch (HttpHostConnectException httpHostConnectException) {
      // These clauses follow sendRequest's clauses one for one, so both methods report the same
      // messages for the same failures.
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(httpHostConnectException);
      }
    } catch (UnknownHostException unknownHostException) {
      try {
        responseCode = connection.getResponseCode();
      } catch (IOException e) {
        if (isLogEnabled) {
          DratevanLogger.error(e);
        }
      }
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(unknownHostException);
      }
    } catch (ConnectTimeoutException connectTimeoutException) {
      responseObj = getResponse("", responseCode, NetworkConstants.TIMEOUT_ERROR, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectTimeoutException);
      }
    } catch (SocketTimeoutException socketTimeoutException) {
      responseObj = getResponse("", responseCode, NetworkConstants.SOCKET_TIMEOUT, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(socketTimeoutException);
      }
    } catch (ConnectException connectException) {
      responseObj = getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
      if (isLogEnabled) {
        DratevanLogger.error(connectException);
      }
    } catch (IOException ioException) {
      if (ioException.getMessage() != null && ioException.getMessage().length() != 0) {
        responseObj = getResponse("", responseCode, ioException.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);

      }
      if (isLogEnabled) {
        DratevanLogger.error(ioException);
      }
    } catch (Exception exception) {
      if (exception.getMessage() != null && exception.getMessage().length() != 0) {
        responseObj = getResponse("", responseCode, exception.getMessage(), NetworkConstants.FAILURE);
      } else {
        responseObj = getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
      }
      if (isLogEnabled) {
        DratevanLogger.error(exception);
      }
    }

    return responseObj;

  }

  // Unwraps the server's {status, message, data} envelope; other bodies are returned as a plain success
  private Response validateServerResponse(String response, int responseCode, boolean isLogEnabled) throws JSONException {

    // The Response's code is always the HTTP status code, while the envelope's own status string
    // goes into status. For example, {"status":"ok","message":"saved","data":{"id":7}} with 201
    // gives data {"id":7}, code 201, message saved and status ok.
    Response result;
    if (isValidJson(response, isLogEnabled)) {
      JSONObject responseDataJson = new JSONObject(response);
      // data can be any JSON value, such as an object, array, string or number, so it is kept as
      // Object. message and status are read with getString, and a JSONException from it passes to
      // the caller.
      Object responseData = responseDataJson.get(NetworkConstants.DATA);
      String responseMessage = responseDataJson.getString(NetworkConstants.MESSAGE);
      String responseStatus = responseDataJson.getString(NetworkConstants.STATUS);
      result = getResponse(responseData, responseCode, responseMessage, responseStatus);
    } else {
      // A body such as hello or [1,2] is returned whole as a String in data, with SUCCESS and an
      // empty message.
      result = getResponse(response, responseCode, "", NetworkConstants.SUCCESS);
    }
    return result;
  }

  /**
   * Accepts only text that starts with { and ends with }, parses as a JSON object, and has all
   * three STATUS, MESSAGE and DATA keys. Parse errors are logged and return false rather than
   * propagating. For example, {"status":"ok"} is false because two keys are missing, and a body
   * with a space before the opening brace is false even though it parses.
   */
  private boolean isValidJson(String response, boolean isLogEnabled) {

    boolean isValid = false;
    try {
      // The brace check skips parsing for bodies that cannot be a JSON object, such as plain text
      // or arrays.
      if (response.startsWith("{") && response.endsWith("}")) {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has(NetworkConstants.STATUS) && jsonObject.has(NetworkConstants.MESSAGE) && jsonObject.has(NetworkConstants.DATA)) {
          isValid = true;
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
    return isValid;
  }

  /**
   * Maps a non-success code to a FAILURE result with empty data and a message for that code;
   * STATUS_CODE_ZERO gives NO_INTERNET_ACCESS. Listed codes keep their value, so 404 is reported
   * as NO_SERVER_ACCESS with code 404. Any unlisted code, such as 409, keeps its value and gets
   * UNKNOWN_ERROR.
   */
  private Response statusCodeValidation(int responseCode) {
    return responseCode == NetworkConstants.STATUS_CODE_ZERO ? getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE)
        : responseCode == 400 ? getResponse("", 400, NetworkConstants.BAD_REQUEST, NetworkConstants.FAILURE)
            : responseCode == 401 ? getResponse("", 401, NetworkConstants.UNAUTHORIZED, NetworkConstants.FAILURE)
                : responseCode == 403 ? getResponse("", 403, NetworkConstants.FORBIDDEN, NetworkConstants.FAILURE)
                    : responseCode == 404 ? getResponse("", 404, NetworkConstants.NO_SERVER_ACCESS, NetworkConstants.FAILURE)
                        : responseCode == 405 ? getResponse("", 405, NetworkConstants.METHOD_NOT_ALLOWED, NetworkConstants.FAILURE)
                            : responseCode == 406 ? getResponse("", 406, NetworkConstants.NOT_ACCEPTABLE, NetworkConstants.FAILURE)
                                : responseCode == 408 ? getResponse("", 408, NetworkConstants.REQUEST_TIMEOUT, NetworkConstants.FAILURE)
                                    : responseCode == 500 ? getResponse("", 500, NetworkConstants.INTERNAL_SERVER_ERROR, NetworkConstants.FAILURE)
                                        : responseCode == 501 ? getResponse("", 501, NetworkConstants.NOT_IMPLEMENTED, NetworkConstants.FAILURE)
                                            : responseCode == 502 ? getResponse("", 502, NetworkConstants.BAD_GATEWAY, NetworkConstants.FAILURE)
                                                : responseCode == 503 ? getResponse("", 503, NetworkConstants.SERVICE_UNAVAILABLE, NetworkConstants.FAILURE)
                                                    : responseCode == 504 ? getResponse("", 504, NetworkConstants.GATEWAY_TIMEOUT, NetworkConstants.FAILURE)
                                                        : responseCode == NetworkConstants.STATUS_CODE_ZERO ? getResponse("", responseCode, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE)
                                                            : getResponse("", responseCode, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);

  }

}
