/*
 * Ties a camera's lifetime to this surface's lifetime through CameraHelper. surfaceCreated opens
 * the camera at 30, with either the default preview size or the expected size. Each surfaceChanged
 * starts the preview on the holder, and surfaceDestroyed releases the camera. The open, preview,
 * release order follows the order in which SurfaceHolder delivers its callbacks.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fendadex.obberen.pad.helper2.CameraHelper;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraSurfaceView.class.getSimpleName();

    private SurfaceHolder mSurfaceHolder;
    /**
     * Zero in either dimension means the camera opens with its default preview resolution.
     */
    private int mExpectWidth = 0;
    private int mExpectHeight = 0;

    public CameraSurfaceView(Context context) {
        super(context);
        init();
    }

    public CameraSurfaceView(Context context, int expectWidth, int expectHeight) {
        super(context);
        mExpectWidth = expectWidth;
        mExpectHeight = expectHeight;
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mSurfaceHolder = this.getHolder();
        // Without this registration none of the three callbacks fire, so the camera would never
        // open.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after every size or format change, not only the first one, so the preview can be
        // started more than once per surface.
        CameraHelper.startPreview(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(0==mExpectWidth || 0 == mExpectHeight){
            // 使用默认的预览分辨率
            CameraHelper.openCamera(30);
        }else{
            CameraHelper.openCameraWithSize(30, mExpectWidth, mExpectHeight);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraHelper.releaseCamera();
    }

}
