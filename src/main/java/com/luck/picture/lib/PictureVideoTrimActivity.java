/*
 * Lets the user pick a segment of a video, preview it on a surface and either return the original
 * path or trim it into a new file that is passed back as the "outputPath" extra. onCreate reads
 * the path and initView builds the views and player. The first layout pass then starts a worker
 * thread that reads the duration and frames and posts them to the UI-thread handler. Seek-bar
 * marks set trimStartMs and trimEndMs inside a window of at most 180,000 ms, and scrolling the
 * thumbnail strip shifts that window by scrollOffsetMs. The trim button combines both values.
 */
package com.luck.picture.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.PictureVideoTrimThumbAdapter;
import com.luck.picture.lib.dialog.LoadingDialog;
import com.luck.picture.lib.statusbar.StatusBarUtils;
import com.luck.picture.lib.utils.ToastUtils2;
import com.luck.picture.lib.utils.VideoUtils;
import com.luck.picture.lib.widget.VideoSeekBarView;
import com.luck.picture.lib.widget.VideoPlayer;
import com.luck.picture.lib.widget.SurfaceVideoPlayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class PictureVideoTrimActivity extends PictureBaseActivity implements View.OnClickListener {
    private ImageView playButton;
    private TextView timeText;
    private SurfaceView surfaceView;
    private VideoPlayer player;
    private VideoSeekBarView seekBarView;
    private GestureDetector gestureDetector;
    private PictureVideoTrimThumbAdapter thumbAdapter;
    private RecyclerView thumbRecyclerView;

    /**
     * isAttached decides whether thumbnails posted from the worker thread are added to the adapter
     * or recycled.
     */
    private boolean unusedFlagL = false; private boolean isAttached = false;
    private String videoPath;
    /**
     * Trim bounds in milliseconds measured inside the seek-bar window; scrollOffsetMs must be
     * added to get positions in the video.
     */
    private long trimStartMs;
    private long trimEndMs;
    /**
     * Player position saved on pause so the next tap resumes there; 0 means start from the
     * selection instead.
     */
    private int pausedPosition;
    private long pausedAnimTime;
    /**
     * Stays 0 until extractThumbnails reads the metadata on the worker thread.
     */
    private long videoDuration = 0;
    private int thumbWidth;

    private int viewWidth;
    private int viewHeight;
    private boolean unusedFlagM = false;
    /**
     * Recomputed from the duration in extractThumbnails before any frame is taken.
     */
    private int thumbCount = 10;

    private LoadingDialog loadingDialog;
    /**
     * Set by any horizontal scroll, so the seek runs once when scrolling settles.
     */
    private boolean needSeekOnIdle = false;
    private int scrollOffset = 0;
    private long scrollOffsetMs = 0;

    /**
     * Runs on the UI thread. Message 1 carries one thumbnail bitmap. Message 2 means the duration
     * is known, so the seek bar window is capped at 180,000 ms and the selection starts as that
     * whole window.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) { Bitmap bitmap = (Bitmap) msg.obj;
                addThumbnail(bitmap);
            } else if (msg.what == 2) {
                if (videoDuration > 180_000) {
                    trimEndMs = 180_000;
                    seekBarView.setVideoDuration(180_000);
                } else {
                    trimEndMs = videoDuration;
                    seekBarView.setVideoDuration(videoDuration);
                }
                updateDurationText();
                seekBarView.startAnimatePlay();
            }
        }
    };

    /**
     * Bitmaps that arrive after the window is detached are recycled rather than handed to the
     * adapter.
     */
    private void addThumbnail(Bitmap bitmap) {
        if (bitmap == null) { return; }
        if (isAttached) { thumbAdapter.addBitmap(bitmap);
        } else bitmap.recycle();
    }

    /**
     * Returns the text after the last "/", or an elapsed-time based ".mp4" name when the path has
     * no slash.
     */
    public static String getFileName(@NonNull String path) { String cutVideoName = SystemClock.elapsedRealtime() + ".mp4";
        int startIndex = path.lastIndexOf("/"); if (startIndex != -1) { cutVideoName = path.substring(startIndex + 1);
        } return cutVideoName; } public static String getTrimOutputDir() { File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "DemoApp"); if (!file.exists()) { file.mkdirs(); } return file.getAbsolutePath(); } @SuppressLint("ClickableViewAccessibility") private void initListeners() { gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() { @Override public boolean onSingleTapConfirmed(MotionEvent e) { if (player.isPlaying()) { player.pause(); seekBarView.setPlayMarkState(false, 0); pausedPosition = player.getCurrentPosition(); pausedAnimTime = seekBarView.getAnimatorCurrentPlayTime(); playButton.setVisibility(View.VISIBLE); } else { if (pausedPosition > 0) { player.seekTo(pausedPosition); } else { player.seekTo(trimStartMs + scrollOffsetMs); } player.start(); seekBarView.setPlayMarkState(true, trimEndMs - trimStartMs, pausedAnimTime); pausedPosition = 0; pausedAnimTime = 0; playButton.setVisibility(View.GONE); } return super.onSingleTapConfirmed(e); } @Override public boolean onDown(MotionEvent e) { return true; } }); surfaceView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) { return gestureDetector.onTouchEvent(event); } }); seekBarView.setOnMarkListener(new VideoSeekBarView.OnMarkListener() {
        @Override
        public void onMarkChanged(boolean isLeft, int leftViewCurrentX, int rightViewCurrentX, int viewWidth) {
            // Maps mark pixels to milliseconds over the visible window. For example, with
            // viewWidth 1000 and left at 250, a 60,000 ms video gives 15,000 ms, and a 600,000 ms
            // video uses the 180,000 ms window and gives 45,000 ms.
            if (videoDuration > 180000) { trimStartMs = (long) ((float) leftViewCurrentX / (float) viewWidth * 180000f);
                trimEndMs = (long) ((float) rightViewCurrentX / (float) viewWidth * 180000f); } else { trimStartMs = (long) ((float) leftViewCurrentX / (float) viewWidth * videoDuration);
                trimEndMs = (long) ((float) rightViewCurrentX / (float) viewWidth * videoDuration);
            } updateDurationText();
            // Moving a mark stops playback and clears the saved position, so the next tap plays
            // from the new start.
            if (player.isPlaying()) {
                player.pause(); seekBarView.setPlayMarkState(false, 0);
                pausedPosition = 0; pausedAnimTime = 0; playButton.setVisibility(View.VISIBLE);
            } if (isLeft) {
                player.seekTo((int) (trimStartMs + scrollOffsetMs));
            } else { player.seekTo((int) (trimEndMs + scrollOffsetMs)); }
        }

        @Override
        public void onPlayComplete() { if (isFinishing()) {
                return;
            } player.seekTo((int) (trimStartMs + scrollOffsetMs));
            player.pause(); seekBarView.setPlayMarkState(false, 0);
            playButton.setVisibility(View.VISIBLE);
        }
    }); thumbRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() { viewWidth = thumbRecyclerView.getWidth();
            viewHeight = thumbRecyclerView.getHeight(); updateThumbCount();
            thumbRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            new Thread(new Runnable() { @Override
            public void run() {
                    // The file is opened through this app's FileProvider authority, package name
                    // plus ".fileprovider".
                    Uri uri = FileProvider.getUriForFile(PictureVideoTrimActivity.this, getPackageName() + ".fileprovider", new File(videoPath));
                    extractThumbnails(PictureVideoTrimActivity.this, uri);
                }
            }).start();
        }
    });

    thumbRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() { @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && needSeekOnIdle) {
            // Maps the scrolled pixels onto the part of the video beyond the first 180,000 ms. For
            // example, a 600,000 ms video has 50 thumbnails of 70 px in a 1050 px view. That is
            // 2450 scrollable px, so an offset of 1225 gives 0.5 × 420,000 = 210,000 ms.
            scrollOffsetMs = (long) ((float) scrollOffset / (thumbWidth * thumbCount - viewWidth) * (videoDuration - 180_000));
            player.seekTo(trimStartMs + scrollOffsetMs); player.start();
            seekBarView.setPlayMarkState(true, 0);
            playButton.setVisibility(View.GONE); needSeekOnIdle = false;
        } else if (player.isPlaying()) {
            player.pause(); seekBarView.setPlayMarkState(false, 0);
            playButton.setVisibility(View.VISIBLE);
        }
    } @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // scrollOffset accumulates signed deltas, so it tracks the strip's absolute position
        // rather than the last move.
        super.onScrolled(recyclerView, dx, dy); if (dx != 0) {
            needSeekOnIdle = true;
        } scrollOffset += dx;
    }
});
    }

    /**
     * Does nothing until both the duration and the strip width are known. Thumbnails are a fifth
     * of the width for videos under 10 s, a tenth up to 180 s and a fifteenth above.
     */
    private void updateThumbCount() { if (videoDuration > 0 && viewWidth > 0) { if (videoDuration < 10_000) { thumbWidth = (int) Math.floor(viewWidth / 5f);
            } else if (videoDuration <= 180_000) { thumbWidth = (int) Math.floor(viewWidth / 10f); } else { thumbWidth = (int) Math.floor(viewWidth / 15f);
            } thumbAdapter.setItemWidth(thumbWidth); } } public static void start2(Context context, int requestCode, String videoPath) { Intent intent = new Intent(context, PictureVideoTrimActivity.class); intent.putExtra("videoPath", videoPath);
        ((AppCompatActivity) context).startActivityForResult(intent, requestCode); } private void updateDurationText() { String time = VideoUtils.formatDuration(Math.round(trimEndMs - trimStartMs)); timeText.setText(String.format("当前裁剪视频时长: %s", time));
    } private void initView() { findViewById(R.id.iv_video_trim_back).setOnClickListener(this); findViewById(R.id.tv_video_trim_trim).setOnClickListener(this); playButton = findViewById(R.id.iv_video_trim_play); timeText = findViewById(R.id.tv_video_trim_video_time); surfaceView = findViewById(R.id.video_trim_surfaceView); seekBarView = findViewById(R.id.videoSeekBarView);
        thumbRecyclerView = findViewById(R.id.rv_video_trim_thumb_image);
        thumbRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The player is created before initListeners because the listeners call it directly.
        thumbAdapter = new PictureVideoTrimThumbAdapter(this); thumbRecyclerView.setAdapter(thumbAdapter); player = new SurfaceVideoPlayer(this, surfaceView);
        initListeners(); player.setVideoPath(videoPath);
    }

    @Override
    public int getResourceId() {
        return R.layout.picture_activity_video_trim;
    }

    /**
     * Runs on a worker thread and reaches the UI only through the handler. getFrameAtTime takes
     * microseconds, so times are scaled by 1000. Each frame is taken at the middle of its slot: a
     * 60,000 ms video with 10 thumbnails samples 3 s, 9 s, 15 s and so on.
     */
    public void extractThumbnails(Context context, Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            videoDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // 通知显示bar
            handler.sendEmptyMessage(2);
            if (videoDuration < 10_000) {
                thumbCount = 5;
            } else if (videoDuration <= 180_000) {
                thumbCount = 10;
            } else { thumbCount = (int) Math.ceil(videoDuration / 180_000d * 15d); } updateThumbCount();
            long interval = (long) ((float) (videoDuration * 1000) / thumbCount / 2f);
            for (int i = 0; i < thumbCount; i++) {
                long realPicTime = videoDuration * 1000 * i / thumbCount + interval;
                Bitmap frame = mediaMetadataRetriever.getFrameAtTime(realPicTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Frames that cannot be decoded are skipped, so the strip may hold fewer than
                // thumbCount images.
                if (frame == null) { continue; } Bitmap bitmap = ThumbnailUtils.extractThumbnail(frame, thumbWidth, viewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                frame.recycle();
                Message msg = Message.obtain(); msg.what = 1;
                msg.obj = bitmap;
                handler.sendMessage(msg); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void immersive() { StatusBarUtils.immersive(this, ContextCompat.getColor(this, R.color.picture_color_transparent), ContextCompat.getColor(this, R.color.picture_color_transparent), openWhiteStatusBar);
    }

    /**
     * The loading dialog is shown on the caller's thread, and the trim runs on a new thread. Start
     * and end are absolute positions in milliseconds.
     */
    public void trimVideo(final String path, final int trimStartMs, final int trimEndMs) {
        if (loadingDialog == null) { loadingDialog = new LoadingDialog(this); }
        loadingDialog.show();
        new Thread(new Runnable() { @Override public void run() {
            String cutOutputPath = getTrimOutputDir() + File.separator + "trim_" + getFileName(path);
            boolean trimResult = false;
            // If trimming throws, trimResult stays false, so the error toast is the only outcome
            // and the activity stays open.
            try { trimResult = VideoUtils.trimVideo(path, cutOutputPath, trimStartMs, trimEndMs, true, true);
            } catch (Exception e) { e.printStackTrace();
                runOnUiThread(new Runnable() { @Override public void run() {
                    ToastUtils2.show(PictureVideoTrimActivity.this, "裁剪出错了哦！退出重试或不裁剪直接上传！");
                } });
            }
            final boolean finalTrimResult = trimResult;
            runOnUiThread(new Runnable() {
                @Override
                public void run() { if (!isFinishing()) {
                    loadingDialog.dismiss();
                    }
                }
            }); if (finalTrimResult) {
                // A zero-length output counts as a failure even when trimVideo reports success.
                if (new File(cutOutputPath).length() == 0) {
                    runOnUiThread(new Runnable() { @Override public void run() {
                        ToastUtils2.show(PictureVideoTrimActivity.this, "出错啦! 可以重新试试哦！");
                    } }); return; } Intent intent = new Intent(); intent.putExtra("outputPath", cutOutputPath); setResult(RESULT_OK, intent);
                // A non-empty result ends the screen with RESULT_OK. onAttachedToWindow then
                // enables adding thumbnails.
                finish(); } } }).start(); } @Override public void onAttachedToWindow() { super.onAttachedToWindow(); isAttached = true;
    }

    @Override
    @SensorsDataInstrumented public void onClick(View v) {
        if (v.getId() == R.id.iv_video_trim_back) {
            finish();
        } else if (v.getId() == R.id.tv_video_trim_trim) { if (player.isPlaying()) {
                player.pause();
                seekBarView.setPlayMarkState(false, 0);
                pausedPosition = player.getCurrentPosition();
                pausedAnimTime = seekBarView.getAnimatorCurrentPlayTime();
                playButton.setVisibility(View.VISIBLE);
            } int trimStart = (int) (trimStartMs + scrollOffsetMs);
            int trimEnd = (int) (trimEndMs + scrollOffsetMs);
            // Only the end is clamped, because the shifted window can run past the real duration.
            if (trimEnd > videoDuration) {
                // When the marks cover the whole window from 0 to the full duration, the original
                // file is returned without trimming.
                trimEnd = (int) videoDuration; } if (trimStartMs == 0 && trimEndMs == videoDuration) {
                Intent intent = new Intent(); intent.putExtra("outputPath", videoPath);
                setResult(RESULT_OK, intent);
                finish(); } else { trimVideo(videoPath, trimStart, trimEnd);
            }
        } SensorsDataAutoTrackHelper.trackViewOnClick(v); } @Override protected void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); if (getIntent() != null) { videoPath = getIntent().getStringExtra("videoPath"); } if (TextUtils.isEmpty(videoPath)) { ToastUtils2.show(this, "视频不存在！"); finish(); return; }
        // Reached only with a non-empty path; an empty one shows a toast and finishes first.
        initView();
    }

    @Override
    protected void onDestroy() { super.onDestroy(); if (player != null) { player.release(); } if (thumbAdapter != null) { thumbAdapter.release(); } if (seekBarView != null) { seekBarView.cancelAnimatePlay(); }
    }

    @Override
    public void onDetachedFromWindow() { super.onDetachedFromWindow(); isAttached = false;
    }

    @Override
    protected void onPause() { super.onPause(); if (player.isPlaying()) {
        player.pause(); seekBarView.setPlayMarkState(false, 0);
        pausedPosition = player.getCurrentPosition();
        pausedAnimTime = seekBarView.getAnimatorCurrentPlayTime(); playButton.setVisibility(View.VISIBLE);
    } }
}
