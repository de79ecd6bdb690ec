package com.dratevan.network.communication;

import java.util.HashMap;

/**
 * Header fields and body of one request. The body stays "" until set, which NetworkManager reads
 * as no body.
 */
public class RequestHeader {

    private HashMap<String, String> headerFields = new HashMap<String, String>();
    private String requestBody = "";

    public HashMap<String, String> getHeaderFields() {
        return headerFields;
    }

    public void setHeaderValueForFieldContentType(String value) {
        headerFields.put(NetworkConstants.CONTENT_TYPE, value);
    }

    public void setHeaderValueForFieldAuthorization(String value) {
        headerFields.put("Authorization", value);
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }
}
