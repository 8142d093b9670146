/*
 * Binds an activity to the remote web service and carries integer-coded string messages both ways
 * over binder. Callers build it through with(...).setRemoteMessCallBack(...).create(). That call
 * registers the client as a lifecycle observer and starts the bind, so unbinding happens on
 * ON_DESTROY. Once the service connects, the inner connection registers a listener that forwards
 * server messages to the callback, sends a greeting, and then flushes sticky messages queued while
 * disconnected. send drops messages while disconnected, while sendSticky queues them by code for
 * that later flush.
 */
package com.hm.kids.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.hm.kids.utils.HmLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HmLocalMainClient implements LifecycleObserver {
    private final String TAG = "HmLocalMainClient->>>";

    private LocalServiceConnection mServiceConnection;
    /**
     * Builder that holds the lifecycle owner, context and receive callback; it is read again on
     * destroy and whenever the server pushes a message.
     */
    private HmLocalMainClient.With holder;


    public static HmLocalMainClient.With with(FragmentActivity activity){
        return new HmLocalMainClient.With(activity);
    }

    /**
     * The activity serves as both the lifecycle owner and the binding context.
     */
    public static class With{
        private LifecycleOwner lifecycleOwner;
        private Context context;
        private IRemoteMessCallBack remoteMessCallBack;

        public With(FragmentActivity context) {
            this.lifecycleOwner = context;
            this.context = context;
        }

        /**
         * The callback may be left unset; incoming messages are then dropped.
         */
        public With setRemoteMessCallBack(IRemoteMessCallBack remoteMessCallBack){
            this.remoteMessCallBack = remoteMessCallBack;
            return this;
        }


        /**
         * The observer is registered before binding so ON_DESTROY can unbind what create started;
         * the bind is asynchronous, so the returned client is not yet connected.
         */
        public HmLocalMainClient create(){
            HmLocalMainClient client = new HmLocalMainClient(this);
            lifecycleOwner.getLifecycle().addObserver(client);
            client.bindRemoteWebService(context);
            return client;
        }
    }

    public HmLocalMainClient(HmLocalMainClient.With holder) {
        this.holder = holder;
        this.mServiceConnection = new LocalServiceConnection();
    }

    public ServiceConnection getServiceConnection() {
        return mServiceConnection;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; a failure is only logged and leaves the
     * client disconnected.
     */
    public void bindRemoteWebService(Context context){
        try{
            context.bindService(new Intent(context, HmRemoteWebServer.class)
                    , mServiceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            HmLog.e(TAG, "启动RemoteWebService失败", e);
        }
    }

    /**
     * Connection is checked first because the binder proxy stays null until onServiceConnected; a
     * RemoteException is printed and the message is lost.
     */
    public void send(int code, String message){
        if (!mServiceConnection.isConnected()){
            HmLog.e(TAG, "客户端未连接服务端，数据发送失败，放弃本次消息：", message);
            return;
        }
        try {
            mServiceConnection.sendToServer(code, message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendDefault(String message){
        send(Code.CODE_MESS_DEFAULT, message);
    }

    /**
     * Unlike send, a disconnected call queues the message under its code. It goes out on the next
     * onServiceConnected, unless a disconnect clears the queue first.
     */
    public void sendSticky(int code, String message){
        if (!mServiceConnection.isConnected()){
            HmLog.e(TAG, "客户端未连接服务端，数据发送失败，进入暂存池。");
            mServiceConnection.addSticky(code, message);
        }else {
            send(code, message);
        }
    }

    public void unbindService(Context context){
        try{
            context.unbindService(mServiceConnection);
        }catch (Exception e){
            HmLog.e(TAG, "解绑RemoteWebService失败", e);
        }
    }

    /**
     * Tied to the owner's lifecycle so the binding ends when the activity is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifeDestroy(){
        unbindService(holder.context);
    }

    /**
     * 用来处理与远程服务端的链接
     */
    private class LocalServiceConnection implements ServiceConnection {
        /**
         * Binder proxy to the service; isConnected treats null as disconnected.
         */
        private IHmRemoteServer mIHmRemoteServer;
        /**
         * Queued messages keyed by code. LinkedHashMap keeps codes in first-queued order and each
         * list keeps arrival order; for example, queuing (2,a), (1,b), (2,c) flushes as (2,a),
         * (2,c), (1,b).
         */
        private LinkedHashMap<Integer, List<String>> mStickyCachePool = new LinkedHashMap<>();

        public LocalServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before any send, so replies to the greeting and to flushed
            // messages reach the callback.
            mIHmRemoteServer = IHmRemoteServer.Stub.asInterface(service);
            setupRemoteMessCallBack(mIHmRemoteServer);
            try {
                // The greeting uses code 0, the default code; if it throws, the sticky flush is
                // skipped and the queue waits for the next connection.
                sendToServer(0, "客户端回传：首次连接上remoteWeb");
                dispatchAllSticky();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the proxy gone, later send calls log and return and sendSticky queues again;
            // messages already queued are discarded here.
            mIHmRemoteServer = null;
            mStickyCachePool.clear();
        }


        public boolean isConnected(){
            return mIHmRemoteServer != null;
        }

        private void sendToServer(int code, String message) throws RemoteException{
            mIHmRemoteServer.sendMessToServer(code, message);
        }

        private void setupRemoteMessCallBack(IHmRemoteServer remoteServer){
            try {
                // Reads the callback from the builder on each pushed message and drops the message
                // when none is set.
                remoteServer.setListener(new IHmRemoteListener.Stub() {
                    @Override
                    public void sendMessToClient(int code, String message) throws RemoteException {
                        if (holder.remoteMessCallBack == null) return;
                        holder.remoteMessCallBack.onReceive(code, message);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Synchronized with dispatchAllSticky so queuing and flushing cannot interleave on the
         * map.
         */
        private synchronized void addSticky(int code, String message){
            List<String> msgArray = mStickyCachePool.get(code);
            if (msgArray==null){
                msgArray = new ArrayList<>();
                mStickyCachePool.put(code, msgArray);
            }
            msgArray.add(message);
        }

        /**
         * Each message is removed only after it is sent, and each code entry only after its list
         * empties. A RemoteException midway therefore leaves the unsent remainder queued and
         * propagates to onServiceConnected.
         */
        private synchronized void dispatchAllSticky() throws RemoteException {
            if (mStickyCachePool.size()==0) return;
            Iterator<Map.Entry<Integer, List<String>>> iterator = mStickyCachePool.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer, List<String>> next = iterator.next();
                int code = next.getKey();
                List<String> stickyList = next.getValue();
                // addSticky never stores a null list, but a null entry is removed and skipped
                // anyway.
                if (stickyList == null) {
                    iterator.remove();
                    continue;
                }
                Iterator<String> stickyListIterater = stickyList.iterator();
                while (stickyListIterater.hasNext()){
                    String s = stickyListIterater.next();
                    sendToServer(code, s);
                    stickyListIterater.remove();
                }
                iterator.remove();
            }
        }
    }



    /**
     * Receives messages pushed by the service, with the code the sender chose.
     */
    public interface IRemoteMessCallBack{
        void onReceive(int code, String message);
    }

}
