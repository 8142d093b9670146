// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a part (cover) attached to the video view that hears its events.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface IReceiver {
    void bindGroup(IReceiverGroup group);
    void bindStateGetter(PlayerStateGetter stateGetter);
    void bindReceiverEventListener(OnReceiverEventListener listener);
    void onReceiverBind();
    void onReceiverUnBind();
    void onPlayerEvent(int eventCode, Bundle bundle);
    void onErrorEvent(int eventCode, Bundle bundle);
    void onReceiverEvent(int eventCode, Bundle bundle);
    Bundle onPrivateEvent(int eventCode, Bundle bundle);
    void setKey(String key);
    String getKey();
}
