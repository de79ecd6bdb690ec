package com.dratevan.network.communication;

/**
 * The outcome of one request: the server's data (the envelope's data as it came, or the whole
 * body), the HTTP status code (0 when no code was read), a message and the status word.
 */
public class Response {

    private Object data = "";
    private int statusCode;
    private String message;
    private String status;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True when the server answered with 200 or 201, whatever status word its envelope carries.
     */
    public boolean isSuccess() {
        return statusCode == 200 || statusCode == 201;
    }

    @Override
    public String toString() {
        return "Response [statusCode=" + statusCode + ", status=" + status + ", message=" + message + ", data=" + data + "]";
    }
}
