/*
 * Shows a video in a page whose launch options travel as intent extras, built by createIntent or
 * createFullIntent. initView binds the views, wires the click and player-event handlers, shows the
 * skip and close buttons on request and plays a scale-in animation after the first layout.
 * initData then reads the extras, reports the open, shows the cover and sets a preview source;
 * with auto-play set, it waits for a layout pass plus 200 ms and calls startPlayback. The buttons
 * and the completion event both go through reportExit, which reports the close and posts bus
 * events, and finish sets a fixed result code.
 */
package com.fendadex.obberen.pad.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import io.reactivex.Observable;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.VideoMtaReporter;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.video.KlzzCommonVideoView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CommonVideoActivity extends CommonActivity implements View.OnClickListener {
    ImageView exitButton; //退出按钮
    KlzzCommonVideoView videoView;
    TextView skipButton;
    LinearLayout titleBar;
    ImageView backButton;
    /**
     * Holds the raw extra; for local videos it is a name under StorageUtils.getH5Dir(), and
     * reportExit posts this raw value, not the resolved path.
     */
    private String url;
    private int mtaKey;//mta统计对应的key


    /**
     * When true, reportExit also posts the url under finish_h5_video_key, whatever mtaKey is.
     */
    private boolean isH5Video = false;


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Skip and exit both report and close, but only the exit id makes reportExit post the
        // dismiss event.
        switch (v.getId()) {
            case R.id.tv_skip:
            case R.id.iv_exitVideo:
                reportExit(v.getId());
                finish();
                break;
        }
        // Runs after the switch, so every click is tracked, including those that just called
        // finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * @param context         上下文
     * @param httpUrl         视频地址
     * @param imgurl          封面图地址
     * @param mtaKey          用来跟踪video弹窗视频播放情况
     * @param startNow        是否自动播放
     * @param overCurrentPage 播放完成后是否关闭页面
     * @param isH5Video       是否H5视频
     * @return 启动页面的Intent
     */
    public static Intent createIntent(Context context, String httpUrl, String imgurl, int mtaKey, boolean startNow,
                                      boolean overCurrentPage, boolean isH5Video) {
        // Fixes the other options: not full screen, close shown, skip hidden, controls kept,
        // network source, start at 0 s. params_top_show is never set, so it reads as false.
        Intent intent = new Intent(context, CommonVideoActivity.class);
        intent.putExtra("params_url", httpUrl);
        intent.putExtra("params_img_url", imgurl);
        intent.putExtra("params_mta_key", mtaKey);
        intent.putExtra("params_full_key", false);
        intent.putExtra("params_close_key", true);
        intent.putExtra("params_skip_key", false);
        intent.putExtra("params_control_key", true);
        intent.putExtra("params_type_key", false);
        intent.putExtra("params_auto_key", startNow);
        intent.putExtra("params_edit_key", overCurrentPage);
        intent.putExtra("params_second_key", 0);
        intent.putExtra("params_is_h5_video_key", isH5Video);
        return intent;
    }


    /**
     * @param context         上下文
     * @param httpUrl         视频地址
     * @param autoFull        是否全屏
     * @param virtualTop      是否需要top标题
     * @param showClose       是否显示关闭按钮
     * @param showSkip        是否显示跳过按钮
     * @param showControl     是否显示控制层
     * @param localVideo      是否本地视频 true:本地视频 false：网络视频
     * @param startNow        是否自动播放
     * @param overCurrentPage 播放完成后是否关闭页面
     * @param seconds         开始播放的秒数
     * @param isH5Video       是否H5视频
     * @return 启动页面的Intent
     */
    public static Intent createFullIntent(Context context, String httpUrl, boolean autoFull, boolean virtualTop,
                                          boolean showClose, boolean showSkip, boolean showControl,
                                          boolean localVideo, boolean startNow, boolean overCurrentPage, int seconds, boolean isH5Video) {
        // Sets neither params_img_url nor params_mta_key, so the cover url is null and mtaKey is
        // 0, which turns off open and close reporting.
        Intent intent = new Intent(context, CommonVideoActivity.class);
        intent.putExtra("params_url", httpUrl);
        intent.putExtra("params_full_key", autoFull);
        intent.putExtra("params_top_show", virtualTop);
        intent.putExtra("params_close_key", showClose);
        intent.putExtra("params_skip_key", showSkip);
        intent.putExtra("params_control_key", showControl);
        intent.putExtra("params_type_key", localVideo);
        intent.putExtra("params_auto_key", startNow);
        intent.putExtra("params_edit_key", overCurrentPage);
        intent.putExtra("params_second_key", seconds);
        intent.putExtra("params_is_h5_video_key", isH5Video);
        return intent;
    }


    @Override
    public void finish() {
        // Every call to finish, from the buttons or the completion event, hands this result code
        // back to the caller.
        setResult(20200106);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_video;
    }

    @Override
    protected void initData() {
        // Uses videoView, so initView must already have assigned it.
        final Intent intent = getIntent();

        isH5Video = getIntent().getBooleanExtra("params_is_h5_video_key", false);

        String imgUrl = intent.getStringExtra("params_img_url");
        mtaKey = intent.getIntExtra("params_mta_key", 0);
        // 0 is the default for a missing extra and means no reporting; reportExit checks the same
        // value.
        if (mtaKey != 0) {
            VideoMtaReporter.onVideoOpen(mtaKey);
        }
        videoView.setPlayCoverVisible(true, imgUrl);
        boolean virtualFull = getIntent().getBooleanExtra("params_top_show", false);
        url = getIntent().getStringExtra("params_url");
        DataSource dataSource;
        // For local videos the extra is a file name resolved under the H5 directory, e.g. "a.mp4"
        // becomes getH5Dir() + "/" + "a.mp4".
        if (getIntent().getBooleanExtra("params_type_key", false)) {
            dataSource = new DataSource(StorageUtils.getH5Dir() + File.separator + url);
        } else {
            dataSource = new DataSource(url);
        }

        // Only prepares the view; startPlayback builds its own DataSource again from the same
        // extras.
        videoView.preDataSource(dataSource);//预览播放
        // Without this flag nothing starts playback here.
        if (intent.getBooleanExtra("params_auto_key", false)) {
            /**
             * 必须要获取之后才能设置数据源，否者很多属性就会为0
             */
            videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Ignores the value, which is always true once it passes the filter.
                private void onDelayElapsed(Boolean aBoolean) throws Exception {
                    startPlayback();
                }

                @Override
                public void onGlobalLayout() {
                    // Removed at once so this runs only on the first of many layout callbacks.
                    videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Waits 200 ms after layout, keeps at most one true value and switches back to
                    // the main thread before startPlayback touches the view.
                    Observable.just(intent.getBooleanExtra("params_auto_key", false))
                            .delay(200, TimeUnit.MILLISECONDS)
                            .filter(aBoolean -> aBoolean)
                            .take(1)
                            .observeOn(RxSchedulers.mainThread())
                            .as(autoDispose())
                            .subscribe(aBoolean -> onDelayElapsed(aBoolean));

                }
            });


        }

    }

    @Override
    protected void initView() {
        exitButton = (ImageView) findViewById(R.id.iv_exitVideo);
        videoView = (KlzzCommonVideoView) findViewById(R.id.baseVideoView);
        skipButton = (TextView) findViewById(R.id.tv_skip);
        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back_view);

        exitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // Lets hideControlCovers drop covers whenever the player hands over its receiver group.
        videoView.setOnReceiverGroupHandle(receiverGroup -> {
            hideControlCovers(receiverGroup);
        });

        videoView.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // On -99016 the close is reported with the exit-button id, so the dismiss event is
                // posted too. The page closes only if params_edit_key was true.
                if (eventCode == -99016) {
                    // 上报退出，按需关闭页面
                    reportExit(R.id.iv_exitVideo);
                    if (getIntent().getBooleanExtra("params_edit_key", false)) {
                        finish();
                    }
                }
            }
        });


        // These flags default to false; this code only ever makes the buttons visible, never hides
        // them.
        if (getIntent().getBooleanExtra("params_full_key", false)) {
            videoView.enterFullScreen();
        }

        if (getIntent().getBooleanExtra("params_skip_key", false)) {
            skipButton.setVisibility(View.VISIBLE);
        }

        if (getIntent().getBooleanExtra("params_close_key", false)) {
            exitButton.setVisibility(View.VISIBLE);
        }


        // Deferred to the first layout so the animation runs on a measured view, then unregistered
        // so it plays once.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Animation animation = AnimationUtils.loadAnimation(CommonVideoActivity.this, R.anim.dialog_scale_in);
                videoView.setAnimation(animation);
                animation.start();
            }
        });


    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }


    private void reportExit(int id) {
        int mtaKey = this.mtaKey;
        // A zero mtaKey skips both the close report and the dismiss post. The skip button's id
        // gets the close report but no dismiss post.
        if (mtaKey != 0) {
            VideoMtaReporter.onVideoClose(mtaKey);
            if (id == R.id.iv_exitVideo) {
                EventBus.getInstance().post(String.valueOf(this.mtaKey), "dissmiss_commonvideo_dialog_key");
            }
        }
        // Checked separately from mtaKey, so H5 videos post even without a key.
        if (isH5Video) {
            EventBus.getInstance().post(url, "finish_h5_video_key");
        }
    }


    private void startPlayback() {
        // State 4 resumes the current session. Any other state rebuilds the source from the
        // extras, like initData, and starts it.
        if (4 == videoView.getState()) {
            videoView.resume();
        } else {
            String url = getIntent().getStringExtra("params_url");
            DataSource dataSource;
            if (getIntent().getBooleanExtra("params_type_key", false)) {
                dataSource = new DataSource(StorageUtils.getH5Dir() + File.separator + url);
            } else {
                dataSource = new DataSource(url);
            }
            int seconds = getIntent().getIntExtra("params_second_key", 0);
            // Converts seconds to milliseconds before start, e.g. 15 becomes seekTo(15000); 0 or a
            // negative value skips the seek.
            if (seconds > 0) {
                videoView.seekTo(seconds * 1000);
            }
            videoView.start(dataSource);
        }
    }


    private void hideControlCovers(IReceiverGroup receiverGroup) {
        boolean intExtra = getIntent().getBooleanExtra("params_control_key", false);
        // A missing extra counts as false and removes the covers; createIntent always passes true
        // to keep them.
        if (!intExtra) {
            receiverGroup.removeReceiver("controller_cover");
            receiverGroup.removeReceiver("gesture_cover");
        }
    }


    /**
     * Needs API 21 for setTransitionName. The started page must use the same names, "thumbnail"
     * and "playIcon", for the shared-element transition to match.
     */
    @TargetApi(21)
    public static Bundle makeTransitionBundle(Activity activity, View cover, View playerWrapper) {
        // Assigning a transition name to the cover image
        cover.setTransitionName("thumbnail");
        Pair<View, String> thumbnailPair = new Pair<>(cover, "thumbnail");

        // Assigning a transition name to the play button icon
        playerWrapper.setTransitionName("playIcon");

        Pair<View, String> playButtonPair = new Pair<View, String>(playerWrapper, "playIcon");

        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, thumbnailPair, playButtonPair);
        return activityOptions.toBundle();
    }


}
