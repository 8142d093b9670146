/*
 * Plays one video whose URL and optional cover image come from intent extras. initView sets the
 * cover and the data source, and initData then seeks and starts playback on that same view.
 */
package com.fendadex.think.mainpage.other;

import android.text.TextUtils;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.ui.video.KlzzCommonVideoView;

public class TestVideoActivity extends CommonActivity {

    KlzzCommonVideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_video;
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.videoView);
        String url = getIntent().getStringExtra("params_url");
        String imgUrl = getIntent().getStringExtra("params_img_url");
        videoView.setPlayCoverVisible(true);
        // The cover stays visible either way. A thumbnail is only set when the image extra is
        // neither null nor empty.
        if (!TextUtils.isEmpty(imgUrl)) {
            videoView.setPlayCoverThumbnail(imgUrl);
        }
        videoView.setDataSource(new com.kk.taurus.playerbase.entity.DataSource(url));
    }

    @Override
    protected void initData() {
        // Relies on the data source that initView already attached to this view.
        videoView.seekTo(1);
        videoView.start();
    }
}
