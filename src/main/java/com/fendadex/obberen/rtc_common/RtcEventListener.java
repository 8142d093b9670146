/*
 * Lists the callbacks a wrapper sends to the class screen, using only ints, booleans,
 * SurfaceViews, maps and the engine-independent stats models, so no engine type reaches the
 * screen.
 */
package com.fendadex.obberen.rtc_common;

import android.view.SurfaceView;

import com.fendadex.obberen.rtc_common.model.RemoteAudioStats;
import com.fendadex.obberen.rtc_common.model.RemoteVideoStats;
import com.fendadex.obberen.rtc_common.model.RtcStats;

import java.util.Map;

/**
 * What an RTC engine wrapper reports to the class screen. Uids are the RTC user ids.
 */
public interface RtcEventListener {

    void onReset();

    void onJoinStart();

    void onJoinChannelSuccess();

    void onEnterRoomDone();

    void onError();

    void onEngineEvent(int code);

    void onMainVideoAdded(int uid, SurfaceView surface);

    /**
     * muted says whether that small video's user is to be shown muted.
     */
    void onSmallVideoAdded(int uid, boolean muted, SurfaceView surface);

    void onRemoteViewCreated(int uid, SurfaceView surface);

    void onMutedRemoteViewCreated(int uid, boolean muted, SurfaceView surface);

    void onFirstLocalAudioFrame(int uid);

    /**
     * Unlike the neighbouring first-frame callbacks, this one receives an elapsed value rather
     * than a uid.
     */
    void onFirstLocalVideoFrame(int elapsed);

    void onFirstRemoteAudioFrame(int uid);

    void onFirstRemoteVideoFrame(int uid);

    void onFirstAudioFrame(int uid);

    void onFirstAudioFrameLocal(int uid);

    void onFirstVideoFrame(int uid);

    void onFirstVideoFrameLocal(int uid);

    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onUserMuteStateChanged(int uid, boolean muted);

    void onUserStateChanged(int uid, int state, int reason, int elapsed);

    void onUserOffline(int uid);

    void onUserRemoved(int uid);

    /**
     * One quality value per uid, where EngineEventListener.onNetworkQuality receives separate
     * uplink and downlink values.
     */
    void onNetworkQuality(int uid, int quality);

    /** Volume per uid (0 = this user) and the total. */
    void onAudioVolumeIndication(Map<Integer, Integer> speakers, int totalVolume);

    /**
     * Here this user's volume comes as its own argument, unlike onAudioVolumeIndication, where it
     * is the entry under key 0.
     */
    void onVolumeChanged(Map<Integer, Integer> volumes, int localVolume);

    void onRemoteAudioStats(RemoteAudioStats stats);

    void onRemoteVideoStats(RemoteVideoStats stats);

    void onRtcStats(RtcStats stats);

    void onSnapshotTaken();

    void onSnapshotSaved();
}
