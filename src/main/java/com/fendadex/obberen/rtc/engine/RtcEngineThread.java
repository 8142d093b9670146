/*
 * Runs an Agora engine on its own thread: run() creates and configures the engine, publishes it
 * under this object's monitor, then parks until exit(). A caller must start() the thread and
 * return from waitForReady() before calling the synchronized engine methods, since they
 * dereference rtcEngine, which stays null until run() stores it. The VideoEncoderSettings object
 * is shared with RtcEventDispatcher from construction. configEngine, joinChannel and leaveChannel
 * update it while holding the same lock as the engine calls.
 */
package com.fendadex.obberen.rtc.engine;

import android.content.Context;
import android.view.SurfaceView;

import com.fendadex.obberen.rtc.AgoraRtc;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Owns the Agora engine of one class: creates it when the thread starts (waitForReady returns
 * then), configures role and video size, runs the local preview and joins/leaves the channel.
 * The settings kept in {@link VideoEncoderSettings}: frameRate = client role, bitrate = uid,
 * label = channel.
 */
public class RtcEngineThread extends Thread {

    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    private static final int FRAME_RATE = 15;

    private final Context context;
    private final VideoEncoderSettings engineConfig = new VideoEncoderSettings();
    private final RtcEventDispatcher eventDispatcher;
    private RtcEngine rtcEngine;
    private boolean ready;
    private boolean exited;

    public RtcEngineThread(Context context, String channelName) {
        super("RtcEngineThread-" + channelName);
        // Keeping the application context means the thread does not retain the screen context it
        // was given.
        this.context = context.getApplicationContext();
        this.eventDispatcher = new RtcEventDispatcher(this.context, engineConfig);
    }

    @Override
    public void run() {
        RtcEngine engine = RtcEngine.create(context, AgoraRtc.EMPTY, eventDispatcher.engineHandler);
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.enableVideo();
        // Setting rtcEngine and ready under the lock that waitForReady waits on makes the stored
        // engine visible to a waiter once it wakes.
        synchronized (this) {
            rtcEngine = engine;
            ready = true;
            notifyAll();
            // The loop absorbs spurious wakeups; an interrupt instead ends run() without exited
            // being set.
            while (!exited) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Blocks until the engine exists. */
    public synchronized void waitForReady() {
        // If interrupted before run() publishes the engine, this returns with ready still false,
        // and getRtcEngine can then give null.
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ends the thread; join() waits for it. */
    public synchronized void exit() {
        exited = true;
        notifyAll();
    }

    public synchronized RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public VideoEncoderSettings getEngineConfig() {
        return engineConfig;
    }

    public RtcEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public synchronized void configEngine(int clientRole, VideoEncoderConfiguration.VideoDimensions dimensions) {
        engineConfig.frameRate = clientRole;
        engineConfig.dimensions = dimensions;
        rtcEngine.setClientRole(clientRole);
        // The encoder always uses FRAME_RATE (15) and the standard bitrate; only the dimensions
        // come from the caller.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimensions, FRAME_RATE, VideoEncoderConfiguration.STANDARD_BITRATE));
    }

    public synchronized void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
        }
    }

    public synchronized void joinChannel(String channel, int uid) {
        engineConfig.label = channel;
        engineConfig.bitrate = uid;
        // Channel and uid are stored before the join call, so they are already in the shared
        // settings when the engine reports the join.
        rtcEngine.joinChannel(null, channel, "", uid);
    }

    public synchronized void leaveChannel(String channel) {
        rtcEngine.leaveChannel();
        engineConfig.reset();
    }
}
