/*
 * Adapts the Tencent TRTC SDK to the BaseRtc contract used elsewhere in the app. The intended
 * order is init, then enterRoom, then release or reset: init obtains the shared TRTCCloud, fills
 * join parameters and encoder settings and creates a local view, and enterRoom completes the
 * parameters, joins and starts local audio and preview. SDK callbacks arrive on the inner
 * listener, which turns string user ids into ints, sorts remote users into the inherited view maps
 * and forwards events to eventListener. While trtc is null, the SDK calls here are skipped.
 */
package com.fendadex.obberen.librtc_txcloud;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.rtc_common.BaseRtc;
import com.fendadex.obberen.rtc_common.LastmileTestListener;
import com.fendadex.obberen.rtc_common.RtcEventListener;
import com.fendadex.obberen.rtc_common.model.RemoteAudioStats;
import com.fendadex.obberen.rtc_common.model.RemoteVideoStats;
import com.fendadex.obberen.rtc_common.model.RtcStats;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 腾讯云rtc实现
 */
public class TxCloudRtc extends BaseRtc {
    /**
     * Set by init and set back to null by release; TRTC calls in this class are skipped while it
     * is null.
     */
    private TRTCCloud trtc;
    /**
     * Passed to startLocalPreview, so the preview opens on the front camera.
     */
    private boolean frontCamera = true;
    boolean audioEnabled = true;
    private TXCloudVideoView localView;
    TXAudioEffectManager audioEffectManager;
    // TRTC SDK app id placeholder
    public static int sdkAppId = 0;
    public static String userSig;
    /**
     * Created in initRtc and completed in enterRoom with room, business info and stream id, so
     * enterRoom needs initRtc to have run first.
     */
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Resolved when the instance is constructed, before the constructor body runs, and used as the
     * context for every SurfaceView created here.
     */
    private Application appContext = super.getApplication();
    private String logDir;
    /**
     * Collects each local TXCloudVideoView that init creates.
     */
    private List<TXCloudVideoView> localViews;
    public TxCloudRtc(String logDir) {
        this.logDir = logDir;
        localViews = new ArrayList<>();
    }

    /**
     * Does nothing unless trtc is set, which is why init assigns trtc before calling this. It also
     * installs TxCloudListener, so SDK callbacks are routed through this instance from this point
     * on. The user id sent to the SDK is the int uid in string form, and remote ids are parsed
     * back to ints later.
     */
    public void initRtc(int roleType) {
        if (trtc != null) {
            TRTCCloud.setLogDirPath(this.logDir);
            TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
            this.trtcParams = trtcParams;
            trtcParams.sdkAppId = sdkAppId;
            trtcParams.userId = "" + uid;
            trtcParams.role = roleType;
            trtcParams.userSig = userSig;

            TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
            // Initial encoder settings: resolution 56, 15 fps and bitrate 250. setVideoQuality(1)
            // later replaces these.
            trtcVideoEncParam.videoResolution = 56;
            trtcVideoEncParam.videoFps = 15;
            trtcVideoEncParam.videoBitrate = 250;
            trtcVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
            trtc.setVideoEncoderParam(trtcVideoEncParam);
            trtc.setListener(new TxCloudListener());
        }
    }

    /**
     * Sorts a remote user into one of three buckets. The primary uid gets a registered, unmuted
     * view. A uid already present in remoteStreamViews gets a view with video and audio muted. Any
     * other uid goes to remoteUsers and its rendering is stopped at once. On leave, only rendering
     * and the remoteVideoViews entry are dropped.
     */
    private void updateRemoteView(int userId, boolean started) {
        if (trtc != null) {
            if (started) {
                TXCloudVideoView remoteView = new TXCloudVideoView(new SurfaceView(appContext));
                trtc.startRemoteView(userId + "", remoteView);
                // The mainUid check runs before the remoteStreamViews lookup, so a uid that is the
                // main uid and also has a stream entry gets the unmuted path.
                if (mainUid == userId) {
                    remoteVideoViews.put(userId, remoteView.getSurfaceView());
                    trtc.muteRemoteVideoStream(userId + "", false);
                    trtc.muteRemoteAudio(userId + "", false);
                    if (eventListener != null) {
                        eventListener.onRemoteViewCreated(userId, remoteView.getSurfaceView());
                    }
                } else if (remoteStreamViews.containsKey(userId)) {
                    remoteStreamViews.put(userId, remoteView.getSurfaceView());
                    trtc.muteRemoteVideoStream(userId + "", true);
                    trtc.muteRemoteAudio(userId + "", true);
                    if (eventListener != null) {
                        eventListener.onMutedRemoteViewCreated(userId, true, remoteView.getSurfaceView());
                    }
                } else {
                    // The view was started a line earlier only to be stopped, so remoteUsers keeps
                    // a SurfaceView that is not rendering.
                    remoteUsers.put(userId, remoteView.getSurfaceView());
                    trtc.stopRemoteView(userId + "");
                    remoteVideoViews.remove(userId);
                }


            } else {
                trtc.stopRemoteView(userId + "");
                remoteVideoViews.remove(userId);
            }
        }
    }

    private class TxCloudListener extends TRTCCloudListener {

        @Override
        @LogTag(tag = "txcloud ")
        public void onUserVideoAvailable(String userId, boolean available) {
            super.onUserVideoAvailable(userId, available);
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            super.onFirstVideoFrame(userId, streamType, width, height);
            if (!TextUtils.isEmpty(userId)) {
                if (eventListener != null) {
                    // Ids from the SDK are expected to be numeric; a non-numeric id makes
                    // Integer.parseInt throw inside the callback. An empty id denotes the local
                    // stream and is reported as local with 0.
                    eventListener.onFirstVideoFrame(Integer.parseInt(userId));
                }
            } else {
                if (eventListener != null) {
                    eventListener.onFirstVideoFrameLocal(0);
                }
            }
        }



        @Override
        @LogTag(tag = "txcloud ")
        public void onFirstAudioFrame(String s) {
            super.onFirstAudioFrame(s);
            if (!TextUtils.isEmpty(s)) {
                if (eventListener != null) {
                    // The same empty-id rule applies as for video frames: a non-empty id is parsed
                    // as a remote uid, and an empty one goes to the local callback.
                    eventListener.onFirstAudioFrame(Integer.parseInt(s));
                }
            } else {
                if (eventListener != null) {
                    eventListener.onFirstAudioFrameLocal(0);
                }
            }
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onSendFirstLocalVideoFrame(int i) {
            super.onSendFirstLocalVideoFrame(i);
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onSendFirstLocalAudioFrame() {
            super.onSendFirstLocalAudioFrame();
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onEnterRoom(long l) {
            super.onEnterRoom(l);
            if (eventListener != null) {
                // Fired once the SDK reports the join as finished; enterRoom only starts it.
                eventListener.onEnterRoomDone();
            }
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onExitRoom(int i) {
            super.onExitRoom(i);
        }

        @Override
        @LogTag(tag = "txcloud ")

        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            // Views are set up before listeners hear of the new user, so onUserStateChanged sees
            // the maps already updated.
            updateRemoteView(Integer.parseInt(userId), true);
            if (eventListener != null) {
                eventListener.onUserStateChanged(Integer.parseInt(userId), 1, 0, 0);
            }
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            updateRemoteView(Integer.parseInt(userId), false);
            if (eventListener != null) {
                // Reports state 0 and then removal, after updateRemoteView has already stopped
                // rendering and dropped the remoteVideoViews entry.
                eventListener.onUserStateChanged(Integer.parseInt(userId), 0, 0, 0);
                eventListener.onUserRemoved(Integer.parseInt(userId));
            }

        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            super.onError(errCode, errMsg, extraInfo);
        }

        @Override
        @LogTag(tag = "txcloud ")

        public void onConnectionLost() {
            super.onConnectionLost();
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onTryToReconnect() {
            super.onTryToReconnect();
        }

        @Override
        @LogTag(tag = "txcloud ")
        public void onConnectionRecovery() {
            super.onConnectionRecovery();
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> trtcVolumeInfos, int i) {
            super.onUserVoiceVolume(trtcVolumeInfos, i);
            // Rebuilt on each callback, so the map holds only users present in this report.
            // localVolume stays 0 when no local entry appears.
            Map<Integer, Integer> volumeMap = new HashMap<>();
            int localVolume = 0;
            for (TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo : trtcVolumeInfos) {
                // The SDK volume is rescaled by volume / 100 * 225 and truncated; for example 40
                // becomes 40 / 100 * 225 = 90, and 100 becomes 225.
                int volume = (int) (Double.parseDouble(String.valueOf(trtcVolumeInfo.volume)) / 100 * 225);
                // An entry with an empty id is the local user and sets localVolume. Other entries
                // go into the map, and one carrying the local userId also sets localVolume.
                if (trtcVolumeInfo.userId.isEmpty()) {
                    localVolume = volume;
                } else {
                    volumeMap.put(Integer.parseInt(trtcVolumeInfo.userId), volume);
                    if (Integer.parseInt(trtcVolumeInfo.userId) == uid) {
                        localVolume = volume;
                    }

                }
            }
            if (eventListener != null) {
                eventListener.onVolumeChanged(volumeMap, localVolume);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            super.onNetworkQuality(trtcQuality, arrayList);
            // 3 is kept for any quality value not listed below. Excellent or good map to 1, and
            // poor, bad or very bad map to 2.
            int quality = 3;
            switch (trtcQuality.quality) {
                case TRTCCloudDef.TRTC_QUALITY_EXCELLENT:
                case TRTCCloudDef.TRTC_QUALITY_GOOD:
                    quality = 1;
                    break;
                case TRTCCloudDef.TRTC_QUALITY_POOR:
                case TRTCCloudDef.TRTC_QUALITY_BAD:
                case TRTCCloudDef.TRTC_QUALITY_VBAD:
                    quality = 2;
                    break;
                default:
                    break;
            }

            if (eventListener != null) {
                // Only the local quality is passed on, keyed by the local uid.
                eventListener.onNetworkQuality(uid, quality);
            }


        }

        @Override
        public void onStatistics(TRTCStatistics trtcStatistics) {
            super.onStatistics(trtcStatistics);
            if (trtcStatistics.remoteArray != null && trtcStatistics.remoteArray.size() > 0) {
                // Only the first remote entry is converted, so with several remote users each
                // callback reports stats for one of them.
                TRTCStatistics.TRTCRemoteStatistics remoteStatistics = trtcStatistics.remoteArray.get(0);


                if (eventListener != null) {
                    final RemoteAudioStats as = new RemoteAudioStats();
                    as.setUserId(Integer.parseInt(remoteStatistics.userId));
                    as.setAudioBlockTime(remoteStatistics.audioTotalBlockTime);
                    eventListener.onRemoteAudioStats(as);
                }
                if (eventListener != null) {
                    final RemoteVideoStats vs = new RemoteVideoStats();
                    vs.setUserId(Integer.parseInt(remoteStatistics.userId));
                    vs.setVideoBlockTime(remoteStatistics.videoTotalBlockTime);
                    vs.setPacketLoss(remoteStatistics.finalLoss);
                    eventListener.onRemoteVideoStats(vs);
                }
            }
            if (eventListener != null) {
                final RtcStats rs = new RtcStats();
                rs.setCpuAppUsage(trtcStatistics.appCpu);
                rs.setCpuTotalUsage(trtcStatistics.systemCpu);
                // The SDK round-trip time is reported as the lastmile delay.
                rs.setLastmileDelay(trtcStatistics.rtt);
                eventListener.onRtcStats(rs);
            }
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int finishedCount, int totalCount) {
            super.onSpeedTest(trtcSpeedTestResult, finishedCount, totalCount);
            // Only the first result stops the test and calls onFinish. Later callbacks are ignored
            // while lastmileTestDone stays true.
            if (!lastmileTestDone) {
                lastmileTestDone = true;
                if (trtc != null) {
                    trtc.stopSpeedTest();
                }
                if (lastmileTestListener != null) {
                    lastmileTestListener.onFinish();
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100. onSnapshotSaved fires only after flush and close
     * succeed. On IOException the stack trace is printed, no callback is made, and the finally
     * block still closes the stream.
     */
    private void saveBitmap(String localPath,
                            Bitmap bitmap) {
        File tmp = new File(localPath);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tmp));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            if (eventListener != null) {
                eventListener.onSnapshotSaved();
            }
        } catch (IOException e)

        {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Returns the first entry of localVideoViews, which init fills under uid, or null when init
     * has not run or reset has cleared the map.
     */
    @Override
    public SurfaceView getLocalSurfaceView() {
        if (localVideoViews != null && localVideoViews.size() > 0) {
            return localVideoViews.entrySet().iterator().next().getValue();
        }
        return null;
    }

    @Override
    public void init(int role) {
        // Must come before initRtc, which does nothing while trtc is null. The same shared
        // instance is destroyed by release.
        trtc = TRTCCloud.sharedInstance(appContext);
        // Role 2 maps to audience, and any other value maps to anchor.
        initRtc(role == 2 ? TRTCCloudDef.TRTCRoleAudience : TRTCCloudDef.TRTCRoleAnchor);
        localView = new TXCloudVideoView(new SurfaceView(appContext));
        SurfaceView localSurfaceView = localView.getSurfaceView();
        // Keyed by the local uid as it stands at init time.
        localVideoViews.put(uid, localSurfaceView);
        localViews.add(localView);
        if (trtc != null) {
            audioEffectManager = trtc.getAudioEffectManager();
        }

    }

    /**
     * Requires init first, because trtcParams is only created there. For example, courseId "42"
     * gives businessInfo "{strGroupId:42}", and uid 7 gives a streamId starting
     * "stream_7_42_single_" followed by the current time string.
     */
    @Override
    public void enterRoom(String courseId) {
        if (eventListener != null) {
            eventListener.onJoinStart();
        }
        // 指定房间id
        trtcParams.businessInfo = "{strGroupId:" + courseId + "}";
        trtcParams.roomId = -1;
        String datetime = DateUtils.getNowString();
        String streamId = "stream_" + uid + "_" + courseId + "_single_" + datetime;
        trtcParams.streamId = streamId;
        if (trtc != null) {
            trtc.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
            // Asks the SDK for volume reports every 300 ms, which drive onUserVoiceVolume. release
            // turns this off with 0.
            trtc.enableAudioVolumeEvaluation(300);
            trtc.startLocalAudio();
            trtc.startLocalPreview(frontCamera, localView);
        }

    }


    @Override
    public void release() {
        if (trtc != null) {
            // Stops volume reports, speed test, audio and preview before leaving the room. The
            // listener is then detached so no callbacks reach this object, and trtc is nulled
            // before the shared instance is destroyed. After this, calls become no-ops until init
            // runs again.
            trtc.enableAudioVolumeEvaluation(0);
            trtc.stopSpeedTest();
            trtc.stopLocalAudio();
            trtc.stopLocalPreview();
            trtc.exitRoom();
            if (trtc != null) {
                trtc.setListener(null);
            }
            trtc = null;
            TRTCCloud.destroySharedInstance();
        }

    }


    @Override
    public void resumeScreenCapture() {
        if (trtc != null) {
            trtc.resumeScreenCapture();
        }
    }

    @Override
    public void showRemoteView(boolean isAudio, int uid) {
        if (trtc != null) {
            // Unlike updateRemoteView, this always registers the view as a primary remote view.
            // isAudio is passed straight through as the mute flag, so true mutes that user's
            // audio.
            TXCloudVideoView remoteView = new TXCloudVideoView(new SurfaceView(appContext));
            trtc.startRemoteView(uid + "", remoteView);
            trtc.muteRemoteAudio(uid + "", isAudio);
            remoteVideoViews.put(uid, remoteView.getSurfaceView());
            if (eventListener != null) {
                eventListener.onRemoteViewCreated(uid, remoteView.getSurfaceView());
            }
        }
    }

    @Override
    public int muteRemoteAudio(int uid, boolean mute) {
        if (trtc != null) {
            trtc.muteRemoteAudio(uid + "", mute);
        }
        return 0;
    }

    @Override
    public int muteRemoteVideo(int uid, boolean mute) {
        if (trtc != null) {
            trtc.muteRemoteVideoStream(uid + "", mute);
        }
        return 0;
    }

    @Override
    @LogTag(tag = "txcloud ")
    public void setVideoQuality(int actualquality) {
        if (actualquality == 1) {
            if (trtc != null) {
                TRTCCloudDef.TRTCVideoEncParam trtcVideoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
                trtcVideoEncParam.videoResolution = 52;
                trtcVideoEncParam.videoFps = 15;
                trtcVideoEncParam.videoBitrate = 150;
                trtcVideoEncParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
                trtc.setVideoEncoderParam(trtcVideoEncParam);
            }
        }
    }

    @Override
    public void snapshot(String localPath) {
        if (trtc != null) {
            // The bitmap arrives in the SDK callback and is then written to localPath; nothing
            // happens when trtc is null.
            trtc.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, bitmap -> {
                saveBitmap(localPath, bitmap);

            });
        }
    }

    @Override
    public void speedTest(LastmileTestListener lastmileTestListener) {
        // The listener is stored even when no test can run, and in that case onFinish is called at
        // once.
        this.lastmileTestListener = lastmileTestListener;
        if (trtc != null) {
            // Cleared before starting, so onSpeedTest treats the next result as the first one.
            lastmileTestDone = false;
            trtc.startSpeedTest(sdkAppId, uid + "", userSig);
        } else {
            if (lastmileTestListener != null) {
                lastmileTestListener.onFinish();
            }
        }

    }



    @Override
    public void reset() {
        // Clears all view maps and drops eventListener and the audio effect manager before
        // release, so callbacks after reset reach no listener.
        localVideoViews.clear();
        remoteVideoViews.clear();
        remoteStreamViews.clear();
        remoteUsers.clear();
        eventListener = null;
        audioEffectManager = null;
        release();
    }


}
