// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). Call statistics.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCRemoteStatistics {
        public String userId;
        public int finalLoss;
        public int audioTotalBlockTime;
        public int videoTotalBlockTime;
    }
}
