/*
 * Holds one lazily created instance that registers a network-change receiver for connectivity
 * broadcasts on the context passed in.
 */
package com.fendadex.obberen.pad.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fendadex.obberen.pad.broadcast.NetChangeReceiver;

public class NetChangeManager {
    private NetChangeReceiver receiver;

    //LazyHolder
    private static class SingletonHolder {
        static NetChangeManager instance = new NetChangeManager();
    }

    public static NetChangeManager getInstance() {
        return SingletonHolder.instance;
    }

    private NetChangeManager() {

    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call creates and registers a fresh receiver, and the field keeps only the newest
        // one.
        receiver = new NetChangeReceiver();
        context.registerReceiver(receiver, intentFilter);
    }
}
