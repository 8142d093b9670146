// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): base of the covers: the group, the player state and the requests
// (pause, resume, seek ...) it sends to the video view as receiver events.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseReceiver implements IReceiver {
    public static final int EVENT_CODE_REQUEST_PAUSE = -66001;
    public static final int EVENT_CODE_REQUEST_RESUME = -66003;
    public static final int EVENT_CODE_REQUEST_SEEK = -66005;
    public static final int EVENT_CODE_REQUEST_STOP = -66007;
    public static final int EVENT_CODE_REQUEST_RETRY = -66011;
    public static final int EVENT_CODE_REQUEST_REPLAY = -66013;
    public static final int EVENT_CODE_REQUEST_PLAY_DATA_SOURCE = -66014;

    private final Context context;
    private IReceiverGroup group;
    private PlayerStateGetter stateGetter;
    private OnReceiverEventListener receiverEventListener;
    private String key;

    public BaseReceiver(Context context) { this.context = context; }

    public Context getContext() { return context; }
    @Override public void bindGroup(IReceiverGroup group) { this.group = group; }
    @Override public void bindStateGetter(PlayerStateGetter stateGetter) { this.stateGetter = stateGetter; }
    @Override public void bindReceiverEventListener(OnReceiverEventListener l) { this.receiverEventListener = l; }
    public PlayerStateGetter getPlayerStateGetter() { return stateGetter; }
    public GroupValue getGroupValue() { return group != null ? group.getGroupValue() : new GroupValue(); }
    @Override public void setKey(String key) { this.key = key; }
    @Override public String getKey() { return key; }
    public Object getTag() { return key != null ? key : getClass().getSimpleName(); }

    @Override public void onReceiverBind() { }
    @Override public void onReceiverUnBind() { }
    @Override public void onErrorEvent(int eventCode, Bundle bundle) { }
    @Override public void onReceiverEvent(int eventCode, Bundle bundle) { }
    @Override public Bundle onPrivateEvent(int eventCode, Bundle bundle) { return null; }

    /** Sends an event to the other receivers of the group and to the video view. */
    public void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (group != null) {
            group.forEach(r -> { if (r != BaseReceiver.this) r.onReceiverEvent(eventCode, bundle); });
        }
        if (receiverEventListener != null) receiverEventListener.onReceiverEvent(eventCode, bundle);
    }

    /** Sends an event to one receiver of the group, by key, and returns its answer. */
    public Bundle notifyReceiverPrivateEvent(String key, int eventCode, Bundle bundle) {
        IReceiver r = group != null && key != null ? group.getReceiver(key) : null;
        return r != null ? r.onPrivateEvent(eventCode, bundle) : null;
    }

    public void requestPause(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_PAUSE, bundle); }
    public void requestResume(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_RESUME, bundle); }
    public void requestSeek(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_SEEK, bundle); }
    public void requestStop(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_STOP, bundle); }
    public void requestRetry(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_RETRY, bundle); }
    public void requestReplay(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_REPLAY, bundle); }
    public void requestPlayDataSource(Bundle bundle) { notifyReceiverEvent(EVENT_CODE_REQUEST_PLAY_DATA_SOURCE, bundle); }
}
