// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): where a receiver's own events go (the video view).
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
