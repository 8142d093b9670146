/*
 * Shows a full-screen guide popup over a host activity, with a rounded guide image, a button that
 * opens a download web page in an external app, an optional help-video button and a close button.
 * The constructor sets the layout and wires the listeners in initViews. It then calls bindGuide,
 * which stores the course name and video URL that onClick and dismiss read later. Null arguments
 * become empty strings first, so a missing video URL simply hides the video button. Opening the
 * popup, tapping either action button and closing it each send an EventTracker event.
 */
package com.fendadex.think.homework.litteteacher;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Title: 小老师引导弹窗-重新上传
 */
public final class LittleTeacherGuideDialog
        extends ToastDialogBuilder<LittleTeacherGuideDialog>
        implements View.OnClickListener {

    /**
     * Empty rather than null when no help video was given; the video button is hidden in that
     * case.
     */
    private String helpVideoUrl;
    /**
     * Never null after construction; sent as the "coursename" property of every event this popup
     * reports.
     */
    private String courseName;
    private ImageView guideImage;
    private EasyTextView videoGuideView;

    public LittleTeacherGuideDialog(FragmentActivity host, String courseName,
                                    String guide, String helpVideoUrl) {
        super(host);
        // The layout must be set before initViews, because initViews looks up views inside it.
        setContentView(R.layout.dialog_little_teacher_guide);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // initViews has to run before bindGuide, which uses guideImage and videoGuideView.
        initViews();
        // null2Length0 turns null into an empty string, so bindGuide and the click handlers can
        // test with TextUtils.isEmpty and send the course name without null checks.
        bindGuide(StringUtils.null2Length0(courseName), StringUtils.null2Length0(guide), StringUtils.null2Length0(helpVideoUrl));
    }

    /**
     * 绑定数据信息
     */
    private void bindGuide(String courseName, String guide, String helpVideoUrl) {
        this.courseName = courseName;
        this.helpVideoUrl = helpVideoUrl;

        videoGuideView.setVisibility(TextUtils.isEmpty(helpVideoUrl) ?
                View.GONE : View.VISIBLE);

        // 50 dp converted to pixels for the current screen and used as the corner radius of the
        // guide image.
        int padding = AutoSizeUtils.dp2px(Utils.getApp(), 50);
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(padding));
        // The guide image is loaded into guideImage with rounded corners; guide is an empty string
        // when none was passed. Glide.with(activity) ties the request to the host activity's
        // lifecycle.
        Glide.with(getHostActivity()).load(guide).apply(options).into(guideImage);

        // The opening event carries no properties; the matching closing event with step and course
        // name is sent in dismiss.
        EventTracker.track(58);
    }

    private void initViews() {
        this.guideImage = findViewById(R.id.iv_main_guide);
        this.videoGuideView = findViewById(R.id.tv_video_guide);
        findViewById(R.id.tv_down_guide).setOnClickListener(this);
        this.videoGuideView.setOnClickListener(this);
        findViewById(R.id.iv_close_guide).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // The popup is closed first, and then the closing event is sent with the login step as it
        // stands at that moment.
        super.dismiss();
        EventTracker.track(58,
                "step", RouterServices.getLoginService().getStep(),
                "coursename", courseName,
                "page_name", "小老师引导弹窗页面");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int vId = v.getId();
        // The step is read once per click and used by whichever event that branch sends.
        String step = RouterServices.getLoginService().getStep();
        if (vId == R.id.iv_close_guide) {
            dismiss();
        } else if (vId == R.id.tv_down_guide) {
            // 标识下载
            EventTracker.track(57,
                    "step", step,
                    "button_name", "下载家长端APP",
                    "coursename", courseName,
                    "page_name", "小老师引导弹窗页面");
            String url = "https://www.app.example/static/parent/web/index.html?t=1594104982875#/downloadApp?type=4&enter=97";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app can handle ACTION_VIEW for this
            // URI; the tap then does nothing, so startActivity never throws
            // ActivityNotFoundException.
            if (intent.resolveActivity(getHostActivity().getPackageManager()) != null) {
                getHostActivity().startActivity(intent);
            }
        } else if (vId == R.id.tv_video_guide) {
            EventTracker.track(57,
                    "step", step,
                    "button_name", "查看视频帮助",
                    "coursename", courseName,
                    "page_name", "小老师引导弹窗页面");

            if (TextUtils.isEmpty(helpVideoUrl)) {
                ToastHelper.showError("视频数据异常");
            }

            ExtraEvent.trackAll(37);
            // Uses the same createFullIntent argument list as the help button in
            // LittleTeacherVideoActivity.
            Intent intent = CommonVideoActivity.
                    createFullIntent(getHostActivity(), helpVideoUrl, false, true, true, false, true, false, true,
                            false, 1, false);

            getHostActivity().startActivity(intent);
        }
        // Every click is reported to Sensors Data after whichever branch ran, including the close
        // button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
