/*
 * Plays a local opening video, then routes to the next page when playback reports -99016 or when
 * the skip label is tapped. Both paths go through onVideoFinished, which marks the video as seen
 * in AppPrefs before routeToNextPage stops the player, navigates and finishes. initData uses
 * videoView, so it relies on initView having bound the views first. lastPlayerEvent remembers the
 * last handled player code, so the player is paused and resumed only while that code is -99004.
 */
package com.fendadex.think.mainpage.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.helper2.AppPrefs;

import java.io.File;

@Route(path = "/mainpage/openvideo")
public class OpeningVideoActivity extends CommonActivity {

    private BaseVideoView videoView;
    private TextView skipView;

    /**
     * Stays -1 until the listener handles a code. After -99016, onPause and onResume leave the
     * player alone.
     */
    private int lastPlayerEvent = -1;

    private void routeToNextPage() {
        videoView.stop();
        videoView.stopPlayback();

        // The extra defaults to true, so an Intent without it goes to the container home.
        // Otherwise a logged-in user with sex 3 goes to toMainPageNotify(0), any other logged-in
        // user goes to the container home, and a logged-out user goes to the main page root.
        if (getIntent().getBooleanExtra("params_to_h5", true)) {
            KlzzNavigator.getInstance(this).toContainerHome();
        } else {
            if (RouterServices.getLoginService().isLoggedIn()) {
                if (UserBeanDoKV.newInstance().getData().getSex() == 3) {
                    KlzzNavigator.getInstance(this).toMainPageNotify(0);
                } else {
                    KlzzNavigator.getInstance(this).toContainerHome();
                }
            } else {
                KlzzNavigator.getInstance(this).toMainPageRoot();
            }
        }
        finish();
    }

    /**
     * 播放结束时，设置已观看开机动画，并跳转下一页
     */
    private void onVideoFinished() {
        PageEvent.trackEventSecond(4);

        // 记录已观看开机动画
        AppPrefs.setOpeningVideoLooked();
        routeToNextPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_opening_video;
    }

    @Override
    protected void initData() {

        String filePath = getIntent().getStringExtra("params_file_path");
        // An empty path, or a path to a file that does not exist, closes the page with no
        // tracking, playback or routing.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }

        PageEvent.trackEventLast(3);

        videoView.setDataSource(new DataSource(filePath));
        videoView.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    case -99004:
                        lastPlayerEvent = -99004;
                        PageEvent.trackEvent(4);
                        break;

                    case -99016:
                        lastPlayerEvent = -99016;
                        // The skip label calls the same method, so finishing and skipping record
                        // and route identically.
                        onVideoFinished();
                        break;
                }
            }
        });
        videoView.start();
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.vv_video);
        skipView = findViewById(R.id.tv_skip);
        PageEvent.trackEvent(5);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳过，发送打点
                PageEvent.trackEventSecond(5);
                onVideoFinished();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lastPlayerEvent == -99004) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lastPlayerEvent == -99004) {
            videoView.resume();
        }
    }
}
