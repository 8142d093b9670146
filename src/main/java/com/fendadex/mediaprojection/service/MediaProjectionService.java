/*
 * Keeps screen-recording state in a bound service. A caller binds through bind, gets the instance
 * from LocalBinder, and calls initProjection with the projection permission result before
 * startRecording and stopRecorder. initProjection stores the display metrics and the audio and
 * record flags that prepareRecorder reads later, and holds the MediaProjection behind the
 * recorder's virtual display. Each recording builds a fresh MediaRecorder, while the virtual
 * display is kept and pointed at the new recorder's surface. onDestroy tears everything down
 * through reset.
 */
package com.fendadex.mediaprojection.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import lib.screenrecord.core.callback.NotificationProvider;
import lib.screenrecord.core.callback.ProjectionCallback;
import lib.screenrecord.core.callback.RecordCallback;

import java.io.File;

public class MediaProjectionService extends Service {

    private MediaProjectionManager projectionManager;
    /**
     * Set once in initProjection and stays null if the intent was null or the manager gave none;
     * recorderDisplay is created from it.
     */
    private MediaProjection mediaProjection;
    private DisplayMetrics displayMetrics;
    private MediaRecorder mediaRecorder;
    /**
     * recorderDisplay outlives single recordings: it is created by the first prepareRecorder and
     * released only through reset.
     */
    private VirtualDisplay screenDisplay, recorderDisplay;


    private ImageReader imageReader;

    private RecordCallback callback;

    private boolean isRecording;
    private boolean isRecordEnabled;
    private boolean isAudioEnabled;
    private boolean isCapturing;

    /**
     * Divisor for getMaxAmplitude in getDecibel; with the default 1 the ratio equals the raw
     * amplitude.
     */
    private double maxAmplitudeScale = 1;

    private int sampleLimit = 100;

    private File outputFile;

    private NotificationProvider provider;
    private ProjectionCallback stopListener;

    public void invokeStopListener() {
        if (stopListener != null) stopListener.onStop();
    }

    public class LocalBinder extends Binder {

        public MediaProjectionService getService() {
            return MediaProjectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, and conn then receives a LocalBinder whose
     * getService returns this instance.
     */
    public static void bind(Context context, ServiceConnection conn) {
        Intent service = new Intent(context, MediaProjectionService.class);
        context.bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        reset();
        super.onDestroy();
    }

    public void initProjection(final int resultCode, Intent intent, DisplayMetrics metrics,
                               boolean audioEnabled, boolean recordEnabled) {
        // Metrics and flags are stored before the intent check, so they are set even when the
        // service stops itself.
        displayMetrics = metrics;
        isAudioEnabled = audioEnabled;
        isRecordEnabled = recordEnabled;
        if (intent == null) {
            stopSelf();
            return;
        }
        // The foreground notification starts before getMediaProjection, which recent Android
        // versions require; with no provider set, no foreground call is made.
        startForegroundNotification();
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager == null) {
            stopSelf();
            return;
        }
        this.mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
        if (this.mediaProjection == null) {
            stopSelf();
        } else {
            // From Android 14 (the target) capture needs a registered callback; the projection's stop reaches the stop listener.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    invokeStopListener();
                }
            }, null);
        }
    }

    /**
     * @return 分贝值
     */
    public Double getDecibel() {

        // getMaxAmplitude returns the peak since its previous call, so each call measures a new
        // interval. For example, amplitude 1000 with scale 1 gives ratio 1000 and 20*log10(1000) =
        // 60 dB, while any ratio at or below 1 leaves 0.
        double ratio = (double) mediaRecorder.getMaxAmplitude() / maxAmplitudeScale;

        double db = 0;// 分贝

        if (ratio != 0) {

            if (ratio > 1) {

                // 这里是音量的有效值dB=20log10(sqrt(pref/p0)) 但是由于 p0 参考声压强度为固定值，
                // 这里没有pref的单位,不好转换成声压个单位的倍数关系。使用相对分贝。db = 20 * Math.log10(ratio)
                db = 20 * Math.log10(ratio);
            }
            Log.d("TAG", "计算分贝值 = " + db + "dB");
        }

        return db;
    }

    public void setNotificationProvider(NotificationProvider provider) {
        this.provider = provider;
    }

    /**
     * Reports onFail when recording was disabled in initProjection or is already running; onStart
     * comes only after start returns.
     */
    public void startRecording(String path, RecordCallback call) {
        callback = call;
        if (!isRecordEnabled) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        if (isRecording) {
            if (callback != null) callback.onFail();
            return;
        }

        // prepareRecorder leaves mediaRecorder null when prepare throws, and that null is the
        // signal checked next.
        prepareRecorder(path);
        if (mediaRecorder == null) {
            if (callback != null) callback.onFail();
            return;
        }
        mediaRecorder.start();
        isRecording = true;

        if (callback != null) callback.onStart();
    }

    private void prepareRecorder(String path) {

        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        final int density = displayMetrics.densityDpi;

        outputFile = new File(path);
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat, and its encoders, output
        // file and video settings after it, so this order must hold; the audio lines are skipped
        // together when audio is off.
        if (isAudioEnabled) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (isAudioEnabled) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        // 20 frames per second at 5 * 1024 * 1024 = 5,242,880 bits per second, at the full display
        // resolution.
        mediaRecorder.setVideoFrameRate(20);
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        // Errors after start only report onFail; the recorder is not released here.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (callback != null) callback.onFail();
            }
        });

        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        // The mirrored display is created once, and later recordings point it at the new
        // recorder's surface, which exists only after prepare.
        if (recorderDisplay == null) {
            recorderDisplay = mediaProjection.createVirtualDisplay("MediaRecorder", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
        } else {
            recorderDisplay.setSurface(mediaRecorder.getSurface());
        }
    }

    private void startForegroundNotification() {
        if (provider == null) return;
        Notification notification = provider.getNotification();
        startForeground(10086, notification);
    }

    public void stopRecorder() {
        // Reports the failure but still falls through to the checks below
        if (!isRecordEnabled) {
            if (callback != null) callback.onFail();
        }

        if (mediaRecorder == null) {
            if (callback != null) callback.onFail();
            return;
        }

        if (!isRecording) {
            if (callback != null) callback.onFail();
            return;
        }

        boolean stopped = true;
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example on a
            // stop right after start; the recorder is still reset and released so the next
            // recording builds a new one.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;

        // onComplete receives the file before outputFile is cleared below.
        if (callback != null) {
            if (stopped) {
                callback.onComplete(outputFile);
            } else {
                callback.onFail();
            }
        }

        outputFile = null;
        isRecording = false;
        callback = null;
    }

    private void releaseCapture() {
        isCapturing = false;
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (screenDisplay != null) {
            screenDisplay.release();
            screenDisplay = null;
        }
    }

    private void releaseRecordDisplay() {
        // stopRecorder finishes a running recording before the display feeding it is released;
        // with none running it only reports onFail to a remaining callback.
        stopRecorder();
        if (recorderDisplay != null) {
            recorderDisplay.release();
            recorderDisplay = null;
        }

    }

    private void reset() {

        releaseCapture();
        releaseRecordDisplay();

        if (mediaProjection != null) {
            // Stopping the projection fires the callback registered in initProjection, which
            // reaches the stop listener.
            mediaProjection.stop();
            mediaProjection = null;
        }

        if (projectionManager != null) {
            projectionManager = null;
        }

        // true also removes the notification shown by startForegroundNotification.
        stopForeground(true);
    }
}
