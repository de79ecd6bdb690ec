package com.dratevan.network.communication;

/**
 * Receives the Response of an asynchronous request, with the tag the caller gave it.
 */
public interface CallBackNetworkInterface {

    void getNetworkResponse(Response response, int tag);
}
