/*
 * Wraps one NetworkInfo in a public field that callers may read or replace.
 */
package com.fendadex.obberen.pad.function.network;

import android.net.NetworkInfo;

public class NetworkInfoHolder {
    public NetworkInfo networkInfo;

    public NetworkInfoHolder(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }
}
