// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): player errors (int_arg1/int_arg2 = what/extra).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    int ERROR_EVENT_COMMON = -88011;

    void onErrorEvent(int eventCode, Bundle bundle);
}
