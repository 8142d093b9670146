/*
 * Receives callbacks from the Agora RTC engine through the engineHandler field and relays most of
 * them, with the same arguments, to every EngineEventListener registered with addListener.
 * Listeners are kept as keys of a concurrent map whose values are ignored, so other threads can
 * register or remove them while a callback is looping over them. Some callbacks also write a
 * verbose log or report a StatusEvent before relaying. onWarning and onFirstRemoteVideoDecoded
 * only log, and onUserMuteVideo does nothing. engineHandler is package-private, so code in this
 * package hands it to the engine.
 */
package com.fendadex.obberen.rtc.engine;

import android.content.Context;

import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.rtc.agora.core.engine.EngineEventListener;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class RtcEventDispatcher {

  // Forwards every engine callback to all registered listeners.
  final IRtcEngineEventHandler engineHandler = new IRtcEngineEventHandler() {

    @Override
    public void onAudioEffectFinished(int soundId) {
      super.onAudioEffectFinished(soundId);
      AppLog.verbose("ignore>>>onAudioEffectFinished "+soundId);

      // Iterating the keySet of a ConcurrentHashMap never throws ConcurrentModificationException,
      // but a listener added or removed during the loop may or may not get this event. If one
      // listener throws, the rest of the loop is skipped. The same pattern repeats in every
      // relaying callback below.
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onAudioEffectFinished(soundId);
      }
    }

    @Override
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
      super.onVideoSizeChanged(uid, width, height, rotation);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onVideoSizeChanged(uid, width, height, rotation);
      }
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
      // The same result object is passed to every listener, so they all share one instance.
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onLastmileProbeResult(result);
      }
    }

    @Override
    public void onLastmileQuality(int quality) {
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onLastmileQuality(quality);
      }
    }

    @Override
    public void onError(int err) {
      super.onError(err);
      AppLog.verbose("io.agora.log.onError " + err);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onError(err);
      }
    }

    @Override
    public void onWarning(int warn) {
      // Warnings stop here: they are logged, but no listener is told.
      AppLog.verbose("io.agora.log.onWarning " + warn);
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
      // uid & 0xFFFFFFFFL widens the signed int to its unsigned 32-bit value, so a uid of -1 logs
      // as 4294967295 next to the raw -1. Listeners still receive the signed int.
      AppLog.verbose("onJoinChannelSuccess " + channel + " " + uid + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onJoinChannelSuccess(channel, uid, elapsed);
      }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, final int uid, int elapsed) {
      // The status event is sent before the log line and the listener loop, so it goes out even if
      // a listener throws.
      StatusEvent.report(3, "channel", channel);
      AppLog.verbose(" onRejoinChannelSuccess" + channel + " " + uid + " " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRejoinChannelSuccess(channel, uid, elapsed);
      }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRtcStats(stats);
      }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
      AppLog.verbose("onLeaveChannel " + stats);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onLeaveChannel(stats);
      }
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
      // The uid is logged as unsigned, as in onJoinChannelSuccess.
      AppLog.verbose("ignore>>>onUserJoined " + (uid & 0xFFFFFFFFL) + " " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onUserJoined(uid, elapsed);
      }

    }

    @Override
    public void onUserOffline(final int uid, int reason) {
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onUserOffline(uid, reason);
      }
    }

    @Override
    public void onConnectionLost() {
      // The status event goes out before any listener is notified, so an exception thrown by a
      // listener cannot suppress it.
      StatusEvent.report(2);
      AppLog.verbose(" onConnectionLost");
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onConnectionLost();
      }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
      AppLog.verbose("ignore>>>onConnectionStateChanged " + state + " " + reason);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onConnectionStateChanged(state, reason);
      }
    }

    @Override
    public void onLocalAudioStats(LocalAudioStats stats) {
      super.onLocalAudioStats(stats);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onLocalAudioStats(stats);
      }
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
      super.onRemoteAudioStats(stats);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRemoteAudioStats(stats);
      }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
      super.onRemoteVideoStats(stats);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRemoteVideoStats(stats);
      }
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
      super.onLocalVideoStats(stats);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onLocalVideoStats(stats);
      }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
      // This callback is only logged. Listeners learn about the first remote video through
      // onFirstRemoteVideoFrame instead.
      AppLog.verbose("ignore>>>onFirstRemoteVideoDecoded " + (uid & 0xFFFFFFFFL) + " " + width + " " + height + " " + elapsed);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onNetworkQuality(uid, txQuality, rxQuality);
      }
    }

    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
      AppLog.verbose("ignore>>>onFirstLocalAudioFrame " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        // The listener method has a different name: the engine's onFirstLocalAudioFrame is relayed
        // as onFirstLocalAudioFramePublished.
        listener.onFirstLocalAudioFramePublished(elapsed);
      }
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
      AppLog.verbose("ignore>>>onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onFirstLocalVideoFrame(width, height, elapsed);
      }
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
      // The log shows only elapsed, but listeners still get the uid.
      AppLog.verbose("ignore>>>onFirstRemoteAudioFrame " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onFirstRemoteAudioFrame(uid, elapsed);
      }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onAudioVolumeIndication(speakers, totalVolume);
      }
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
      AppLog.verbose("ignore>>>onFirstRemoteVideoFrame " + (uid & 0xFFFFFFFFL) + " " + width + " " + height + " " + elapsed);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onFirstRemoteVideoFrame(uid, width, height, elapsed);
      }
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
      // Unlike the other uid logs, this one prints the signed uid and leaves out reason and
      // elapsed. All four values are still relayed.
      AppLog.verbose("ignore>>>onRemoteVideoStateChanged " + uid + " " + state);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
      }
    }

    // Not forwarded to listeners.
    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
      super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
      for (EngineEventListener listener : listeners.keySet()) {
        listener.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
      }
    }
  };

  /**
   * The Integer value is always 0 and is never read. Registering a listener twice therefore keeps
   * one entry and gives one delivery per event. A null key makes put and remove throw
   * NullPointerException.
   */
  private final ConcurrentHashMap<EngineEventListener, Integer> listeners = new ConcurrentHashMap<>();

  private final Context context;
  private final VideoEncoderSettings config;

  boolean enabled = true;


  /**
   * Only stores its arguments. No listener is registered and the handler is not attached to any
   * engine here.
   */
  public RtcEventDispatcher(Context context, VideoEncoderSettings engineConfig) {
    this.context = context;
    this.config = engineConfig;

  }


  public void addListener(EngineEventListener listener) {
    // Re-adding an existing listener just overwrites 0 with 0.
    listeners.put(listener, 0);
  }

  public void removeListener(EngineEventListener listener) {
    // Removing a listener that was never added is a no-op.
    listeners.remove(listener);
  }

}
