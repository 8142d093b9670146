/*
 * Fragment that plays a course review in a Laya stage loaded from the local common course
 * directory, with page and subject navigation buttons. initView2 binds the views and wraps the
 * content card in layaView. initData2, which uses those views, reads CourseReviewData from the
 * arguments and runs the cloud animation, which then starts initLaya. The stage reports its
 * position through onLessonStatusDetail; this updates the buttons and submits the review once, on
 * the first report of the last page. Clicks pass through SingleClickAspect via
 * CourseReviewClickCall before reaching handleClick. createLayaHelper builds the StageParams whose
 * JSON tells the stage where to start.
 */
package com.fendadex.think.review;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.SingleClickAspect;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.api.RetrofitRequest;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.helper2.bridge.command.VideoCommands;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * @desc ：课程回顾
 */
@Route(path = "/review/reviewfragment")
public class CourseReviewFragment extends KlzzBaseLayaFragment implements View.OnClickListener {

    /**
     * Releases the shared video view and resets the voice wave manager before the base exit
     * handling runs.
     */
    @Override
    public void onCanExit() {
        CourseVideoViewInstance.getInstance().release();
        VoiceWaveManager.getInstance().reset();
        super.onCanExit();
    }

    private ImageView  previewPageButton, previewSubjectButton, nextPageButton, nextSubjectButton,
            refreshButton;
    private TextView  nameText, previewPageText, nextPageText, titleText;
    private CardView contentCard;
    LayaBoxWrapper    layaView;


    /**
     * Set back to false by initData2 and to true by submitReview, so each load submits at most
     * once.
     */
    private boolean submitted;
    private String courseName;
    private CourseReviewData reviewData;
    /**
     * Stays 0 when the id string fails to parse, and submitReview then sends 0.
     */
    private int courseId;
    private String indexUrl;


    private LayaEventAdapter layaCallback;

    /**
     * Stops the Laya controller before sending prevPage or nextPage. Unlike navigateSubject, it
     * shows no loading indicator.
     */
    private void navigatePage(boolean pre) {
        getLayaController().stop();

        JsonObject object = new JsonObject();
        object.addProperty("cmd", pre ? "prevPage" : "nextPage");
        sendToLaya(object);
    }




    private void navigateSubject(boolean pre) {
        getLayaController().stop();

        JsonObject object = new JsonObject();
        object.addProperty("cmd", pre ? "prevSubj" : "nextSubj");
        sendToLaya(object);

        // The loading indicator is cleared by dismissLoading in onLessonStatusDetail, once the
        // stage reports its new position.
        showLoading();

    }

    /**
     * The data is stored under "params_data", the key that initData2 reads back.
     */
    public static CourseReviewFragment newInstance(CourseReviewData reviewData) {
        CourseReviewFragment fragment = new CourseReviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("params_data", reviewData);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public String getLayaUrl() {
        indexUrl =
                "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + reviewData.getCourseSourceId()+"&loadResMode=1";
        return indexUrl;
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaView.getLayaContent();
    }

    @Override
    protected int getLayoutId2() {
        // Both layouts must contain every id that initView2 looks up, or findView results will be
        // missing.
        return DeviceUtils2.isPad() ? R.layout.activity_course_review : R.layout.activity_course_review_phone;
    }

    /**
     * Runs after the cloud animation ends. The loading animation it shows is hidden by
     * onLayaLoaded once the stage has loaded.
     */
    private void onCloudAnimFinished() {
        disperseCloudAnim();
        layaView.showLoadingAnim();
        initLaya();
    }


    @Override
    protected void initData2() {
        submitted = false;
        // Without arguments only a toast is shown; reviewData stays null and neither the animation
        // nor the Laya load starts.
        if (getArguments() == null) {
            ToastUtils.show("数据异常");
        } else {
            reviewData = getArguments().getParcelable("params_data");
            VoiceWaveManager.getInstance().reset();

            // Attaches the shared video view to the same container that holds the Laya content.
            CourseVideoViewInstance.getInstance().attach(this,layaView.getLayaContent());

            courseName = StringUtils.null2Length0(reviewData.getCourseName());
            nameText.setText(courseName);
            // A parse failure is only printed, and courseId keeps its previous value.
            try {
                courseId = Integer.parseInt(reviewData.getCourseId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            enterProgressCloudAnim(this::onCloudAnimFinished);

            // Lectures are labelled as pages, while other courses are labelled as levels.
            titleText.setText(reviewData.isLecture() ? "讲座资料" : "课件复习");
            previewPageText.setText(reviewData.isLecture() ? "上一页" : "上一关");
            nextPageText.setText(reviewData.isLecture() ? "下一页" : "下一关");

            PageEvent.trackEventWith(52, "courseName", courseName, "courseStep",  ""+ RouterServices.getLoginService().getCourseStep());

            EventTracker.track(19, "courseCategory", reviewData.getCourseCategory(), "courseName"
                    , reviewData.getCourseName(), "courseStep", reviewData.getCourseStep(), "courseID",
                    reviewData.getCourseId());
        }
    }



    @Override
    protected void initView2() {
        previewPageButton = (ImageView) findView(R.id.iv_preview_course_review);
        previewSubjectButton = (ImageView) findView(R.id.iv_preview_question_course_review);
        nextPageButton = (ImageView) findView(R.id.iv_next_course_review);
        nextSubjectButton = (ImageView) findView(R.id.iv_next_question_course_review);
        refreshButton = (ImageView) findView(R.id.iv_refresh_course_review);
        nameText = (TextView) findView(R.id.tv_name_course_review);
        contentCard = (CardView) findView(R.id.cv_laya_content_course_review);
        previewPageText = (TextView) findView(R.id.tv_preview_course_preview);
        nextPageText = (TextView) findView(R.id.tv_next_course_preview);
        titleText = (TextView) findView(R.id.tv_title_course_review);

        // getLayaContainer and initData2 both use layaView, so it has to be created here, before
        // either of them runs.
        layaView = new LayaBoxWrapper(contentCard);


        refreshButton.setOnClickListener(this);
        previewPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        previewSubjectButton.setOnClickListener(this);
        nextSubjectButton.setOnClickListener(this);
        findView(R.id.iv_back_course_review).setOnClickListener(this);
    }

    /**
     * Dispatches by view id and is reached only through CourseReviewClickCall, after the click
     * aspect lets the call proceed; joinPoint is not read here, and ids not listed do nothing.
     */
    static final void handleClick(CourseReviewFragment courseReviewFragment, View view, JoinPoint joinPoint) {
        int id = view.getId();
        if (id == R.id.iv_back_course_review) {
            // Observes the login info with this fragment as lifecycle owner, so reportCourseVisit
            // fires when non-null info arrives; the video view is then released and the page
            // exits.
            RouterServices.getLoginService().getMyInfoLiveData().observe(courseReviewFragment, courseReviewFragment::reportCourseVisit);
            CourseVideoViewInstance.getInstance().release();
            courseReviewFragment.callExitPage();
        } else if (id == R.id.iv_refresh_course_review) {
            courseReviewFragment.flashPage();
        } else if (id == R.id.iv_preview_course_review) {
            courseReviewFragment.navigatePage(true);
        } else if (id == R.id.iv_preview_question_course_review) {
            courseReviewFragment.navigateSubject(true);
        } else if (id == R.id.iv_next_course_review){
            courseReviewFragment.navigatePage(false);
        }else if (id == R.id.iv_next_question_course_review) {
            courseReviewFragment.navigateSubject( false);
        }
    }

    private  void reportCourseVisit(MyInfoBean infoBean){
        if (infoBean != null) {
            PageEvent.trackEventSecondWith(52, "courseName", courseName, "courseStep",  ""+ RouterServices.getLoginService().getCourseStep());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        try {
            // Bundles this fragment, the view and a fresh JoinPoint into a closure, so
            // SingleClickAspect.aroundClick decides whether handleClick runs; the SensorsData
            // click tracking follows regardless.
            JoinPoint joinPoint = Factory.makeJP(joinPointFactory, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.getInstance();
            Object[] args = {this, view, joinPoint};
            aspect.aroundClick(new CourseReviewClickCall(args).linkClosureAndJoinPoint(69648));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this statement never completes; it only marks the path
            // as ending.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable from the click advice without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Built once in the static initializer and shared by every instance for its JoinPoint.
     */
    private static JoinPoint.StaticPart joinPointFactory;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CourseReviewFragment.java", CourseReviewFragment.class);
        // Describes onClick(View v) as a method-execution join point, which is the form the click
        // aspect receives.
        joinPointFactory = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.fendadex.think.review.CourseReviewFragment", "android.view.View", "v", "", "void"), 285);
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // The adapter is created on first request and then reused, so the stage always reports to
        // the same callbacks.
        if (layaCallback == null) {
            layaCallback = new LayaEventAdapter() {
                @Override
                public void onLessonStatusDetail(int commandId, boolean valid, JsonObject requestParams, JsonObject eventArgs, int currentVolume, int leftVolume) {
                    JsonArray page = eventArgs.getAsJsonArray("page");
                    JsonArray subject = eventArgs.getAsJsonArray("subject");
                    // page and subject are [current, total] pairs counted from 1. Example: page
                    // [3,3] disables next and submits if not yet submitted; arrays shorter than
                    // two elements are ignored.
                    if (page != null && !page.isJsonNull() && page.size() >= 2) {
                        updatePageButtons(page.get(0).getAsInt(), page.get(1).getAsInt());
                        // The first event that reports the last page triggers the submit.
                        if (!submitted && page.get(0).getAsInt() == page.get(1).getAsInt()) {
                            CourseReviewFragment.this.submitReview();
                        }
                    }
                    if (subject != null && !subject.isJsonNull() && subject.size() >= 2) {
                        updateSubjectButtons( subject.get(0).getAsInt(), subject.get(1).getAsInt());
                    }
                    // Called on every status report, which clears the indicator shown by
                    // navigateSubject.
                    dismissLoading();
                }

                @Override
                public void onLayaLoaded() {
                    layaView.hiddenLoadingAnim();
                }

                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {
                    return new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {
                            // When a video finishes playing, a stop notice is sent.
                            VideoCommands.sendNotice(VideoCommands.videoMessage
                                    ("stop",true));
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
    protected StageParams createLayaHelper() {
        // Little-teacher reviews use LITTLE_TEACHER_REVIEW and type 1; every other review,
        // including a null reviewData, uses REVIEW and type 2.
        return new StageParams(reviewData !=null && reviewData.isLittleTeacher() ?
                LessonType.LITTLE_TEACHER_REVIEW : LessonType.REVIEW) {

            @Override
            public int getType() {
                return reviewData != null && reviewData.isLittleTeacher() ? 1 : 2;
            }

            @Override
            public JsonObject toJson() {
                JsonObject object = new JsonObject();
                if (reviewData !=null && reviewData.isLittleTeacher()) {
                    // start from the given "page_subject" index, otherwise jump to the last page
                    if(!TextUtils.isEmpty(reviewData.getLevel()) && reviewData.getLevel().contains("_")){
                        String pageIndex = reviewData.getLevel();
                        // Example: level "2_3" gives startPageIdx ["2","3"], added as strings.
                        String[] split = pageIndex.split("_");
                        JsonArray jsonArray = new JsonArray();
                        jsonArray.add(split[0]);
                        jsonArray.add(split[1]);
                        object.add("startPageIdx",jsonArray);
                    }else {
                        // With no start index the stage opens on the last page, so the next button
                        // is greyed and disabled in advance.
                        object.addProperty("toLastPage",1);
                        nextPageButton.setClickable(false);
                        nextPageButton.setAlpha(0.5f);
                        nextPageText.setAlpha(0.5f);
                    }


                    // Little-teacher options are nested under "extend"; in every other case an
                    // empty object is returned.
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.add("extend",object);
                    return jsonObject;
                }
                return object;
            }

            @Override
            public JsonObject getExtraData() {
                // Parses the study info string from reviewData into JSON for the stage.
                return JsonUtils.parseJsonObject(reviewData.getStudyInfoData());
            }
        };
    }


    private void submitReview() {
        // Set before the request, so later status events never resubmit, even if the request
        // fails.
        submitted = true;
        PageEvent.trackEventSecondWith(52, "courseName", courseName, "courseStep",  ""+ RouterServices.getLoginService().getCourseStep());
        RetrofitRequest.getInstance().getService()
                .doSubmitForCourse(courseId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<HttpResponse>() {
                    @Override
                    public void onNext(HttpResponse httpResponse) {
                        AppLog.verbose("ok");
                    }

                });
    }

    private void updateSubjectButtons(  int subj, int subjCount) {
        // Example: subject 1 of 1 hides both buttons; subject 2 of 3 shows both and leaves both
        // clickable.
        final boolean hasSubj = !(subj == 1 && subjCount == 1);
        previewSubjectButton.setVisibility(hasSubj ? View.VISIBLE : View.GONE);
        nextSubjectButton.setVisibility(hasSubj ? View.VISIBLE : View.GONE);

        previewSubjectButton.setClickable(subj != 1);
        // At either end the button becomes unclickable and switches to its _h drawable.
        previewSubjectButton.setImageResource(subj == 1 ? R.drawable.btn_syt_h : R.drawable.btn_syt);

        nextSubjectButton.setClickable(subj != subjCount);
        nextSubjectButton.setImageResource(subj == subjCount ? R.drawable.btn_xyt_h : R.drawable.btn_xyt);
    }

    private void updatePageButtons(int page, int pageCount) {
        // Example: page 1 of 5 disables and dims previous; page 5 of 5 disables next and fires
        // event 50, once for every status report on the last page.
        previewPageButton.setClickable(page != 1);
        nextPageButton.setClickable(page != pageCount);
        previewPageButton.setAlpha(page != 1 ? 1f : 0.5f);
        nextPageButton.setAlpha(page != pageCount ? 1f : 0.5f);
        previewPageText.setAlpha(page != 1 ? 1f : 0.5f);
        nextPageText.setAlpha(page != pageCount ? 1f : 0.5f);
        if (page == pageCount) {
            PageEvent.trackEventLastWith(50, "courseName", this.courseName, "courseStep",  ""+ RouterServices.getLoginService().getCourseStep());
        }
    }
}
