// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): read-only player state for receivers.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {
    int getState();
    int getCurrentPosition();
    int getDuration();
    int getBufferPercentage();
    boolean isBuffering();
}
