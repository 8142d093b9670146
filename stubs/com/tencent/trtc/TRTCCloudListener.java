// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). The engine's events, all empty.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public interface TRTCSnapshotListener {
        void onSnapshotComplete(Bitmap bitmap);
    }

    public void onEnterRoom(long result) { }

    public void onExitRoom(int reason) { }

    public void onError(int errCode, String errMsg, Bundle extraInfo) { }

    public void onRemoteUserEnterRoom(String userId) { }

    public void onRemoteUserLeaveRoom(String userId, int reason) { }

    public void onUserVideoAvailable(String userId, boolean available) { }

    public void onUserAudioAvailable(String userId, boolean available) { }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) { }

    public void onFirstAudioFrame(String userId) { }

    public void onSendFirstLocalVideoFrame(int streamType) { }

    public void onSendFirstLocalAudioFrame() { }

    public void onConnectionLost() { }

    public void onTryToReconnect() { }

    public void onConnectionRecovery() { }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) { }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) { }

    public void onStatistics(TRTCStatistics statistics) { }

    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult result, int finishedCount, int totalCount) { }
}
