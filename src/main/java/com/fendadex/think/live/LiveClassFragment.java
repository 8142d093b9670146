package com.fendadex.think.live;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.base.KlzzBaseRTCFragment;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.io.File;

/**
 * The live class: joins the class's RTC room, runs the lesson's courseware in Laya and, until the
 * class starts, shows the pre-class tips with a countdown (PreClassCountdown).
 */
public class LiveClassFragment extends KlzzBaseRTCFragment implements View.OnClickListener {

    /** Class start, in milliseconds, as PreClassCountdown compares it with the server time. */
    long startTimeMillis;
    View videoButton;
    View eyeButton;
    TextView timesText;
    ImageView webviewImage;
    View layaCard;

    private LayaBoxWrapper cloudAnimHelper;
    private GoClassBean goClassBean;
    private PreClassCountdown countdown;
    private LayaEventAdapter layaListener;

    public static LiveClassFragment newInstance(CourseAdapterClassBean data, GoClassBean goClassBean, int dialogHomeworkTryTopic) {
        LiveClassFragment fragment = new LiveClassFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("params_data", data);
        arguments.putParcelable("go_class", goClassBean);
        arguments.putInt("dialog_homework_try_topic", dialogHomeworkTryTopic);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_live_class;
    }

    @Override
    protected void initView2() {
        super.initView2();
        layaCard = findView(R.id.cv_content_live);
        webviewImage = (ImageView) findView(R.id.iv_live_before_class);
        timesText = (TextView) findView(R.id.tv_live_countdown);
        videoButton = findView(R.id.iv_live_video);
        eyeButton = findView(R.id.iv_live_eye);
        findView(R.id.iv_live_back).setOnClickListener(this);
        cloudAnimHelper = new LayaBoxWrapper(layaCard);
    }

    @Override
    protected void initData2() {
        GlobalState.pageState = LessonType.LIVE;
        goClassBean = getArguments().getParcelable("go_class");
        // The enter-class reply gives the start in seconds.
        startTimeMillis = goClassBean.getStartTime() * 1000L;
        CourseVideoViewInstance.getInstance().attach(this, cloudAnimHelper.getLayaContent());

        countdown = new PreClassCountdown(this);
        new BaseViewModelProvider(this).get(LiveClassViewModel.class).H1(tips -> countdown.loadPreClassAd((String) tips));

        LogUtil.logNativeInfo("直播 进入课堂 roomId:" + goClassBean.getRoomId());
        // The student joins as a broadcaster (role 1) on the engine the class was set up with.
        initRtc(goClassBean.getCpbUse(), 1);
        joinRoomId(goClassBean.getRoomId());
        cloudAnimHelper.showLoadingAnim();
        initLaya();
    }

    @Override
    public String getLayaUrl() {
        return "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course="
                + goClassBean.getCoursewareCode() + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return cloudAnimHelper.getLayaContent();
    }

    @Override
    public boolean isLayaFixed() {
        return true;
    }

    @Override
    public StageParams createLayaHelper() {
        return new StageParams(LessonType.LIVE) {
            @Override
            public int getType() {
                return goClassBean.getCourseType();
            }

            @Override
            public JsonObject toJson() {
                return null;
            }
        };
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        if (layaListener == null) {
            layaListener = new LayaEventAdapter() {
                @Override
                public void onLayaLoaded() {
                    cloudAnimHelper.hiddenLoadingAnim();
                }

                @Override
                public void onLessonStart() {
                    // The class has begun: the countdown stops and the pre-class tips go away.
                    countdown.cancelTimer();
                    webviewImage.setVisibility(View.GONE);
                    timesText.setVisibility(View.GONE);
                }

                @Override
                public void onLessonEnd() {
                    callExitPage();
                }
            };
        }
        return layaListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_live_back) {
            callExitPage();
        }
    }

    @Override
    public void onCanExit() {
        countdown.cancelTimer();
        super.onCanExit();
    }
}
