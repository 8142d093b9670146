/*
 * Service side of the binder link: it exposes a stub that clients call to send messages and to
 * register a single listener for replies. Incoming messages with code EGRET_FORWARD_TO_WEB are
 * posted to the event bus under BUS_KEY_EGRET_FORWARD_TO_WEB; other codes are only logged. The
 * static senders reach the client through the instance stored in onCreate and the last registered
 * listener, so they do nothing until the service exists and a client has connected.
 */
package com.hm.kids.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.hm.kids.utils.HmLog;
import com.fendadex.common.rx.bus.EventBus;

public class HmRemoteWebServer extends Service {

    private final static String TAG = "HmRemoteServer->>>";
    public static final String BUS_KEY_EGRET_FORWARD_TO_WEB = "BUS_KEY_EGRET_FORWARD_TO_WEB";

    public static HmRemoteWebServer getInstance() {
        return INSTANCE;
    }

    /**
     * Set in onCreate and never cleared here, so it refers to the most recently created service.
     */
    private static HmRemoteWebServer INSTANCE;

    /**
     * Only one listener is kept; a later setListener call replaces the earlier one.
     */
    private IHmRemoteListener mIHmRemoteListener;

    IHmRemoteServer.Stub mIBinder = new IHmRemoteServer.Stub() {
        @Override
        public void sendMessToServer(int code, String message) throws RemoteException {
            HmLog.d(TAG, "收到客户端传来的消息，Code:" + code, message);
            if (code == Code.EGRET_FORWARD_TO_WEB){
                EventBus.getInstance().post(message, BUS_KEY_EGRET_FORWARD_TO_WEB);
            }
        }

        @Override
        public void setListener(IHmRemoteListener listener) throws RemoteException {
            mIHmRemoteListener = listener;
        }
    };

    public static void sendDefault(String message){
        try {
            sendToClient(Code.CODE_MESS_DEFAULT, message);
        } catch (RemoteException e) {
            HmLog.e(TAG, e);
        }
    }

    /**
     * Tags the message with WEB_FORWARD_TO_EGRET; a RemoteException from the client is logged, not
     * thrown.
     */
    public static void sendToEgret(String message){
        try {
            sendToClient(Code.WEB_FORWARD_TO_EGRET, message);
        } catch (RemoteException e) {
            HmLog.e(TAG, e);
        }
    }

    /**
     * Only logs when the service has not been created yet or no client listener is set.
     */
    public static void sendToClient(int code, String message) throws RemoteException {
        if (INSTANCE==null){
            HmLog.e(TAG, "服务端实例不存在，无法发送数据：" + message);
            return;
        }
        IHmRemoteListener listener = INSTANCE.mIHmRemoteListener;
        if (listener == null){
            HmLog.e(TAG, "客户端监听不存在，无法发送数据：" + message);
            return;
        }
        listener.sendMessToClient(code, message);

    }

    @Override
    public void onCreate() {
        // Stored first so the static senders can reach this instance as soon as it exists.
        INSTANCE = this;
        super.onCreate();
        HmLog.d(TAG, "remote服务已创建");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        HmLog.d(TAG, "绑定IBinder");
        // Every bind gets the same stub, so all clients share one listener slot.
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HmLog.d(TAG, "解绑IBinder");
        return super.onUnbind(intent);
    }
}
