/*
 * Two connectivity states; HttpResponse treats only CONNECTED as online.
 */
package com.fenrofen.lib.http.network;

public enum NetworkState {
    NETWORK_STATE_CONNECTED, NETWORK_STATE_DISCONNECTED
}
