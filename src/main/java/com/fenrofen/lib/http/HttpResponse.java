/*
 * Holds the result of a finished HTTP request: the response headers, the network state, the status
 * code and the transaction time. All four fields are set once in the constructor and never change
 * afterwards.
 */
package com.fenrofen.lib.http;

import com.fenrofen.lib.http.network.NetworkState;

import java.util.List;
import java.util.Map;

/**
 * Status of a finished request: headers, network state, http code and time spent in ms.
 */
public class HttpResponse {

    private final Map<String, List<String>> responseHeaders;
    private final NetworkState networkState;
    private final int responseCode;
    /**
     * Time the request took, in milliseconds.
     */
    private final long transactionTime;

    public HttpResponse(Map<String, List<String>> responseHeaders, NetworkState networkState, int responseCode, long transactionTime) {
        this.responseHeaders = responseHeaders;
        this.networkState = networkState;
        this.responseCode = responseCode;
        this.transactionTime = transactionTime;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    /**
     * Only NETWORK_STATE_CONNECTED counts as online; a null state gives false.
     */
    public boolean isConnectToNetwork() {
        return networkState == NetworkState.NETWORK_STATE_CONNECTED;
    }
}
