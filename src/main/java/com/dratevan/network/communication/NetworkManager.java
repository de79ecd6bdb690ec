/*
 * Validates and dispatches HTTP and HTTPS requests (POST, GET, file download, multipart upload,
 * and PUT/PATCH/DELETE through sendRequest), and returns a Response object instead of throwing.
 * Each public request method runs the same chain: argument checks, then validateUrl, then
 * checkNetworkConnectivity, then a protocol split that sends plain URLs to
 * HTTPCommunicationService and https URLs to HTTPSCommunicationService. Local rejections and
 * caught exceptions are all turned into a failure Response by getResponse. Timeout, logging, the
 * pinning flag, pinned asset names and host-name allowance are instance state set through setters
 * and read on every call, so they must be set before a request starts. The async variants run the
 * matching blocking method on a new thread and report through a callback.
 */
package com.dratevan.network.communication;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.webkit.URLUtil;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class NetworkManager implements INetworkManager {

    /**
     * Used for two things: the connectivity system service and the asset manager that pinned
     * certificate files are read from.
     */
    private Context _context = null;

    /**
     * Gates only the exception logging in the catch handlers; validateUrl and the multipart debug
     * logs write regardless of this flag.
     */
    private boolean _isLogEnabled = false;

    /**
     * Held in milliseconds and passed unchanged to both communication services; the constructor's
     * 180000 means 180 seconds.
     */
    private int _timeout;

    /**
     * The methods sendRequest and sendAsyncRequest accept; getHttpRequest turns each one into the
     * string handed to the communication service.
     */
    public enum HttpMethod {
        PUT, PATCH, DELETE
    }
    /**
     * Asset file names, not certificate contents; they are only opened when a pinned HTTPS request
     * runs.
     */
    private String[] pinnedCertificates;

    /**
     * When true, every plain http URL is refused, and https requests load the pinned certificates
     * before connecting.
     */
    private boolean isSSLPinningEnable;

    /**
     * Forwarded unchanged to every HTTPSCommunicationService call.
     */
    private boolean allowInvalidHostName;

    /**
     * Overwritten by getDeviceCertificate on each pinned HTTPS request and otherwise passed
     * through as is, so with pinning off it holds null or whatever list an earlier pinned call
     * loaded.
     */
    private ArrayList<X509Certificate> x509Certificates = null;

    /**
     * Starts with pinning and host-name allowance off, no pinned names and the 180-second timeout;
     * logging stays off until setIsLogEnabled is called.
     */
    public NetworkManager(Context context) {
        this._context = context;
        this._timeout = 180000;
        this.isSSLPinningEnable = false;
        this.pinnedCertificates = null;
        this.allowInvalidHostName = false;
        this.x509Certificates = null;
    }

    /**
     * Synchronous POST; it blocks for the whole exchange, so callers needing a background thread
     * use sendAsyncPostRequest.
     */
    public Response sendPostRequest(String url, RequestHeader reqHeader) {
        Response response = null;
        try {
            // Parsing first means a malformed string lands in the MalformedURLException handler
            // before any check below runs.
            URL requestURL = new URL(url);

            // Checks run in a fixed order and the first failure decides the message: missing
            // header, empty body, missing or empty header map, no Content-Type key, bad URL, no
            // network, then the protocol split.
            if (reqHeader == null) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_POST_REQUEST, NetworkConstants.FAILURE);
            } else if (reqHeader.getRequestBody().equals("") || reqHeader.getRequestBody().length() == 0) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_REQUEST_BODY, NetworkConstants.FAILURE);
            } else if (reqHeader.getHeaderFields() == null || reqHeader.getHeaderFields().size() == 0) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_REQUEST_HEADER, NetworkConstants.FAILURE);
            } else if (reqHeader.getHeaderFields() != null && (!reqHeader.getHeaderFields().keySet().contains(NetworkConstants.CONTENT_TYPE))) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CONTENT_TYPE, NetworkConstants.FAILURE);
            } else if (!validateUrl(url)) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
            } else if (!checkNetworkConnectivity()) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
            } else if (!isHttpsProtocol(requestURL)) {
                if (isSSLPinningEnable) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_SSL_PINING_REQUEST, NetworkConstants.FAILURE);
                } else {
                    HTTPCommunicationService communication = new HTTPCommunicationService();
                    response = communication.sendRequest(url, reqHeader, this._isLogEnabled, _timeout);
                }
            } else {
                if (isSSLPinningEnable) {
                    // Certificates are reloaded from assets on every pinned call, so changes made
                    // through setPinnedCertificates take effect on the next request.
                    this.x509Certificates = getDeviceCertificate();
                    // An empty list means no names were set; returning early keeps a pinned
                    // request from going out with nothing to pin against.
                    if (this.x509Certificates.size() == 0) {
                        return getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CERTIFICATE_NAMES, NetworkConstants.FAILURE);
                    }
                }
                HTTPSCommunicationService httpsCommunication = new HTTPSCommunicationService();
                response = httpsCommunication.sendRequest(url, reqHeader, this._isLogEnabled, _timeout,
                        isSSLPinningEnable, x509Certificates, allowInvalidHostName);
            }
        } catch (MalformedURLException e) {
            if (_isLogEnabled)
                DratevanLogger.error(e);
            response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
        } catch (IOException ioException) {
            if (_isLogEnabled)
                DratevanLogger.error(ioException);
            // A non-empty exception message becomes the Response message; a null or empty one is
            // replaced by UNKNOWN_ERROR.
            if (ioException.getMessage() != null && ioException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ioException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (CertificateException ceException) {
            if (_isLogEnabled)
                DratevanLogger.error(ceException);
            if (ceException.getMessage() != null && ceException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ceException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (Exception exception) {
            if (_isLogEnabled)
                DratevanLogger.error(exception);
            if (exception.getMessage() != null && exception.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, exception.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        }
        return response;
    }

    /**
     * Synchronous GET using the same check chain as sendPostRequest, but a null header is allowed
     * and no Content-Type is required.
     */
    public Response sendGetRequest(String url, RequestHeader reqHeader) {
        Response response = null;
        try {
            // Parsing first routes a malformed string to the MalformedURLException handler ahead
            // of the body check.
            URL requestURL = new URL(url);
            // A GET request must not carry a body
            if (reqHeader != null
                    && (!reqHeader.getRequestBody().equals("") || reqHeader.getRequestBody()
                    .length() != 0)) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_REQUEST_BODY, NetworkConstants.FAILURE);
            } else if (!validateUrl(url)) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
            } else if (!checkNetworkConnectivity()) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
            } else if (!isHttpsProtocol(requestURL)) {
                HTTPCommunicationService communication = new HTTPCommunicationService();
                if (isSSLPinningEnable) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_SSL_PINING_REQUEST, NetworkConstants.FAILURE);
                } else {
                    response = communication.sendRequest(url, reqHeader, this._isLogEnabled, _timeout);
                }
            } else {
                HTTPSCommunicationService httpsCommunication = new HTTPSCommunicationService();
                if (isSSLPinningEnable) {
                    // Reloads the pinned certificates for this call; an empty list stops the
                    // request with INVALID_CERTIFICATE_NAMES.
                    this.x509Certificates = getDeviceCertificate();
                    if (this.x509Certificates.size() == 0) {
                        return getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CERTIFICATE_NAMES, NetworkConstants.FAILURE);
                    }
                }
                response = httpsCommunication.sendRequest(url, reqHeader, this._isLogEnabled, _timeout, isSSLPinningEnable, x509Certificates, allowInvalidHostName);
            }
        } catch (MalformedURLException e) {
            if (_isLogEnabled)
                DratevanLogger.error(e);
            response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
        } catch (IOException ioException) {
            if (_isLogEnabled)
                DratevanLogger.error(ioException);
            if (ioException.getMessage() != null && ioException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ioException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (CertificateException ceException) {
            if (_isLogEnabled)
                DratevanLogger.error(ceException);
            if (ceException.getMessage() != null && ceException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ceException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (Exception exception) {
            if (_isLogEnabled)
                DratevanLogger.error(exception);
            if (exception.getMessage() != null && exception.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, exception.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        }
        return response;
    }

    /**
     * Affects only later requests, since each catch handler reads the flag when it runs.
     */
    public void setIsLogEnabled(boolean isLogEnabled) {
        this._isLogEnabled = isLogEnabled;
    }

    /**
     * Asks the system connectivity service for the active network; no active network, or one that
     * is not connected, yields false, and the request is refused before any socket is opened.
     */
    private boolean checkNetworkConnectivity() {
        ConnectivityManager connectivity = (ConnectivityManager) this._context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity.getActiveNetworkInfo() != null
                && connectivity.getActiveNetworkInfo().isConnected())

            return true;
        return false;
    }

    /**
     * URLUtil.isValidUrl accepts several schemes, so a URL that passes here but is not https still
     * goes down the plain HTTP branch. The failure is logged whether or not logging is enabled.
     */
    private boolean validateUrl(String url) {
        boolean isValid = true;
        if (!(URLUtil.isValidUrl(url)) || url.equalsIgnoreCase("")
                || url == null) {
            isValid = false;
            DratevanLogger.error("Exception", NetworkConstants.INVALID_URL);
        }
        return isValid;

    }

    /**
     * Download has no header checks, so reqHeader may be null and is passed to the service as
     * given; the file path and name are forwarded without validation.
     */
    public Response downloadFile(String url, RequestHeader reqHeader,
                                 String filePath, String fileName) {
        Response response = null;
        try {
            // Parsing first routes a malformed string to the MalformedURLException handler before
            // validateUrl runs.
            URL requestURL = new URL(url);
            if (!validateUrl(url)) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
            } else if (!checkNetworkConnectivity()) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
            } else {
                if (!isHttpsProtocol(requestURL)) {
                    HTTPCommunicationService communication = new HTTPCommunicationService();
                    if (isSSLPinningEnable) {
                        response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_SSL_PINING_REQUEST, NetworkConstants.FAILURE);
                    } else {
                        response = communication.downloadFile(url, reqHeader, filePath, fileName, this._isLogEnabled, _timeout);
                    }
                } else {
                    HTTPSCommunicationService httpsCommunication = new HTTPSCommunicationService();
                    // Same pinning load as the request methods: an empty certificate list ends the
                    // download before it starts.
                    if (isSSLPinningEnable) {
                        this.x509Certificates = getDeviceCertificate();
                        if (this.x509Certificates.size() == 0) {
                            return getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CERTIFICATE_NAMES, NetworkConstants.FAILURE);
                        }
                    }
                    response = httpsCommunication.downloadHttpsFile(url, reqHeader, filePath, fileName, _isLogEnabled, _timeout, isSSLPinningEnable, x509Certificates,
                            allowInvalidHostName);
                }
            }
        } catch (MalformedURLException e) {
            if (_isLogEnabled)
                DratevanLogger.error(e);
            response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
        } catch (IOException ioException) {
            if (_isLogEnabled)
                DratevanLogger.error(ioException);
            if (ioException.getMessage() != null && ioException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ioException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (CertificateException ceException) {
            if (_isLogEnabled)
                DratevanLogger.error(ceException);
            if (ceException.getMessage() != null && ceException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ceException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (Exception exception) {
            if (_isLogEnabled)
                DratevanLogger.error(exception);
            if (exception.getMessage() != null && exception.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, exception.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        }
        return response;
    }

    /**
     * Takes seconds and stores milliseconds; for example 30 becomes 30000. Zero or a negative
     * value leaves the previous timeout in place.
     */
    public void setConnectionTimeout(int timeout) {
        int time_in_millisecond = 0;
        if (timeout > 0) {
            time_in_millisecond = timeout * 1000;
            this._timeout = time_in_millisecond;
        }
    }

    /**
     * Only a null multipart header or a null header map is rejected; an empty map passes on to the
     * URL and network checks.
     */
    public Response uploadRequest(String url,
                                  MultipartRequestHeader multipartRequestHeader) {
        Response response = null;
        try {
            URL requestURL = new URL(url);
            if (multipartRequestHeader == null) {
                // This debug log is written even when _isLogEnabled is false.
                DratevanLogger.debug("Response : ",
                        NetworkConstants.INVALID_MULTIPART_REQUEST);
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_MULTIPART_REQUEST, NetworkConstants.FAILURE);
            } else if (multipartRequestHeader.getHeaderFields() == null) {
                DratevanLogger.debug("Response : ",
                        NetworkConstants.INVALID_REQUEST_HEADER);
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_REQUEST_HEADER, NetworkConstants.FAILURE);
            } else if (!validateUrl(url)) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
            } else if (!checkNetworkConnectivity()) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
            } else if (!isHttpsProtocol(requestURL)) {
                HTTPCommunicationService communication = new HTTPCommunicationService();
                if (isSSLPinningEnable) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_SSL_PINING_REQUEST, NetworkConstants.FAILURE);
                } else {
                    // The multipart services take the timeout before the logging flag, the reverse
                    // of sendRequest and downloadFile.
                    response = communication.sendMultiPartRequest(url, multipartRequestHeader, _timeout, this._isLogEnabled);
                }
            } else {
                HTTPSCommunicationService httpsCommunication = new HTTPSCommunicationService();
                if (isSSLPinningEnable) {
                    // Reloads the pinned certificates for this upload; an empty list returns
                    // INVALID_CERTIFICATE_NAMES.
                    this.x509Certificates = getDeviceCertificate();
                    if (this.x509Certificates.size() == 0) {
                        return getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CERTIFICATE_NAMES, NetworkConstants.FAILURE);
                    }
                }
                response = httpsCommunication.sendMultiPartRequest(url,
                        multipartRequestHeader, _timeout, this._isLogEnabled, isSSLPinningEnable,
                        x509Certificates, allowInvalidHostName);
            }
        } catch (MalformedURLException e) {
            if (_isLogEnabled)
                DratevanLogger.error(e);
            response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
        } catch (IOException ioException) {
            if (_isLogEnabled)
                DratevanLogger.error(ioException);
            if (ioException.getMessage() != null && ioException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ioException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (CertificateException ceException) {
            if (_isLogEnabled)
                DratevanLogger.error(ceException);
            if (ceException.getMessage() != null && ceException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ceException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (Exception exception) {
            if (_isLogEnabled)
                DratevanLogger.error(exception);
            if (exception.getMessage() != null && exception.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, exception.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        }
        return response;
    }

    /**
     * Builds the failure replies used across the class; every caller passes empty data,
     * STATUS_CODE_ZERO and FAILURE, so a status code of zero tells callers that no server answer
     * was received.
     */
    private Response getResponse(String responsedata, int httpStatusCode,
                                 String message, String status) {
        Response responseObj = new Response();
        responseObj.setData(responsedata);
        responseObj.setStatusCode(httpStatusCode);
        responseObj.setMessage(message);
        responseObj.setStatus(status);

        return responseObj;
    }

    /**
     * Stores the array reference; nothing is opened or checked until the next pinned HTTPS request
     * calls getDeviceCertificate.
     */
    @Override
    public void setPinnedCertificates(String[] certificates) {
        this.pinnedCertificates = certificates;
    }

    @Override
    public void setIsSSLPinningEnable(boolean isSSLPinningEnable) {
        this.isSSLPinningEnable = isSSLPinningEnable;
    }

    /**
     * An exact comparison with "https"; any other protocol takes the plain HTTP branch.
     */
    private boolean isHttpsProtocol(URL requestUrl) throws IOException {
        return "https".equals(requestUrl.getProtocol());
    }

    /**
     * Opens each named asset in order and parses it with the X.509 factory, returning the
     * certificates in the same order as the names. No names gives an empty list, which callers
     * report as INVALID_CERTIFICATE_NAMES.
     */
    private ArrayList<X509Certificate> getDeviceCertificate()
            throws CertificateException, IOException {
        ArrayList<X509Certificate> devicePinnedCertificates = new ArrayList<X509Certificate>();
        AssetManager assetManager = this._context.getResources().getAssets();
        // The factory is created before the empty-name check, so it is obtained even when no names
        // are set.
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        if (pinnedCertificates == null || pinnedCertificates.length == 0) {
            return devicePinnedCertificates;
        } else {
            for (int index = 0; index < pinnedCertificates.length; index++) {
                // Try-with-resources closes each stream even if parsing fails. One missing or
                // unreadable asset throws, aborting the whole load, and the caller turns the
                // exception message into the Response.
                try (InputStream caInput = new BufferedInputStream(assetManager.open(pinnedCertificates[index]))) {
                    X509Certificate deviceCertificate = (X509Certificate) cf.generateCertificate(caInput);
                    devicePinnedCertificates.add(deviceCertificate);
                }
            }
        }
        return devicePinnedCertificates;
    }

    @Override
    public void allowInvalidHost(boolean allowInvalidHostName) {
        this.allowInvalidHostName = allowInvalidHostName;
    }

    /**
     * Starts a new thread per call and invokes the callback on that thread, not the caller's. The
     * tag is returned unchanged so one callback can tell concurrent requests apart.
     */
    @Override
    public void sendAsyncGetRequest(final String url,
                                    final RequestHeader reqHeader,
                                    final CallBackNetworkInterface callBackNetworkInterface,
                                    final int tag) {
        Thread getRequestThread = new Thread(new Runnable() {
            public void run() {
                // sendGetRequest catches every Exception, so the callback is reached with either a
                // server reply or a failure Response.
                Response response = NetworkManager.this.sendGetRequest(url, reqHeader);
                callBackNetworkInterface.getNetworkResponse(response, tag);
            }
        });
        getRequestThread.start();
    }

    @Override
    public void sendAsyncPostRequest(final String url,
                                     final RequestHeader requestHeader,
                                     final CallBackNetworkInterface callBackNetworkInterface,
                                     final int tag) {

        // Same pattern as the GET variant; each call creates its own thread, so concurrent calls
        // share this instance's settings and certificate field.
        Thread postRequestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Response response = NetworkManager.this.sendPostRequest(url, requestHeader);
                callBackNetworkInterface.getNetworkResponse(response, tag);
            }
        });
        postRequestThread.start();
    }

    @Override
    public void asyncDownloadFile(final String url,
                                  final RequestHeader requestHeader, final String filePath,
                                  final String fileName,
                                  final CallBackNetworkInterface callBackNetworkInterface,
                                  final int tag) {
        // Runs downloadFile in the background and hands its Response, success or failure, to the
        // callback with the caller's tag.
        Thread downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Response response = NetworkManager.this.downloadFile(url, requestHeader, filePath, fileName);
                callBackNetworkInterface.getNetworkResponse(response, tag);
            }
        });
        downloadThread.start();
    }

    @Override
    public void sendAsyncUploadRequest(final String url,
                                       final MultipartRequestHeader multipartRequestHeader,
                                       final CallBackNetworkInterface callBackNetworkInterface,
                                       final int tag) {
        // Runs uploadRequest on a new thread; the callback is invoked from that worker thread.
        Thread uploadRequestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Response response = NetworkManager.this.uploadRequest(url, multipartRequestHeader);
                callBackNetworkInterface.getNetworkResponse(response, tag);
            }
        });
        uploadRequestThread.start();
    }

    /**
     * Generic request for the HttpMethod values; it needs a non-null header and method but, unlike
     * POST, performs no body or Content-Type checks.
     */
    @Override
    public Response sendRequest(String url, RequestHeader requestHeader, HttpMethod httpMethod) {

        Response response = null;
        try {
            URL requestURL = new URL(url);
            if (requestHeader == null) {
                // A null header is reported with the same INVALID_POST_REQUEST message that
                // sendPostRequest uses.
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_POST_REQUEST, NetworkConstants.FAILURE);
            } else if (httpMethod == null) {
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_REQUEST_METHOD, NetworkConstants.FAILURE);
            } else {

                // The method is converted to its request string before the URL checks; an empty
                // string means no mapping and is reported as UNEXPECTED_HTTPMETHOD.
                String httpRequestType = getHttpRequest(httpMethod);

                if (httpRequestType.equalsIgnoreCase("")) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNEXPECTED_HTTPMETHOD, NetworkConstants.FAILURE);
                } else if (!validateUrl(url)) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
                } else if (!checkNetworkConnectivity()) {
                    response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.NO_INTERNET_ACCESS, NetworkConstants.FAILURE);
                } else if (!isHttpsProtocol(requestURL)) {
                    if (isSSLPinningEnable) {
                        response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_SSL_PINING_REQUEST, NetworkConstants.FAILURE);
                    } else {
                        HTTPCommunicationService communication = new HTTPCommunicationService();
                        response = communication.sendGenericRequest(url, requestHeader, this._isLogEnabled, _timeout, httpRequestType);
                    }
                } else {
                    if (isSSLPinningEnable) {
                        // Same certificate reload as the other request methods, with the same
                        // early return on an empty list.
                        this.x509Certificates = getDeviceCertificate();
                        if (this.x509Certificates.size() == 0) {
                            return getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_CERTIFICATE_NAMES, NetworkConstants.FAILURE);
                        }
                    }
                    HTTPSCommunicationService httpsCommunication = new HTTPSCommunicationService();
                    response = httpsCommunication.sendGenericRequest(url, requestHeader, this._isLogEnabled, _timeout, isSSLPinningEnable, x509Certificates, allowInvalidHostName, httpRequestType);
                }
            }
        } catch (MalformedURLException e) {
            if (_isLogEnabled)
                DratevanLogger.error(e);
            response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.INVALID_URL, NetworkConstants.FAILURE);
        } catch (IOException ioException) {
            if (_isLogEnabled)
                DratevanLogger.error(ioException);
            if (ioException.getMessage() != null && ioException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ioException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (CertificateException ceException) {
            if (_isLogEnabled)
                DratevanLogger.error(ceException);
            if (ceException.getMessage() != null && ceException.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, ceException.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        } catch (Exception exception) {
            if (_isLogEnabled)
                DratevanLogger.error(exception);
            if (exception.getMessage() != null && exception.getMessage().length() != 0)
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, exception.getMessage(), NetworkConstants.FAILURE);
            else
                response = getResponse("", NetworkConstants.STATUS_CODE_ZERO, NetworkConstants.UNKNOWN_ERROR, NetworkConstants.FAILURE);
        }
        return response;
    }

    /**
     * Maps each enum value to a NetworkConstants string through a switch. The default branch
     * returns an empty string, which the caller reports as UNEXPECTED_HTTPMETHOD. The caller
     * checks for null first because switching on a null enum throws NullPointerException.
     */
    private String getHttpRequest(HttpMethod httpMethod) {

        String requestType = "";
        switch (httpMethod) {
            case PUT:
                requestType = NetworkConstants.PUT;
                break;
            case PATCH:
                requestType = NetworkConstants.POST;
                break;
            case DELETE:
                requestType = NetworkConstants.DELETE;
                break;
            default:
                requestType = "";
                break;
        }
        return requestType;
    }

    /**
     * Wraps sendRequest on a new thread and passes its Response and the tag to the callback from
     * that thread.
     */
    @Override
    public void sendAsyncRequest(final String url, final RequestHeader requestHeader, final HttpMethod httpMethod, final CallBackNetworkInterface callBackNetworkInterface, final int tag) {

        Thread genericRequestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Response response = NetworkManager.this.sendRequest(url, requestHeader, httpMethod);
                callBackNetworkInterface.getNetworkResponse(response, tag);
            }
        });
        genericRequestThread.start();
    }
}
