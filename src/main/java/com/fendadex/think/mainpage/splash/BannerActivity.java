/*
 * Shows a full-screen ad image taken from a DataWrap in the launching Intent, counts its display
 * time down on the skip label, and closes itself in any of three cases: the countdown ends, the
 * skip label is tapped, or the user returns from the ad's link. createIntent stores the DataWrap
 * under "params_data", and initData reads it back after initView has bound the views. Every exit
 * goes through the overridden finish, so the caller always gets RESULT_OK. The back key is
 * ignored, so only these paths can close the page.
 */
package com.fendadex.think.mainpage.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.RequestBuilder;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DateUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.bean.DataWrap;
import com.fendadex.obberen.pad.helper2.ToastHelper;

import java.util.concurrent.TimeUnit;

/**
 * 启动页广告图页面
 */
@Route(path = "/mainpage/banner")
public class BannerActivity extends CommonActivity implements View.OnClickListener {

    private ImageView bannerImage;
    private TextView skipText;

    /**
     * Wall-clock time in milliseconds when the ad became visible. The banner click handler
     * subtracts it to report how long the ad was seen.
     */
    private long startTime = 0;
    /**
     * 防止快速触发
     */
    private ClickThrottle clickThrottle = new ClickThrottle(500);

    /**
     * 广告图跳转链接后退回到当前界面时需要关闭本页面
     */
    private boolean linkOpened;

    /**
     * Ad payload read from the Intent. Both click branches read title and link from it, so clicks
     * rely on initData having found a non-null value.
     */
    private DataWrap adData;

    public static Intent createIntent(DataWrap dataWrap) {
        Intent intent = new Intent(Utils.getApp(), BannerActivity.class);
        intent.putExtra("params_data", dataWrap);
        return intent;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Closes the page on the last tick. Because of take(duration + 1), the ticks run 0..duration,
     * so this fires once, on the final emission.
     */
    private void finishOnCountdownEnd(int duration, Long tick) throws Exception {
        if (tick == duration) {
            finish();
        }
    }

    /**
     * Shows the seconds left as duration minus tick. For example, duration 3 gives 3, 2 and 1 on
     * ticks 0 to 2. On tick 3, finish has already been requested before 0 is written.
     */
    private void updateSkipText(int duration, Long tick) throws Exception {
        skipText.setText(String.format("%s %d", StringUtils.getString(R.string.skip),
                duration - tick));
    }

    /**
     * Counts down once per second on the main thread, and a duration of zero or less becomes 3.
     * The first tick arrives only after one second, so until then the label keeps its layout text.
     */
    private void startCountdown(int duration) {
        if (duration <= 0) {
            duration = 3;
        }

        // Final copy of duration so the lambdas below can capture it after the parameter was
        // reassigned.
        final int timeLength = duration;
        Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread())
                .take(timeLength + 1)
                .doOnNext(tick -> finishOnCountdownEnd(timeLength, tick))
                .doOnNext(tick -> updateSkipText(timeLength, tick))
                .as(autoDispose())
                .subscribe();
    }

    @Override
    public void finish() {
        // Setting the result here means skip, countdown end, return from a link and missing data
        // all report RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressedSupport() {
        // 不响应返回键
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banner;
    }

    @Override
    protected void initData() {
        adData = getIntent().getParcelableExtra("params_data");
        // Without ad data there is nothing to show, so the page closes at once and no countdown or
        // tracking starts.
        if (null == adData) {
            finish();
        } else {
            ((RequestBuilder) com.bumptech.glide.Glide.with(this)
                    .load(adData.imgUrl)
                    .fitCenter())
                    .into(bannerImage);

            startCountdown(adData.duration);

            // 广告上架就打点
            EventTracker.track(64, "adsName", adData.title, "reachTime", DateUtils.getNowString());

            startTime = DateUtils.now().getTime();
        }
    }

    @Override
    protected void initView() {
        bannerImage = findViewById(R.id.iv_banner);
        skipText = findViewById(R.id.tv_skip);
        bannerImage.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // The skip label is drawn at 1.5 times its size whenever DeviceUtils.isTablet() is false.
        if (!DeviceUtils.isTablet()) {
            // 放大跳过按钮
            skipText.setScaleX(1.5F);
            skipText.setScaleY(1.5F);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // linkOpened is set only after a link Activity was started, so the first resume after
        // coming back closes the page. The initial resume passes through because the flag is still
        // false.
        if (linkOpened) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_banner) {
            // A banner tap does nothing when StringUtils.isEmpty(adData.link) is true or when the 500 ms
            // throttle refuses the click.
            if (!StringUtils.isEmpty(adData.link) && clickThrottle.canClick()) {
                // Both tracking calls run before the link is parsed. seeTime is whole seconds
                // since startTime, so 4,700 ms gives 4.
                ExtraEvent.trackAll(45, "activity", adData.title);

                // 跳转网页打点
                EventTracker.track(66,
                        "adsName", adData.title,
                        "reachTime", DateUtils.getNowString(),
                        "seeTime", (DateUtils.now().getTime() - startTime) / 1000L
                );

                Uri uri = Uri.parse(adData.link);
                // A link whose parsed path is empty opens nothing, even though the clicks were
                // already tracked.
                if (!TextUtils.isEmpty(uri.getPath())) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Set only after startActivity returns, so a failed launch leaves closing
                        // to the countdown or the delayed close.
                        linkOpened = true;
                    } catch (ActivityNotFoundException e) {
                        // No Activity can handle the link, so an error toast is shown and
                        // closeActivity runs one second later.
                        ToastHelper.showError("没有找到浏览器");
                        ThreadUtils.runOnUiThreadDelayed(this::closeActivity, 1000L);
                    } catch (Exception e) {
                        ApiException.from(e);
                    }
                }
            }
        } else if (id == R.id.tv_skip) {
            ExtraEvent.trackAll(46, "activity", adData.title);

            // 跳过
            EventTracker.track(65, "adsName", adData.title, "page_name", "启动页广告");

            finish();
        }
    }
}
