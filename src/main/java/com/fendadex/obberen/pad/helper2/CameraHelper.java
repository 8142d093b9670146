/*
 * Holds one front-facing camera as static state shared by all callers, with every entry point
 * synchronized on the class. openCameraWithSize stores the requested rate and size and opens the
 * camera. startPreview remembers the surface and shows the preview on it, and onRotationChanged
 * turns the image to match the screen. releaseCamera frees the camera but keeps the stored
 * settings and surface, so open can restore both.
 */
package com.fendadex.obberen.pad.helper2;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The front camera behind the recording preview: opened when the preview surface exists, turned
 * with the screen, released when the surface goes or the page pauses.
 */
public final class CameraHelper {

    private static final String TAG = "CameraHelper";

    /**
     * Weak so that the static field does not keep a finished activity alive; onRotationChanged
     * does nothing once it is cleared.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static Camera camera;
    /**
     * Stays -1 until a camera is chosen; onRotationChanged reads this id's sensor orientation.
     */
    private static int cameraId = -1;
    /**
     * Kept after releaseCamera so open can show the preview again on the same surface.
     */
    private static SurfaceHolder previewHolder;
    /**
     * The last requested settings, reused by open; a width or height of 0 keeps the camera's
     * default preview size.
     */
    private static int frameRate = 30;
    private static int expectWidth;
    private static int expectHeight;

    private CameraHelper() {
    }

    /** The activity whose screen rotation the preview follows. */
    public static void bind(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static synchronized void openCamera(int fps) {
        openCameraWithSize(fps, 0, 0);
    }

    /** Opens the front camera (the first one when there is none) with the preview size nearest to width x height. */
    public static synchronized void openCameraWithSize(int fps, int width, int height) {
        // Stored before the early return, so a call while the camera is open only changes what the
        // next open will use.
        frameRate = fps;
        expectWidth = width;
        expectHeight = height;
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 when no front camera is found; stays -1 only on a device without
        // cameras.
        cameraId = Camera.getNumberOfCameras() > 0 ? 0 : -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            Log.w(TAG, "no camera");
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            if (width > 0 && height > 0) {
                Camera.Size best = null;
                // Picks the size whose pixel area is nearest the request: for 1280 x 720 (921600),
                // a 1280 x 960 size (off by 307200) loses to 1280 x 720 itself (off by 0); on a
                // tie the earlier size stays.
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (best == null || Math.abs(size.width * size.height - width * height)
                            < Math.abs(best.width * best.height - width * height)) {
                        best = size;
                    }
                }
                if (best != null) {
                    parameters.setPreviewSize(best.width, best.height);
                }
            }
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges != null) {
                for (int[] range : ranges) {
                    // Ranges are in frames per second times 1000, so 30 fps matches a range like
                    // [15000, 30000]; the first range that holds it wins, and if none matches the
                    // camera's default stays.
                    if (range[0] <= fps * 1000 && fps * 1000 <= range[1]) {
                        parameters.setPreviewFpsRange(range[0], range[1]);
                        break;
                    }
                }
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            // Frees a camera that opened but rejected its parameters, so the next call starts
            // again from scratch.
            releaseCamera();
        }
    }

    /** Reopens the camera after a release and shows the preview on the last surface again. */
    public static synchronized void open() {
        openCameraWithSize(frameRate, expectWidth, expectHeight);
        if (previewHolder != null) {
            startPreview(previewHolder);
        }
    }

    public static synchronized void startPreview(SurfaceHolder holder) {
        // Stored even with no open camera, so a later open starts the preview on this surface.
        previewHolder = holder;
        if (camera == null) {
            return;
        }
        try {
            // Stops a running preview so the surface and orientation are set before the preview
            // starts again.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            onRotationChanged();
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    /** Turns the preview with the bound activity's screen. */
    public static synchronized void onRotationChanged() {
        Activity activity = activityRef.get();
        if (camera == null || activity == null) {
            return;
        }
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so its angle is negated: sensor 270 with the
            // screen at 90 gives (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // A back camera with sensor 90 on a screen turned 90 gives (90 - 90 + 360) % 360 = 0.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public static synchronized void releaseCamera() {
        if (camera != null) {
            // Only the camera is dropped; the stored settings and surface stay for open.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
