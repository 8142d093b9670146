/*
 * Drives the pre-class waiting screen of a live-class fragment. loadPreClassAd parses a JSON
 * payload and shows either a default tip image or an image URL taken from data.info. It then seeds
 * the server clock from the time field and calls updateCountdown(true), and also wires the two
 * video buttons and a one-minute delayed reveal of them. updateCountdown compares the server clock
 * with the fragment's start time. While class has not started, a once-per-second Timer advances
 * that clock and repeats the update on the UI thread; once class begins, the buttons return and
 * the timer is cancelled.
 */
package com.fendadex.think.live;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PreClassCountdown {
    /**
     * The fragment owns every view this class touches, including the buttons, timesText,
     * webviewImage and layaCard.
     */
    private LiveClassFragment fragment;
    /**
     * 服务器时间戳
     **/
    private long serverTimeMillis;
    /**
     * 距离 上课时间剩余时间,<0 为剩余的倒计时
     **/
    public long remainingTime;

    /**
     * A non-null value means a countdown is running. Ticks check it, so cancelling and nulling it
     * turns any already-queued tick into a no-op.
     */
    Timer timer;

    /**
     * Ensures analytics event 92 is sent at most once per instance, however many ticks update the
     * text.
     */
    private boolean levelReported = false;


    public PreClassCountdown(LiveClassFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Only a call with firstHandler true can start the timer; ticks call back with false so they
     * never schedule a second timer. A remainingTime of exactly 0 does not count as started and
     * falls through to the text update.
     */
    public void updateCountdown(boolean firstHandler) {

        // 倒计时计算
        remainingTime = serverTimeMillis - fragment.startTimeMillis;

        // The initial delay aligns ticks to whole server seconds. For example, serverTimeMillis
        // 12345600 gives 600 ms past the second, so the first tick comes after 400 ms and then
        // every 1000 ms.
        if (firstHandler && remainingTime < 0 && timer == null) {
            // 倒计时隐藏按钮
            fragment.videoButton.setVisibility(View.GONE);
            fragment.eyeButton.setVisibility(View.GONE);

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer is checked on the timer thread and again on the UI thread, because
                    // cancelTimer may run between posting and executing.
                    if (timer != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timer != null) {
                                    serverTimeMillis += 1000L;
                                    updateCountdown(false);
                                }
                            }
                        });
                    }
                }
            }, 1000L - (serverTimeMillis % 1000L), 1000L);
        }

        // A positive value means the start time has passed. The countdown stops for good and the
        // video and eye buttons become visible again.
        if (remainingTime > 0) {
            cancelTimer();
            if (null == fragment)
                return;

            // 上课时间
            if (fragment.videoButton != null) {
                fragment.videoButton.setVisibility(View.VISIBLE);
            }
            if (fragment.eyeButton != null) {
                fragment.eyeButton.setVisibility(View.VISIBLE);
            }

            if (null != fragment.timesText) {
                fragment.timesText.setText(R.string.notice_class_time_over);
            }
            return;
        }

        // Skip the text update unless the fragment is visible and added, so getString
        // below runs only in that state.
        if (fragment == null || !fragment.isSupportVisible() || !fragment.isAdded())
            return;
        // The absolute remaining time is formatted and must split into exactly two fields. Any
        // other shape is treated as class time over and stops the timer.
        String remainingString = DateUtils.formatDuration(Math.abs(remainingTime));
        String minuteSecond[] = remainingString.split(":");
        if (minuteSecond.length != 2) {
            // 上课时间开始
            fragment.timesText.setText(R.string.notice_class_time_over);
            cancelTimer();
            return;
        }
        String minute = minuteSecond[0], second = minuteSecond[1];
        // The localized template is filled with two string arguments and rendered as HTML, so it
        // must take minute then second in that order.
        String waittingStr = fragment.getString(R.string.notice_class_waitting);
        String mToast = String.format(waittingStr, minute, second);
        fragment.timesText.setText(Html.fromHtml(mToast));
        if (!levelReported) {
            levelReported = true;
            PageEvent.trackEventLastWith(92, "level", "" + RouterServices.getLoginService().getCourseStep());
        }

    }


    /**
     * Safe to call repeatedly; after it runs, a later updateCountdown(true) may start a fresh
     * timer.
     */
    public void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }


    public void loadPreClassAd(String preClassAdHtml) {
        // A null or empty payload skips parsing, the image and the countdown, but the button
        // listeners and the 60-second reveal below are still set up.
        if (null == preClassAdHtml || "".equals(preClassAdHtml)) {
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(preClassAdHtml);
            } catch (JSONException e) {
                // Malformed JSON falls back to an empty object. info then stays null, so the
                // default image is shown, and time reads as 0.
                jsonObject = new JSONObject();
                e.printStackTrace();
            }

            JSONObject data = jsonObject.optJSONObject("data");

            String info = null;
            if (null != data)
                info = data.optString("info");

            // If info is empty or has no "http", the bundled tip drawable is shown instead of a
            // remote image.
            if (StringUtils.isEmpty(info) || info.indexOf("http") == -1) {
                fragment.webviewImage.setBackgroundResource(R.drawable.icon_tips_before_class);
            } else {
                // The URL runs from the first "http" up to the next double quote, or to the end of
                // info if there is none.
                String url = info.substring(info.indexOf("http"));
                int quoteIndex = url.indexOf("\"");
                if (quoteIndex != -1) {
                    url = url.substring(0, quoteIndex);
                }
                Glide.with(fragment).load(url).addListener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load also falls back to the bundled tip drawable. Returning
                        // false leaves Glide's own failure handling in place.
                        fragment.webviewImage.setBackgroundResource(R.drawable.icon_tips_before_class);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into webviewImage as
                        // usual.
                        return false;
                    }
                }).into(fragment.webviewImage);
            }

            // time is read in seconds and converted to milliseconds; a missing field gives 0.
            serverTimeMillis = jsonObject.optLong("time") * 1000L;
            updateCountdown(true);
        }

        // The video button reuses the shared video view: it releases any current playback,
        // attaches to layaCard and plays a fixed remote clip. On completion the video is hidden,
        // and on close it is only logged.
        fragment.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.logNativeInfo("打开课前动画");
                PageEvent.trackEventLastWith(93, "level", "" + RouterServices.getLoginService().getCourseStep());
                CourseVideoViewInstance.getInstance().release();
                CourseVideoViewInstance.getInstance().attach(fragment, fragment.layaCard);
                CourseVideoViewInstance.getInstance().playVideo(Uri.parse("https://cdn.edu-media.example/app/pc/web/static/video/PXanimation20191118.mp4"), true, true, new CourseVideoViewInstance.OnVideoCompletion() {
                    @Override
                    public void onCompleted() {
                        LogUtil.logNativeInfo("finish课前动画");
                        CourseVideoViewInstance.getInstance().hideVideo();
                    }

                    @Override
                    public void onClose() {
                        LogUtil.logNativeInfo("skip课前动画");
                    }
                });
                CourseVideoViewInstance.getInstance().setLeftButton(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The eye button follows the same playback steps as the video button, but sends no page
        // event.
        fragment.eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.logNativeInfo("打开眼保健操");
                CourseVideoViewInstance.getInstance().release();
                CourseVideoViewInstance.getInstance().attach(fragment, fragment.layaCard);
                CourseVideoViewInstance.getInstance().playVideo(Uri.parse("https://cdn.edu-media.example/app/pc/web/static/video/eye-exercise.mp4"), true, true, new CourseVideoViewInstance.OnVideoCompletion() {
                    @Override
                    public void onCompleted() {
                        LogUtil.logNativeInfo("finish眼保健操");
                        CourseVideoViewInstance.getInstance().hideVideo();
                    }

                    @Override
                    public void onClose() {
                        LogUtil.logNativeInfo("skip关闭眼保健操");
                    }
                });
                CourseVideoViewInstance.getInstance().setLeftButton(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // After 60 seconds the buttons are shown regardless of countdown state. The observer runs
        // on an io scheduler, so the view changes are posted to the UI thread, and autoDispose
        // drops the callback with the fragment's lifecycle.
        Observable
                .timer(60L, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.io())
                .as(fragment.autoDispose2())
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onNext(Long s) {
                        LogUtil.logNativeInfo("播放品宣");
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.videoButton != null) {
                                    fragment.videoButton.setVisibility(View.VISIBLE);
                                }

                                if (fragment.eyeButton != null) {
                                    fragment.eyeButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });

    }

}
