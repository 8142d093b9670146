/*
 * Keeps one process-wide instance that binds MediaProjectionService once and asks the user for
 * screen capture consent through a fragment. It passes the granted result to the service along
 * with the display metrics saved at request time. The consent result can arrive before the binding
 * completes; it is then stored and replayed from onServiceConnected. Recording, stopping and the
 * volume query all go through the bound service, and they fail or do nothing while it is not
 * connected.
 */
package lib.screenrecord.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.fendadex.mediaprojection.service.MediaProjectionService;

import lib.screenrecord.core.callback.NotificationProvider;
import lib.screenrecord.core.callback.ProjectionCallback;
import lib.screenrecord.core.callback.RecordCallback;

/**
 * Records the screen through {@link MediaProjectionService}: asks for the capture consent, hands
 * the granted projection to the bound service and starts/stops its recorder.
 */
public class ScreenRecorder {

    private static final int REQUEST_CODE = 10087;
    private static final ScreenRecorder INSTANCE = new ScreenRecorder();

    private MediaProjectionService service;
    private NotificationProvider provider;
    private ProjectionCallback projectionCallback;
    private DisplayMetrics metrics;
    /**
     * A consent result waiting for the service to connect; only the latest one is kept, and null
     * means none is waiting.
     */
    private Intent pendingData;
    private int pendingResultCode;
    private boolean pendingAudio, pendingRecord;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MediaProjectionService.LocalBinder) binder).getService();
            // A provider set before the connection is applied here, because
            // setNotificationProvider could not reach the service at that time.
            if (provider != null) service.setNotificationProvider(provider);
            if (pendingData != null) {
                initProjection(pendingResultCode, pendingData, pendingAudio, pendingRecord);
                // Cleared after the replay, so a later reconnect does not initialise the
                // projection again.
                pendingData = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static ScreenRecorder getInstance() {
        return INSTANCE;
    }

    /** Binds the service and asks the user for screen capture; the answer comes to the fragment. */
    public void requestProjection(Activity activity, ProjectionCallback callback, Fragment fragment) {
        projectionCallback = callback;
        metrics = activity.getResources().getDisplayMetrics();
        // Binds only on the first request after creation or release; repeated requests reuse the
        // binding.
        if (!bound) {
            MediaProjectionService.bind(activity, connection);
            bound = true;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            if (callback != null) callback.onFail();
            return;
        }
        // The result arrives in the fragment's onActivityResult, and this class only sees it
        // through handleActivityResult.
        fragment.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Passes the consent result on; other request codes are ignored. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, boolean audioEnabled, boolean recordEnabled) {
        if (requestCode != REQUEST_CODE) return;
        // A refused consent or a missing result Intent reports onFail and stores nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (projectionCallback != null) projectionCallback.onFail();
            return;
        }
        if (service == null) {
            pendingResultCode = resultCode;
            pendingData = data;
            pendingAudio = audioEnabled;
            pendingRecord = recordEnabled;
            return;
        }
        initProjection(resultCode, data, audioEnabled, recordEnabled);
    }

    private void initProjection(int resultCode, Intent data, boolean audioEnabled, boolean recordEnabled) {
        // metrics comes from the latest requestProjection call, so that call has to come before
        // this one.
        service.initProjection(resultCode, data, metrics, audioEnabled, recordEnabled);
        if (projectionCallback != null) projectionCallback.onSuccess();
    }

    public void setNotificationProvider(NotificationProvider provider) {
        this.provider = provider;
        if (service != null) service.setNotificationProvider(provider);
    }

    public void startRecord(String path, RecordCallback callback) {
        if (service == null) {
            // Fails at once when the service is not bound yet, without waiting for the connection.
            if (callback != null) callback.onFail();
            return;
        }
        service.startRecording(path, callback);
    }

    public void stopRecord() {
        if (service != null) service.stopRecorder();
    }

    /** The loudness of the running recording in dB, 0 when the service is gone. */
    public Double getCurrentVolume() {
        return service != null ? service.getDecibel() : 0d;
    }

    /** Unbinds the service, which ends the projection and any recording. */
    public void release(Activity activity) {
        if (bound) {
            MediaProjectionService.unbind(activity, connection);
            bound = false;
        }
        // Cleared here as well as on disconnect, so calls made after release take the
        // not-connected paths.
        service = null;
        pendingData = null;
    }
}
