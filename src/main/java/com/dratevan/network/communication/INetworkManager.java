package com.dratevan.network.communication;

/**
 * HTTP client contract. Synchronous methods block the caller and return a Response. Asynchronous
 * methods return at once, deliver the result through the callback, and take their own timeout,
 * separate from setConnectionTimeout.
 */
public interface INetworkManager {

    /**
     * it will send synchronous httprequest
     * and returns response
     * 
     * @param url
     * @param requestHeader
     * @param method
     * @return
     */
    Response sendRequest(String url, RequestHeader requestHeader,NetworkManager.HttpMethod method);

    /**
     * it will send get synchronous httprequest and returns response
     * 
     * @param url
     * @param requestHeader
     * @return
     */
    Response sendGetRequest(String url, RequestHeader requestHeader);

    /**
     * it will send post synchronous httprequest and returns response
     * 
     * @param url
     * @param requestHeader
     * @return
     */
    Response sendPostRequest(String url, RequestHeader requestHeader);

    /**
     * it will send asynchronous httprequest
     * 
     * @param url
     * @param requestHeader
     * @param method
     * @param callBackInterface
     */
    void sendAsyncRequest(String url, RequestHeader requestHeader,NetworkManager.HttpMethod method, CallBackNetworkInterface callBackInterface,int timeout);

    /**
     * it will send asynchronous Get request
     * 
     * @param url
     * @param requestHeader
     * @param callBackInterface
     */
    void sendAsyncGetRequest(String url, RequestHeader requestHeader,CallBackNetworkInterface callBackInterface,int timeout);

    /**
     * it will send asynchronous Post request
     * 
     * @param url
     * @param requestHeader
     * @param callBackInterface
     */
    void sendAsyncPostRequest(String url, RequestHeader requestHeader,CallBackNetworkInterface callBackInterface,int timeout);

    /**
     * it will send synchronous Multipart
     * upload httprequest and returns response
     * 
     * @param url
     * @param requestHeader
     */
    Response uploadRequest(String url, MultipartRequestHeader requestHeader);

    /**
     * it will send asynchronous Multipart Upload request
     * 
     * @param url
     * @param requestHeader
     * @param callBackInterface
     */
    void sendAsyncUploadRequest(String url, MultipartRequestHeader requestHeader,CallBackNetworkInterface callBackInterface,int timeout);
    
    /**
     * it will log the httprequest and custom response
     * @param isEnable
     */
    void setIsLogEnabled(boolean isEnable);
    
    /**
     * specifies timeout value for an connection
     * @param timeoutValue
     */
    void setConnectionTimeout(int timeoutValue);
    
    /**
     * it will download file from the server(at given location) and returns response
     * @param url
     * @param requestHeader
     * @param destDir
     * @param fileName
     */
    Response downloadFile(String url,RequestHeader requestHeader,String destDir,String fileName);
    
    /**
     * it will download file asynchronously from the server(at given location)
     * @param url
     * @param requestHeader
     * @param destDir
     * @param filename
     * @param callBackNetworkInterface
     * @param timeout
     */
    void asyncDownloadFile(String url,RequestHeader requestHeader,String destDir,String filename,CallBackNetworkInterface callBackNetworkInterface,int timeout);
    
    /**
     * It will enable(true) or disable(false) the SSL Pinning
     * @param isSSLPinningEnable
     */
    void setIsSSLPinningEnable(boolean isSSLPinningEnable);
    
    /**
     * It will accept the list of certificate(.cer file) names.
     * @param certificateNames
     */
    void setPinnedCertificates(String [] certificateNames);
    
    /**
     * It will enable(true) or disable(false) the invalid host(that is defined in cer file)
     * @param isAllowInvalidHost
     */
    void allowInvalidHost(boolean isAllowInvalidHost);
   
}
