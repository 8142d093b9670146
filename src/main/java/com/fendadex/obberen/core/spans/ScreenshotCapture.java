/*
 * Takes one screenshot through MediaProjection and writes it as a JPEG into an app cache folder.
 * Callers build it with create, call requestCapture to show the system consent screen with request
 * code 1024, and forward the host's onActivityResult here; that call mirrors the screen onto an
 * ImageReader through a virtual display and, one second later on a LightTaskRunner thread, grabs
 * the latest frame and saves it. Results are posted to a Handler bound to the thread that ran
 * onActivityResult, and release tears everything down.
 */
package com.fendadex.obberen.core.spans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

public class ScreenshotCapture {

    /**
     * Both are cleared by release; requestCapture reads the activity, so it needs a capture that
     * has not been released.
     */
    private Fragment fragment;
    private Activity activity;
    private final ScreenshotCallback callback;
    /**
     * Filled once in the constructor from the default display; its pixel size caps the capture
     * size and its densityDpi is passed to the virtual display.
     */
    private final DisplayMetrics metrics;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    /**
     * Created lazily in onActivityResult on the calling thread's looper; captureFrame and
     * saveImage post their callback calls through it from the worker thread.
     */
    private Handler handler;
    private final String saveDir;
    /**
     * fileName is set by requestCapture and becomes <fileName>.jpg inside saveDir once consent
     * arrives; file is that target, read later by saveImage and notifyCallback.
     */
    private String fileName;
    private File file;
    private LightTaskRunner taskRunner;
    /**
     * Kept only so release can close it; the delayed capture uses its own captured reference.
     */
    private ImageReader imageReader;


    /**
     * onSaved receives the absolute JPEG path. onError is posted through the handler for capture
     * and write failures, but is called directly on the caller's thread for the legacy-device and
     * denied-consent cases in onActivityResult.
     */
    public interface ScreenshotCallback {
        void onSaved(String path);
        void onError(String errorMsg);
    }

    /**
     * Only create calls this, always with a non-null activity, whose window manager supplies the
     * display metrics read here.
     */
    private ScreenshotCapture(Activity activity, Fragment fragment, ScreenshotCallback callback, String saveDir) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
        this.saveDir = saveDir;
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    private void saveImage(Image image) {
        if (isLegacyDevice()) {
            return;
        }

        int picWidth = image.getWidth();
        int picHeight = image.getHeight();
        Image.Plane[] plans = image.getPlanes();

        ByteBuffer buffer = plans[0].getBuffer();
        int pixelStride = plans[0].getPixelStride();
        int rowStride = plans[0].getRowStride();
        // A plane row can be longer than width × pixelStride. Example: width 540, pixelStride 4,
        // rowStride 2176 gives rowPadding 16, so the bitmap is first made 540 + 16/4 = 544 pixels
        // wide to match the buffer layout, then cropped back to 540.
        int rowPadding = rowStride - pixelStride * picWidth;

        Bitmap bitmap = Bitmap.createBitmap(picWidth + (rowPadding / pixelStride),
                picHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight);

        // 保存图片
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 70; the name is reused between captures because onActivityResult
            // deletes any earlier file first.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            if (callback != null) {
                handler.post(() -> {
                    notifyCallback();
                });
            }
        } catch (IOException e) {
            // 保存失败时通知回调
            if (callback != null) {
                handler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        } finally {
            // Closing the Image returns its buffer to the reader, which holds only one image, on
            // success and on failure alike.
            image.close();
        }
    }

    private boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private void notifyCallback() {
        callback.onSaved(file.getAbsolutePath());
    }

    private void captureFrame(ImageReader imageReader) {
        // Runs on the LightTaskRunner thread; acquireLatestImage gives null when no frame has
        // reached the reader yet, and that case is reported through onError.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            if (callback != null) {
                handler.post(() -> callback.onError("没有获取到截屏图像"));
            }
            return;
        }
        saveImage(image);
    }

    public static ScreenshotCapture create(Fragment fragment, ScreenshotCallback callback) {
        String saveDir;
        Activity activity = fragment.getActivity();
        // Throws NullPointerException when the fragment is not attached to an activity.
        Objects.requireNonNull(activity, "activity is null");
        // 根据手机的事缓存情况设置缓存路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && activity.getExternalCacheDir() != null) {
            saveDir = activity.getExternalCacheDir().getAbsolutePath() + File.separator + "app_record";
        } else {
            saveDir = activity.getCacheDir().getAbsolutePath() + File.separator + "app_record";
        }
        return new ScreenshotCapture(activity, fragment, callback, saveDir);
    }

    // 处理截屏授权结果，授权后开始截屏
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (isLegacyDevice()) {
            if (callback != null) {
                callback.onError("屏幕截屏功能 5.0+ 的手机才能使用");
            }
            return;
        }

        // The error branch runs both when consent is declined and when requestCode is not 1024.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {

            // A null manager means requestCapture did not obtain the projection service, so the
            // result is dropped with no callback.
            if (projectionManager == null) {
                return;
            }
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            File fileFolder = new File(saveDir);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            file = new File(saveDir, this.fileName + ".jpg");
            if (file.exists()) {
                file.delete();
            }

            // 截图最大分辨率限制为 770 * 540
            final int widthSource = metrics.widthPixels;
            final int heightSource = metrics.heightPixels;

            // Width and height are clamped separately: a 1080 × 2340 screen gives 770 × 540, while
            // a 720 × 400 screen stays 720 × 400.
            int width = Math.min(widthSource, 770);
            int height = Math.min(heightSource, 540);

            // maxImages is 1, so the single Image must be closed before the reader can hand out
            // another.
            ImageReader  img = ImageReader.newInstance(width, height, 0x01, 1);
            Surface surface = img.getSurface();
            final ImageReader iR = img;
            imageReader = img;
            virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            // Handler and task runner are created once and reused if onActivityResult runs again
            // before release.
            if (handler == null) {
                handler = new Handler();
            }
            if (taskRunner == null) {
                taskRunner = new LightTaskRunner();
            }

            // The one-second delay gives the virtual display time to deliver a frame before
            // captureFrame reads from the reader.
            taskRunner.postDelayed(() -> {
                captureFrame(iR);
            }, 1000);

        } else {
            if (callback != null) {
                callback.onError("没有拿到用户的截屏授权");
            }
        }
    }

    // 释放资源
    public void release() {
        // Stopping the projection ends frame delivery, quitting the runner drops a capture still
        // waiting out its delay, and clearing the handler drops callback calls not yet delivered.
        if (isLegacyDevice())
            return;
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (taskRunner != null) {
            taskRunner.quit();
            taskRunner = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
        fragment = null;

    }

    // 请求录屏
    public void requestCapture(String fileName) {

        if (isLegacyDevice()) {
            Toast.makeText(activity, "当前设备不支持屏幕截图功能", Toast.LENGTH_SHORT).show();
            return;
        }

        this.fileName = fileName;
        // The file name is stored before consent so onActivityResult can build the target file
        // from it.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            final Intent captureIntent = projectionManager.createScreenCaptureIntent();
            // If no activity can handle the consent intent, a toast is shown and no callback
            // fires.
            if (activity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // The fragment route delivers the result to the fragment's onActivityResult, which
                // must pass it on to this object.
                if (fragment != null) {
                    fragment.startActivityForResult(captureIntent, 1024);
                } else {
                    activity.startActivityForResult(captureIntent, 1024);
                }
            } else {
                Toast.makeText(activity, "暂时无法录制", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
