// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a receiver that wants the play position about once a second.
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}
