// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). A video view wrapping the SurfaceView it renders into.
package com.tencent.rtmp.ui;

import android.view.SurfaceView;

public class TXCloudVideoView {

    private final SurfaceView surfaceView;

    public TXCloudVideoView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
