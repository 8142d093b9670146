/*
 * Shows a course summary page: the course name above a card that holds a Laya stage loaded from a
 * local course script. newInstance stores a CourseSummaryData in the arguments. initView2 binds
 * the views and wraps the card, then initData2 reads that data, builds the page URL and plays a
 * cloud animation, showing the stage only when the animation ends. Class-start tracking fires on
 * entry, and end tracking fires on the back button or when video playback completes, each reading
 * the current login info. Clicks are routed through SingleClickAspect with a prepared join point,
 * and handleBackClick holds the back-button logic.
 */
package com.fendadex.obberen.pad.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.JsonObject;
import com.fendadex.common.aop.SingleClickAspect;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.pagebean.CourseSummaryData;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class CourseSummaryFragment extends KlzzBaseLayaFragment implements View.OnClickListener {
    private TextView nameView;
    private CardView contentCard;
    LayaBoxWrapper layaView;
    private CourseSummaryData summaryData;
    private String courseName;
    private LayaEventAdapter layaCallback;
    private String pageUrl;

    /**
     * The data goes under the key params_data, which initData2 reads back; arguments are kept
     * across fragment re-creation, unlike constructor fields.
     */
    public static CourseSummaryFragment newInstance(CourseSummaryData courseSourceId) {
        CourseSummaryFragment courseReviewFragment = new CourseSummaryFragment();
        //创建bundle对象
        Bundle bundle = new Bundle();
        //存入数据
        bundle.putParcelable("params_data", courseSourceId);
        //将bundle传给fragment
        courseReviewFragment.setArguments(bundle);
        //返回fragment
        return courseReviewFragment;
    }

    @Override
    public void onCanExit() {
        VoiceWaveManager.getInstance().clearStates();
        super.onCanExit();
    }

    @Override
    public String getLayaUrl() {
        // Null until initData2 builds it.
        return pageUrl;
    }

    @Override
    public FrameLayout getLayaContainer() {
        // Relies on layaView, which initView2 creates; called before that it throws
        // NullPointerException.
        return layaView.getLayaContent();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_course_summary;
    }

    @Override
    protected void initData2() {
        VoiceWaveManager.getInstance().clearStates();
        CourseVideoViewInstance.getInstance().attach(this, layaView.getLayaContent());
        // Assumes newInstance supplied the arguments; without them getArguments() returns null and
        // this line throws.
        summaryData = getArguments().getParcelable("params_data");
        // A null course name becomes an empty string, so the title and the tracking calls that use
        // courseName never get null.
        this.courseName = com.blankj.utilcode.util.StringUtils.null2Length0(summaryData.getCourseName());
        nameView.setText(courseName);

        String courseSourceId = summaryData.getCourseSourceId();
        pageUrl = "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + courseSourceId + "&loadResMode=1";
        // The loading animation started when the cloud animation ends is hidden again by
        // onLayaLoaded in getLayaCallback once the stage has loaded.
        enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
            @Override
            public void endAnimation() {
                disperseCloudAnim();
                layaView.showLoadingAnim();
                showLaya();
            }
        });
        // Start tracking is skipped when the login live data holds no value yet.
        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                .ifPresent(myInfoBean -> trackAttendClassStart(myInfoBean));
        EventTracker.track(18,
                "courseCategory", summaryData.getCourseCategory(),
                "courseName", summaryData.getCourseName(),
                "courseStep", summaryData.getCourseStep(),
                "courseID", summaryData.getCourseId());
    }

    private void trackAttendClassStart(MyInfoBean myInfoBean) {
        // Start and end tracking share event id 52 but use trackEventWith and
        // trackEventSecondWith; the attend-class count is sent as a string through concatenation.
        PageEvent.trackEventWith(52,
                "courseName", courseName,
                "courseStep", "" + myInfoBean.getAttendClass());
    }

    private void trackAttendClassEnd(MyInfoBean myInfoBean) {
        PageEvent.trackEventSecondWith(52,
                "courseName", courseName,
                "courseStep", "" + myInfoBean.getAttendClass());
    }


    @Override
    protected void initView2() {
        // Must run before initData2, which writes nameView and reads layaView.
        nameView = findView(R.id.tv_name_course_review);
        contentCard = findView(R.id.cv_laya_content_course_review);
        layaView = new LayaBoxWrapper(contentCard);
        findView(R.id.iv_back_course_review).setOnClickListener((View.OnClickListener) this);
        VoiceWaveManager.getInstance().clearStates();
        CourseVideoViewInstance.getInstance().attach(this, layaView.getLayaContent());

    }

    /**
     * Static description of the onClick method, built once at class load by initJoinPoints and
     * reused for every click.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        org.aspectj.runtime.reflect.Factory aspectFactory = new org.aspectj.runtime.reflect.Factory(
                "CourseSummaryFragment.java", CourseSummaryFragment.class);
        clickJoinPoint = aspectFactory.makeSJP("method-execution",
                aspectFactory.makeMethodSig("1", "onClick", "com.fendadex.obberen.pad.ui.fragment.CourseSummaryFragment", "android.view.View",
                        "v", "", "void"), 184);

    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        try {
        // A fresh join point per click carries this fragment as both this and target, with v as
        // its argument.
        org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(clickJoinPoint, CourseSummaryFragment.this, CourseSummaryFragment.this, v);

        SingleClickAspect singleClickAspect = SingleClickAspect.getInstance();
        Object[] args = {CourseSummaryFragment.this,v,joinPoint};
        // The fragment, view and join point are packed into args, matching the parameters of
        // handleBackClick, and the click is handed to SingleClickAspect as a CourseSummaryTask
        // instead of being handled inline.
        singleClickAspect.aroundClick(new CourseSummaryTask(args).linkClosureAndJoinPoint(69648));

        // Auto-track reporting runs after the aspect call returns.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Static, so it takes the fragment as a parameter; any view other than the back button is
     * ignored.
     */
    static final void handleBackClick(CourseSummaryFragment courseSummaryFragment,View v, org.aspectj.lang.JoinPoint point) {
        if (v.getId() != R.id.iv_back_course_review) {
            return;
        }
        // End tracking is skipped when no login info is available, but the video still hides and
        // the page still exits.
        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                .ifPresent(myInfoBean -> {
                    courseSummaryFragment.trackAttendClassEnd(myInfoBean);
                });
        CourseVideoViewInstance.getInstance().hideVideo();
        courseSummaryFragment.callExitPage();
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // Created on first call and cached, so every later call returns the same adapter.
        if (layaCallback == null) {
            layaCallback = new LayaEventAdapter() {

                @Override
                public void onLayaLoaded() {
                    layaView.hiddenLoadingAnim();
                }

                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {
                    // A new completion listener is created on each call; its completion event
                    // reuses the end-tracking call with event id 52.
                    return new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {
                            NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                                    .ifPresent(myInfoBean -> {
                                        trackCompletion(myInfoBean);
                                    });
                        }

                        private void trackCompletion(MyInfoBean myInfoBean) {
                            PageEvent.trackEventSecondWith(52,
                                    "courseName", courseName,
                                    "courseStep", "" + myInfoBean.getAttendClass());
                        }

                        @Override
                        public void onClose() {

                        }
                    };
                }
            };
        }
        return layaCallback;
    }

    @Override
    public StageParams createLayaHelper() {
        // toJson parses the study info string from summaryData, so it needs initData2 to have run
        // first.
        return new StageParams(LessonType.SUMMARY) {
            @Override
            public JsonObject toJson() {
                return JsonUtils.parseJsonObject(summaryData.getStudyInfoData());
            }

            @Override
            public int getType() {
                return 97;
            }

            @Override
            public JsonObject getExtraData() {
                // No extra data is supplied to the stage.
                return null;
            }

        };
    }

    // 不经包装地重新抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so onClick can rethrow any Throwable
        // without declaring it; the erased cast cannot fail, and the return type only lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }

}
