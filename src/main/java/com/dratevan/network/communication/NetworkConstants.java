/*
 * Holds the string and number constants shared by the networking code. They cover keys for a
 * result map (message, status and data, with SUCCESS or FAILURE), HTTP method names, header names,
 * label prefixes for request logging, and warning and error texts shown to users. All fields are
 * static finals, read through the class name.
 */
package com.dratevan.network.communication;

public class NetworkConstants {

    public static final String MESSAGE = "message";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String STATUS = "status";
    public static final String DATA = "data";
    
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String PATCH = "PATCH";
    public static final String DELETE = "DELETE";
    /**
     * Header names as they are put on requests. HTTP matches header names case-insensitively, so
     * Content-length with a lowercase l still matches Content-Length.
     */
    public static final String CONTENT_LENGTH = "Content-length";
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * Zero lies outside the range of real HTTP status codes, 100 to 599.
     */
    public static final int STATUS_CODE_ZERO = 0;

    /**
     * Each label ends in a colon and space, so a value can be appended directly when logging a
     * request.
     */
    public static final String MULTIPART_URL = "multipartUrl :";
    public static final String URL = "Url : ";
    public static final String TIMEOUT_VALUE = "Timeout value : ";
    public static final String HEADER_KEY = "Header Key : ";
    public static final String HEADER_VALUE = "Header Value : ";
    public static final String REQUESTBODY = "RequestBody : ";
    public static final String SERVER_RESPONSE_MESSAGE = "Server Response Message : ";
    public static final String HTTPREQUEST = "HttpRequest : ";

    // Warning Messages
    public static final String INVALID_URL = "Invalid Url";
    public static final String INVALID_REQUEST_HEADER = "Invalid Request Header Configuration";
    public static final String INVALID_REQUEST_BODY = "Invalid Request Body Configuration";
    public static final String INVALID_REQUEST_METHOD = "Please Specify Valid Http Method Name";
    public static final String INVALID_POST_REQUEST = "Invalid Post Request";
    public static final String INVALID_MULTIPART_REQUEST = "Invalid Multipart Request";
    public static final String INVALID_CONTENT_TYPE = "Configure Content Type";
    public static final String INVALID_SSL_PINING_REQUEST = "Disable SSL Pinning Mode For http Request.";
    public static final String INVALID_CERTIFICATE_NAMES = "Please Specify Valid Certificate Names.";

    // Exception Messages
    public static final String FILE_EXISTS = "File already Exists !!";
    
    // Response Messages    
    public static final String TIMEOUT_ERROR = "Connection Timeout";
    public static final String BAD_REQUEST = "Bad Request";
    public static final String UNAUTHORIZED = "Unauthorized";
    public static final String FORBIDDEN = "Forbidden";
    public static final String NO_SERVER_ACCESS = "Server Not Found";
    public static final String METHOD_NOT_ALLOWED = "Method Not Allowed";
    public static final String SOCKET_TIMEOUT = "Socket Timeout";
    public static final String NOT_IMPLEMENTED = "Not Implemented";
    public static final String BAD_GATEWAY = "Bad Gateway";
    public static final String NOT_ACCEPTABLE = "Not Acceptable";
    public static final String GATEWAY_TIMEOUT = "Gateway Timeout";
    public static final String REQUEST_TIMEOUT = "Request Timeout";
    public static final String INTERNAL_SERVER_ERROR = "Internal Server Error";
    public static final String SERVICE_UNAVAILABLE = "Service Unavailable";
    public static final String UNKNOWN_ERROR = "Unknown Error Occurred";
    /**
     * Same text as UNKNOWN_ERROR, so the message alone cannot tell which of the two constants was
     * used.
     */
    public static final String NETWORK_FAIL = "Unknown Error Occurred";
    public static final String NO_INTERNET_ACCESS = "Connection could not be established either because of device's or server's network connectivity";
    public static final String UNEXPECTED_HTTPMETHOD = "Unexpected Http Method";
}
