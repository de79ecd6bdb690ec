package com.dratevan.network.communication;

import java.util.HashMap;

/**
 * Header fields, text parts (name to value) and file parts (name to file path) of one multipart
 * upload; callers fill the maps these getters return.
 */
public class MultipartRequestHeader {

    private HashMap<String, String> headerFields = new HashMap<String, String>();
    private HashMap<String, Object> dataParams = new HashMap<String, Object>();
    private HashMap<String, String> fileData = new HashMap<String, String>();

    public HashMap<String, String> getHeaderFields() {
        return headerFields;
    }

    public HashMap<String, Object> getDataParams() {
        return dataParams;
    }

    public HashMap<String, String> getFileData() {
        return fileData;
    }
}
