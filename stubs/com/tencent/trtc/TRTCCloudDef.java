// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). Constants and parameter types.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTCRoleAnchor = 20;
    public static final int TRTCRoleAudience = 21;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_QUALITY_UNKNOWN = 0;
    public static final int TRTC_QUALITY_EXCELLENT = 1;
    public static final int TRTC_QUALITY_GOOD = 2;
    public static final int TRTC_QUALITY_POOR = 3;
    public static final int TRTC_QUALITY_BAD = 4;
    public static final int TRTC_QUALITY_VBAD = 5;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
        public String streamId;
        public String businessInfo;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCSpeedTestResult {
        public int quality;
    }
}
