/*
 * Wraps an Agora RtcEngine that lives on an RtcEngineThread and exposes it through the BaseRtc
 * contract. initRtc starts the thread, registers this object with the thread's event dispatcher
 * and opens a local preview; joinRoomId then joins a channel, and deInitRtc undoes all of it and
 * releases the thread. Engine callbacks arrive through the EngineEventListener methods; most are
 * posted to the UI thread, copied into the shared model types and forwarded to the inherited
 * eventListener, and a few also raise numbered StatusEvent reports. The engine config from
 * getEngineConfig serves as room info: the code keeps the local channel uid in its bitrate field
 * and a role in its frameRate field. The inherited surface maps fill as users join and are cleared
 * on deInitRtc.
 */
package com.fendadex.obberen.rtc;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.obberen.rtc.agora.core.engine.EngineEventListener;
import com.fendadex.obberen.rtc.engine.RtcEngineThread;
import com.fendadex.obberen.rtc.engine.RtcEventDispatcher;
import com.fendadex.obberen.rtc.engine.VideoDimensionPresets;
import com.fendadex.obberen.rtc.engine.VideoEncoderSettings;
import com.fendadex.obberen.rtc_common.BaseRtc;
import com.fendadex.obberen.rtc_common.LastmileTestListener;
import com.fendadex.obberen.rtc_common.RtcEventListener;
import com.fendadex.obberen.rtc_common.RtcPreviewController;
import com.fendadex.obberen.rtc_common.model.RemoteAudioStats;
import com.fendadex.obberen.rtc_common.model.RemoteVideoStats;
import com.fendadex.obberen.rtc_common.model.RtcStats;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.ISnapshotCallback;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 声网直播
 */
public class AgoraRtc extends BaseRtc implements EngineEventListener {

  /**
   * Handed to the RtcEngineThread constructor in startEngineThread, not to the join call, which
   * uses the room name passed to joinRoomId.
   */
  private String channelName;
  /**
   * Null before startEngineThread and after releaseEngineThread. All access goes through the
   * synchronized getter, start and release methods.
   */
  private RtcEngineThread engineThread;
  /**
   * One-shot flags checked and set on the UI thread. Nothing here clears them, so the 203 and 204
   * reports fire at most once per instance.
   */
  boolean firstRemoteVideoDecoded = false, firstRemoteAudioFrameReceived = false;
  public static String EMPTY = "";
  /**
   * Captured during construction, before the constructor body runs. Used for preferences and for
   * creating renderer views.
   */
  Application application = this.getApplication();
  /**
   * Filled in initRtc only when the engine exists, and set back to null in deInitRtc.
   */
  IAudioEffectManager audioEffectManager;

  /**
   * Only stores the channel name. No engine or thread work happens until initRtc.
   */
  public AgoraRtc(String channelName) {
    this.channelName = channelName;
  }

  @Override
  public SurfaceView getFirstRemoteView() {
    // Returns the surface of the first entry in localVideoViews, or null when the map is null or empty.
    if (localVideoViews != null) {
      if (localVideoViews.size() > 0) {
        return localVideoViews.entrySet().iterator().next().getValue();
      }
    }
    return null;
  }

  /**
   * Picks an encoder dimension preset from the stored preference index (default 3) and hands it,
   * with the caller's integer, to configEngine on the engine thread.
   */
  private void applyVideoProfile(int uid) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(application);
    int profileIndex = pref.getInt("pref_profile_index", 3);

    VideoEncoderConfiguration.VideoDimensions[] dms = VideoDimensionPresets.presets;
    // An index past the last preset falls back to 3. For example, with 5 presets a stored 7 gives
    // index 3, while a stored 2 gives index 2.
    VideoEncoderConfiguration.VideoDimensions dm = dms[profileIndex <= (dms.length - 1) ? profileIndex : 3];

    requireEngineThread().configEngine(uid, dm);
  }

  /**
   * Leaves the channel named by the room info label. It stops the local preview only when the
   * current role is broadcaster, and does nothing when there is no engine thread or room info.
   */
  private void unpublishLocalStream() {
    if (requireEngineThread() == null || getRoomInfo() == null) {
      return;
    }
    requireEngineThread().leaveChannel(getRoomInfo().label);
    if (isCurrentUserBroadcaster()) {
      requireEngineThread().preview(false, null, localUid);
    }
  }

  /**
   * Posted to the UI thread because it creates a SurfaceView. The uid is sorted three ways: the
   * local uid from room info, the main uid, or any other remote user.
   */
  private void setupRemoteVideoView(final int uid) {
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getRoomInfo() == null) {
          return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(application);
        // A uid equal to the stored local uid is bound as local video and not recorded in any map.
        if (getRoomInfo().bitrate == uid) {
          getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        } else {
          getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));

          // The main user is the only remote uid that is unmuted on join and reported as the main
          // video.
          if (mainUid == uid) {
            remoteVideoViews.put(uid, surface);
            getRtcEngine().muteRemoteAudioStream(uid, false);
            getRtcEngine().muteRemoteVideoStream(uid, false);
            if(eventListener!=null){
              eventListener.onMainVideoAdded(uid, surface);
            }


          } else {
            // A uid already known as small gets a fresh surface, stays muted and is reported. Any
            // other uid is parked in remoteUsers, removed from the main and small maps, and
            // is not reported.
            if (remoteStreamViews.containsKey(uid)) {
              remoteStreamViews.put(uid, surface);
              getRtcEngine().muteRemoteAudioStream(uid, true);
              getRtcEngine().muteRemoteVideoStream(uid, true);
              if(eventListener!=null) {
                eventListener.onSmallVideoAdded(uid, true, surface);
              }
            } else {
              remoteUsers.put(uid, surface);
              remoteStreamViews.remove(uid);
              remoteVideoViews.remove(uid);
              getRtcEngine().muteRemoteAudioStream(uid, true);
              getRtcEngine().muteRemoteVideoStream(uid, true);
            }
          }
        }
      }
    });
  }

  /**
   * Stops any running preview test, applies the video profile, binds a new surface to localUid and
   * keys it under localUid in localVideoViews before starting the preview. onJoinChannelSuccess
   * later moves an entry found under uid 0 to the assigned uid.
   */
  private void startLocalPreview(int roomType) {
    stopPreviousTest();
    applyVideoProfile(roomType);

    SurfaceView localSurface = RtcEngine.CreateRendererView(application);
    getRtcEngine().setupLocalVideo(new VideoCanvas(localSurface, VideoCanvas.RENDER_MODE_HIDDEN, localUid));
    localVideoViews.put(localUid, localSurface);
    requireEngineThread().preview(true, localSurface, localUid);
  }

  /**
   * Reads the field once into a local, so the check and the stop call act on the same object.
   */
  private void stopPreviousTest(){
    RtcPreviewController controller=previewController;
    if (controller != null) {
      controller.stop();
    }
  }

  /**
   * Reads the role from the room info frameRate field. It is false when there is no room info.
   */
  private boolean isCurrentUserBroadcaster() {
    if (getRoomInfo() == null) {
      return false;
    }
    return isBroadcastRole(getRoomInfo().frameRate);
  }

  /**
   * Only role 1 counts as broadcaster.
   */
  private boolean isBroadcastRole(int role) {
    return role == 1;
  }

  @Override
  public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

  }

  /**
   * Saves localUid to preferences synchronously with commit, then starts the engine and preview.
   */
  @LogTag(tag = "agora ")
  @Override
  public void initRtc(int roleType) {
    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(application).edit();
    edit.putInt("pOCXx_uid", localUid);
    edit.commit();

    // Must come before getSessionManager().addListener and startLocalPreview. getSessionManager
    // and getRtcEngine return null until the engine thread exists.
    startEngineThread();
    getSessionManager().addListener(this);
    // Role 2 stays 2 and any other role becomes 1. For example, roleType 0 or 3 gives 1.
    startLocalPreview(roleType == 2 ? 2 : 1);

    // When the engine is still null, the parameter string, the effect manager lookup and the pad
    // audio profile are all skipped.
    if(getRtcEngine() !=null){
      getRtcEngine().setParameters("{\"che.video.videoEduSpecialSet\":0}");
        audioEffectManager =  getRtcEngine().getAudioEffectManager();
        // Only pad devices get audio profile 2 with scenario 3.
        if (DeviceUtils2.isPad()) {

      getRtcEngine().setAudioProfile(2, 3);
      LogFacade.info("rtcEngine", "配置优化设备声音, rtcEngine().setAudioProfile(2, 3)");

        }
    }

  }

  /**
   * Stores the room name in channel and takes rtcUid from the room info bitrate when present. It
   * resets the listener before joining, then joins with that uid and starts volume reports every
   * 300 ms with smoothing 3.
   */
  @LogTag(tag = "agora ")
  @Override
  public void joinRoomId(String roomName) {
    channel = roomName;
    if (getRoomInfo() != null) {
      rtcUid = getRoomInfo().bitrate;

    }

    notifyListenerReset();

    if(requireEngineThread() !=null){
      // Without room info the join falls back to the rtcUid kept from an earlier call.
      requireEngineThread().joinChannel(roomName, getRoomInfo() == null ? rtcUid : getRoomInfo().bitrate);

    }
    if (getRtcEngine() != null) {
      getRtcEngine().enableAudioVolumeIndication(300, 3,true);
    }
  }

  /**
   * Copying the listener to a local keeps the null check and the call on the same object.
   */
  private void notifyListenerReset() {
    RtcEventListener listener = eventListener;
    if (listener != null) {
      listener.onReset();
    }
  }

  /**
   * Turns local capture back on. doExitPage is the counterpart that turns it off.
   */
  @Override
  public void onResume() {
    RtcEngine engine = getRtcEngine();
    if (engine != null) {
      engine.enableLocalVideo(true);
      LogFacade.info("agora ", "onResume()->enableLocalVideo(true)");
    }
  }

  /**
   * Runs only when a listener is set. It binds a fresh surface as the teacher's remote video,
   * records it in remoteVideoViews and reports it as the main video, then applies the requested
   * audio mute and always unmutes video.
   */
  @LogTag(tag = "course")
  @Override
  public void reBuildTeachVideo(boolean audioMuted, int teacherId) {
    RtcEventListener listener = eventListener;
    if (listener != null) {
      LogFacade.info("course", "setupRemoteVideo: teacherId="+teacherId+ " mode="+1);
      SurfaceView surface = RtcEngine.CreateRendererView(application);
      getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, teacherId));
      remoteVideoViews.put(teacherId, surface);
      listener.onMainVideoAdded(teacherId, surface);
      LogFacade.info("course", "显示声音: teacherId="+teacherId+ " muted="+audioMuted);
      getRtcEngine().muteRemoteAudioStream(teacherId,audioMuted);
      LogFacade.info("course", "显示视频: teacherId="+teacherId+ " muted="+false);
      getRtcEngine().muteRemoteVideoStream(teacherId,false);
    }
  }

  /**
   * Returns the engine's result code, or -1 when there is no engine.
   */
  @LogTag(tag = "agora ")
  @Override
  public int rtcMuteRemoteAudioStream(int uid, boolean muted) {
    if (getRtcEngine() != null) {
      return getRtcEngine().muteRemoteAudioStream(uid, muted);
    }
    return -1;
  }

  /**
   * Returns the engine's result code, or -1 when there is no engine.
   */
  @LogTag(tag = "agora ")
  @Override
  public int rtcMuteRemoteVideoStream(int uid, boolean muted) {
    if (getRtcEngine() != null) {
      return getRtcEngine().muteRemoteVideoStream(uid, muted);
    }
    return -1;
  }

  /**
   * Only mode 1 has an effect: it reconfigures with preset index 1. Every other mode is ignored.
   */
  @Override
  public void setVideoQualityMode(int mode) {
    if (mode == 1) {
      VideoEncoderConfiguration.VideoDimensions dm = VideoDimensionPresets.presets[1];
      requireEngineThread().configEngine(1, dm);
    }
  }

  /**
   * Snapshots uid 0 in the current channel. The callback logs the path and error code and notifies
   * the listener whatever the error code is.
   */
  @Override
  public void takeSnapshot2(String fileName) {
    if (getRtcEngine() != null) {
      getRtcEngine().takeSnapshot(channel, 0, fileName, new ISnapshotCallback() {
        @Override
        public void onSnapshotTaken(String filePath, int errorCode) {

          LogFacade.infoNative(" snapshot local filePath " + filePath + " errorCode " + errorCode);

          RtcEventListener listener = eventListener;
          if(listener!=null){
            listener.onSnapshotTaken();
          }

        }

      });
    }
  }

  /**
   * Null before startEngineThread and after releaseEngineThread, so every caller must handle null.
   */
  protected final VideoEncoderSettings getRoomInfo() {
    return getEngineThread() != null ? getEngineThread().getEngineConfig() : null;
  }

  /**
   * exit followed by join blocks the caller until the thread ends. If join is interrupted, the
   * stack trace is printed and the field is still cleared, so a later startEngineThread creates a
   * new thread.
   */
  public synchronized void releaseEngineThread() {
    if (engineThread != null) {
      engineThread.exit();

      try {
        engineThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      engineThread = null;
    }
  }

  protected final RtcEventDispatcher getSessionManager() {
    return getEngineThread() != null ? getEngineThread().getEventDispatcher() : null;
  }

  /**
   * Synchronized with start and release, so a reader never sees a thread that is half assigned.
   */
  public synchronized RtcEngineThread getEngineThread() {
    return engineThread;
  }

  /**
   * Creates the thread only once; a second call is a no-op. waitForReady is awaited before
   * returning, so initRtc continues only after that call returns.
   */
  public synchronized void startEngineThread() {
    if (engineThread == null) {
      engineThread = new RtcEngineThread(getApplication(), channelName);
      engineThread.start();

      engineThread.waitForReady();
    }
  }

  /**
   * 本地音频首帧回调
   */
  @Override
  public void onFirstLocalAudioFramePublished(final int uid) {
    LogFacade.debugNative("AgoraRtc"+"--本地音频首帧回调--"+uid);
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            RtcEventListener listener = eventListener;
            if (listener != null) {
              listener.onFirstLocalAudioFrame(uid);
            }
          }
        });

  }

  /**
   * Forwarded on the callback's own thread, without a UI-thread post.
   */
  @Override
  public void onEngineEvent(final int code) {
    RtcEventListener listener = eventListener;
    if(listener !=null) {
      listener.onEngineEvent(code);
    }
  }

  protected RtcEngine getRtcEngine() {
    return getEngineThread() != null ? getEngineThread().getRtcEngine() : null;
  }

  /**
   * Forwarded directly on the callback thread.
   */
  @Override
  public void onRemoteAudioStateChanged(final int uid, int state, int reason, int elapsed) {
    RtcEventListener listener = eventListener;
    if (listener != null) {
      listener.onRemoteAudioStateChanged(uid, state, reason, elapsed);
    }
  }

  @Override
  public void onUserMuteStateChanged(int uid, boolean muted) {

    RtcEventListener listener = eventListener;
    if (listener != null) {
      listener.onUserMuteStateChanged(uid, muted);
    }
  }

  /**
   * Just returns getEngineThread, so the result can be null. Only some callers check for that.
   */
  protected final RtcEngineThread requireEngineThread() {
    return getEngineThread();
  }

  /**
   * Reports status 206 with the uid and state as strings before posting the change to the UI
   * thread.
   */
  @LogTag(tag = "agora ")
  @Override
  public void onRemoteVideoStateChanged(final int uid, final int state, final int reason, final int elapsed) {
    StatusEvent.report(206,"uid", ""+uid,"state", ""+state);

    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            RtcEventListener listener = eventListener;
            if (listener != null) {
              listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
          }
        });
  }

  @Override
  public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // 1 when both qualities are at most 2, 3 when either is at least 6, otherwise 2
            int quality = 2;

            // Example: tx 1 with rx 2 gives 1; tx 3 with rx 6 gives 3; tx 3 with rx 4 gives 2.
            if (txQuality <= 2 && rxQuality <= 2) {
              quality = 1;
            } else if (txQuality >= 6 || rxQuality >= 6) {
              quality = 3;
            }

            RtcEventListener listener = eventListener;
            if (listener != null) {
              listener.onNetworkQuality(uid, quality);
            }
          }
        });
  }

  /**
   * Only raises status 205. The listener is not told.
   */
  @Override
  public void onLocalVideoStateChanged(int state, int reason) {
    StatusEvent.report(205,"state", ""+state, "reason",""+reason);
  }

  /**
   * On the first remote audio frame it reports 204 with a local timestamp. Every frame event is
   * forwarded with the uid.
   */
  @LogTag(tag = "agora ")
  @Override
  public void onFirstRemoteAudioFrame(final int uid, final int elapsed) {
    LogFacade.debugNative("ignore.onFirstRemoteAudioFrame" + uid + ' ' + elapsed);
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if (!firstRemoteAudioFrameReceived) {
              firstRemoteAudioFrameReceived = true;
              StatusEvent.report(204,"time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

            }
            RtcEventListener listener =eventListener;
            if (listener != null) {
              listener.onFirstRemoteAudioFrame(uid);
            }
          }
        });
  }

  /**
   * Copies the engine stats into the shared model on the callback thread, and only when a listener
   * is set.
   */
  @Override
  public void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
    RtcEventListener listener = eventListener;
    if (listener != null) {
      RemoteVideoStats remoteVideoStats = new RemoteVideoStats();
      remoteVideoStats.setUid(stats.uid);
      remoteVideoStats.setDelay(stats.delay);
      remoteVideoStats.setWidth(stats.width);
      remoteVideoStats.setHeight(stats.height);
      remoteVideoStats.setReceivedBitrate(stats.receivedBitrate);
      remoteVideoStats.setDecoderOutputFrameRate(stats.decoderOutputFrameRate);
      remoteVideoStats.setRendererOutputFrameRate(stats.rendererOutputFrameRate);
      remoteVideoStats.setPacketLossRate(stats.packetLossRate);
      remoteVideoStats.setRxStreamType(stats.rxStreamType);

      remoteVideoStats.setTotalFrozenTime(stats.totalFrozenTime);
      remoteVideoStats.setFrozenRate(stats.frozenRate);
      remoteVideoStats.setTotalActiveTime(stats.totalActiveTime);
      remoteVideoStats.setPublishDuration(stats.publishDuration);

      listener.onRemoteVideoStats(remoteVideoStats);
    }
  }

  @LogTag(tag = "agora ")
  @Override
  public void onUserOffline(final int uid, final int reason) {
    // Masking with 0xFFFFFFFFL logs the uid as unsigned. For example, -1 prints as 4294967295.
    LogFacade.debugNative(
    "ignore.onUserOffline " + (uid & 0xFFFFFFFFL) + ' '
    + reason);

    ThreadUtils.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          RtcEventListener listener = eventListener;
          if(listener !=null) {
            listener.onUserOffline(uid);
          }
        }
      });
  }

  /**
   * Builds a uid-to-volume map on the UI thread. A repeated uid keeps its last volume, and an
   * empty array yields an empty map.
   */
  @Override
  public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
    ThreadUtils.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          Map<Integer, Integer> speakersVolume = new HashMap<>();
          for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            speakersVolume.put(info.uid, info.volume);
          }
          RtcEventListener listener = eventListener;
          if (listener != null) {
          listener.onAudioVolumeIndication(speakersVolume, totalVolume);
          }
        }
      });
  }

  /**
   * Every remote join goes through setupRemoteVideoView, which decides between main, small or
   * parked.
   */
  @LogTag(tag = "agora ")
  @Override
  public void onUserJoined(final int uid, final int elapsed) {
    setupRemoteVideoView(uid);
  }

  /**
   * Reports 207 with the error, channel and rtcUid. The listener's onError receives no code.
   */
  @LogTag(tag = "agora ")
  @Override
  public void onError(final int err) {

    StatusEvent.report(207,"err", ""+err, "channel", channel,"rtcUid", ""+rtcUid);

    RtcEventListener listener =eventListener;
    if (listener != null) {
      listener.onError();
    }
  }

  /**
   * Stores the listener. With an engine it clears lastmileTestDone and starts the test, and
   * onLastmileQuality finishes it. Without an engine it calls onFinish on the UI thread straight
   * away.
   */
  @LogTag(tag = "agora ")
  @Override
  public void checkRtcNetworkTest(final LastmileTestListener listener) {
    lastmileTestListener = listener;
    if (getRtcEngine() != null) {
      lastmileTestDone = false;
      getRtcEngine().enableLastmileTest();
    } else if (lastmileTestListener != null) {
      ThreadUtils.runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              listener.onFinish();
            }
          });
    }
  }

  /**
   * Stops the preview, disables video and local capture and unbinds the local canvas. The static
   * RtcEngine.destroy runs even when no engine was found.
   */
  @LogTag(tag = "agora ")
  @Override
  public void doExitPage() {
    RtcEngine engine = getRtcEngine();
    if (engine != null) {
      engine.stopPreview();
      engine.disableVideo();
      engine.enableLocalVideo(false);
      engine.setupLocalVideo(null);
    }
    RtcEngine.destroy();
  }

  /**
   * Order matters: the engine and session manager are reached through the engine thread, so the
   * test, the volume reports (interval -1), the channel and the listener registration are dealt
   * with before the maps are cleared and the thread is released last.
   */
  @LogTag(tag = "agora ")
  @Override
  public void deInitRtc() {
    if (getRtcEngine() != null) {
      getRtcEngine().disableLastmileTest();
      getRtcEngine().enableAudioVolumeIndication(-1, 3,false);
    }
    unpublishLocalStream();
    if (getSessionManager() != null) {
      getSessionManager().removeListener(this);
    }
    localVideoViews.clear();
    remoteVideoViews.clear();
    remoteStreamViews.clear();
    remoteUsers.clear();

    eventListener = null;
    audioEffectManager = null;
    releaseEngineThread();
  }

  @Override
  public void onLastmileQuality(int quality) {
    // Only the first quality result per test is handled. Later callbacks return at once until
    // checkRtcNetworkTest clears lastmileTestDone.
    if (lastmileTestDone) {
      return;
    }

    lastmileTestDone = true;

    // Stops the test after its first result, so the engine does not keep probing.
    getRtcEngine().disableLastmileTest();

    // Reports 201 with the quality, then calls onFinish on the UI thread.
    StatusEvent.report(201,"quality", ""+quality);
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            LastmileTestListener listener =lastmileTestListener;
            if (listener != null) {
                listener.onFinish();
            }
          }
        });
  }

  /**
   * Probe results are ignored. Only onLastmileQuality ends a test.
   */
  @Override
  public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

  }

  /**
   * Builds the stats model on the UI thread, and only when a listener is set at that moment.
   */
  @Override
  public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

      ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            if(eventListener!=null) {
              RtcStats stats = new RtcStats();
              stats.setCpuAppUsage(rtcStats.cpuAppUsage);
              stats.setCpuTotalUsage(rtcStats.cpuTotalUsage);
              stats.setLastmileDelay(rtcStats.lastmileDelay);
              stats.setMemoryAppUsageInKbytes(rtcStats.memoryAppUsageInKbytes);
              stats.setMemoryAppUsageRatio(rtcStats.memoryAppUsageRatio);
              stats.setMemoryTotalUsageRatio(rtcStats.memoryTotalUsageRatio);
              stats.setRxAudioBytes(rtcStats.rxAudioBytes);
              stats.setRxBytes(rtcStats.rxBytes);
              stats.setRxVideoBytes(rtcStats.rxVideoBytes);
              stats.setTotalDuration(rtcStats.totalDuration);
              stats.setTxAudioBytes(rtcStats.txAudioBytes);
              stats.setTxBytes(rtcStats.txBytes);
              stats.setTxVideoBytes(rtcStats.txVideoBytes);
              stats.setUsers(rtcStats.users);

              eventListener.onRtcStats(stats);
            }
          }
        });


  }

  @Override
  public void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats) {

    RtcEventListener listener = eventListener;
    if(listener !=null){
      // Copies the engine's remote audio stats into the shared model on the callback thread.
      RemoteAudioStats remoteAudioStats=new RemoteAudioStats();
      remoteAudioStats.setUid(stats.uid);
      remoteAudioStats.setQuality(stats.quality);
      remoteAudioStats.setNetworkTransportDelay(stats.networkTransportDelay);
      remoteAudioStats.setJitterBufferDelay(stats.jitterBufferDelay);
      remoteAudioStats.setReceivedBitrate(stats.receivedBitrate);
      remoteAudioStats.setAudioLossRate(stats.audioLossRate);
      remoteAudioStats.setNumChannels(stats.numChannels);
      remoteAudioStats.setReceivedSampleRate(stats.receivedSampleRate);
      remoteAudioStats.setReceivedBitrate(stats.receivedBitrate);
      remoteAudioStats.setTotalFrozenTime(stats.totalFrozenTime);
      remoteAudioStats.setFrozenRate(stats.frozenRate);
      remoteAudioStats.setTotalActiveTime(stats.totalActiveTime);
      remoteAudioStats.setPublishDuration(stats.publishDuration);

      listener.onRemoteAudioStats(remoteAudioStats);
    }
  }


  /**
   * Everything runs on the UI thread: it notifies the listener, logs, reports 202 with a
   * timestamp, then makes the room info uid and the localVideoViews key match the uid the channel
   * assigned.
   */
  @LogTag(tag = "agora ")
  @Override
  public void onJoinChannelSuccess(final String pChannel, final int pUid, final int pElapsed) {
    ThreadUtils.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            RtcEventListener listener = eventListener;
            if (listener != null) {
              listener.onJoinChannelSuccess();
            }

            // Computed only for the log line below.
            boolean audioOutputRouting = isCurrentUserBroadcaster();
            LogFacade.debugNative(
                "ignore.onJoinChannelSuccess "
                    + pChannel + ' '
                    + pUid + ' '
                    + pElapsed + ' '
                    + audioOutputRouting);

            StatusEvent.report(202,"Ftime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

            // A uid already keyed in localVideoViews means the preview was registered before. Only the
            // stored uid is synced, and the surface map is left as it is.
            if (localVideoViews.containsKey(pUid)) {
              RtcEngineThread engineThread = requireEngineThread();
              if (engineThread != null) {
                VideoEncoderSettings roomInfo = engineThread.getEngineConfig();
                // The uid is written only when it differs from the stored one.
                if (roomInfo != null && roomInfo.bitrate != pUid) {
                  roomInfo.bitrate = pUid;
                }
              }

              LogFacade.debugNative("ignore.already added to UI, ignore it " + (pUid & 0xFFFFFFFFL) + ' ' + localVideoViews.get(pUid));
              return;
            }

            // For a uid not yet keyed, the assigned uid is always stored in room info before the
            // surface is re-keyed.
            RtcEngineThread engineThread = requireEngineThread();
            if (engineThread != null) {
              VideoEncoderSettings roomInfo = engineThread.getEngineConfig();
              if (roomInfo != null) {
                roomInfo.bitrate = pUid;
              }
            }

            // re-key the preview created under uid 0 to the uid assigned by the channel
            SurfaceView remoteSurface = localVideoViews.remove(0);
            if (remoteSurface != null) {
              localVideoViews.put(pUid, remoteSurface);
            }
          }
        });
  }


  @Override
  public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

  }

  @LogTag(tag = "agora ")
  @Override
  public void onFirstLocalVideoFrame(final int width, final int height, final int elapsed) {

    LogFacade.debugNative(
    "ignore.onFirstLocalVideoFrame"
    + width + ' '
    + height + ' '
    + elapsed);
    ThreadUtils.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          RtcEventListener listener = eventListener;
          if ( listener!= null) {
            listener.onFirstLocalVideoFrame(elapsed);
          }
        }
      });
  }

  @LogTag(tag = "agora ")
  @Override
  public void onFirstRemoteVideoFrame(final int pUid, final int width, final int height, final int elapsed) {

    LogFacade.debugNative("ignore.onFirstRemoteVideoDecoded"
    + pUid + ' ' + width + ' ' + height + ' ' + elapsed);
    ThreadUtils.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          // On the first decoded remote frame it reports 203. Later frames are only forwarded.
          if (!firstRemoteVideoDecoded) {
            firstRemoteVideoDecoded = true;

            StatusEvent.report(203);

          }

          RtcEventListener listener = eventListener;
          if (listener != null) {
            listener.onFirstRemoteVideoFrame(pUid);
          }
        }
      });
  }


  @Override
  public void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats) {

  }

  @Override
  public void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats) {

  }

  @Override
  public void onFirstLocalAudioFrame() {

  }

}
