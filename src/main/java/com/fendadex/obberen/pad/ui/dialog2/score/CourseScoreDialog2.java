/*
 * Shows a star rating form with one row per dimension plus a free-text suggestion. It submits the
 * form through ParentCourseScoreViewModel and shows a success message once the result LiveData
 * reports code 0. Launcher loads the dimension data first and opens the dialog only when that data
 * arrives. initView binds the views; afterInit builds the DimensionRatingAdapter, the debounced
 * rating analytics and the keyboard handling, then calls populateViews, which fills the form and
 * starts observing submit results. Rating changes pass through onDimensionRatingChanged into
 * updateSubmitState, which keeps the confirm button and the low-star hint in step with the scores.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.KeyboardUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.dialog2.CommonDialogFragment;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseDimensionBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.ScoreDataBean;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CourseScoreDialog2 extends CommonDialog implements View.OnClickListener {
    private FragmentActivity activity;
    private int courseId;
    /**
     * levelId and subjectId are passed straight to submitScore; a non-null, non-zero subjectId
     * also switches the title icon.
     */
    private Integer levelId;
    private Integer subjectId;

    ImageView titleIcon;
    TextView courseNameView;
    TextView chapterNameView;
    LinearLayout dimensionsLayout;
    TextView tipsView;
    EditText suggestInput;
    TextView confirmView;
    ImageView closeView;
    ScrollView scrollView;
    View suggestBackground;
    View suggestHintView;
    // 是否有不高于3颗星的评分
    private boolean hasLowStar;
    /**
     * Data the form is built from; populateViews reads its chapter name, configs and remark.
     */
    private CourseDimensionBean courseDimension;
    private DimensionRatingAdapter dimensionAdapter;
    private OnSuccessListener successCallback;
    private ParentCourseScoreViewModel viewModel;

    /**
     * 评分变化时的上报节流.
     */
    private io.reactivex.subjects.PublishSubject<Boolean> submitSubject;
    /**
     * Subscription to the debounced subject, released in onDestroy.
     */
    private io.reactivex.disposables.Disposable subscription;

    public CourseScoreDialog2(FragmentActivity activity, FragmentManager fm,
                              ParentCourseScoreViewModel viewModel, CourseDimensionBean bean,
                              int id, Integer levelId, Integer subjectId, OnSuccessListener successCallback) {
        this(activity,fm, viewModel, bean, id, levelId, subjectId, successCallback, null);
    }

    public CourseScoreDialog2(FragmentActivity activity, FragmentManager fm,
                              ParentCourseScoreViewModel viewModel, CourseDimensionBean bean,
                              int id, Integer levelId, Integer subjectId,
                              OnSuccessListener successCallback, CommonDialogFragment.CancelListener cancelListener) {
        // Uses the InputDialogStyle theme and the optional cancel listener; the activity is kept
        // in a field for the success MessageDialog shown later.
        super(fm, R.style.InputDialogStyle, cancelListener);
        this.viewModel = viewModel;
        this.activity = activity;
        this.courseId = id;
        this.levelId = levelId;
        this.subjectId = subjectId;
        this.successCallback = successCallback;
        this.courseDimension = bean;
    }

    /**
     * Recomputes from the adapter's current scores: confirm is disabled while any dimension has 0
     * stars, and hasLowStar is true when any score is 3 or below. For stars [5, 3], confirm is
     * enabled, hasLowStar is true and the hint shows while the suggestion is empty; for [5, 4],
     * the hint is hidden.
     */
    private void updateSubmitState() {
        List<ScoreDataBean> scores = dimensionAdapter.getScores();
        boolean hasUnrated = false;
        for (ScoreDataBean item : scores) {
            if (item.getStar() == 0) hasUnrated = true;
        }
        if (hasUnrated) confirmView.setEnabled(false);
        if (!hasUnrated) confirmView.setEnabled(true);

        hasLowStar = false;
        for (ScoreDataBean score : scores) {
            if (score.getStar() <= 3)
                hasLowStar = true;
        }
        suggestHintView.setVisibility((hasLowStar && suggestInput.getText().toString().length() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void afterShow() {

    }

    @Override
    protected void afterInit() {
        // The null check comes first so the unboxing comparison cannot throw; a subjectId of 0
        // keeps the layout's default title icon.
        if (subjectId != null && subjectId != 0)
            titleIcon.setImageResource(R.drawable.ic_title_subject);

        // populateViews later calls updateSubmitState, which may disable it again.
        confirmView.setEnabled(true);

        scrollView.setClickable(true);
        scrollView.setOnClickListener(v -> hideKeyboardOnScrollClick(v));
        suggestBackground.setClickable(true);
        suggestBackground.setOnClickListener(v -> hideKeyboardOnBackgroundClick(v));

        // 评分变化上报的节流, 间隔500毫秒.
        submitSubject = io.reactivex.subjects.PublishSubject.create();
        // Rating changes that arrive less than 500 ms apart are collapsed: three taps within 300
        // ms produce one event 86, emitted on the main thread 500 ms after the last tap.
        submitSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Kept so onDestroy can dispose it and stop pending debounced emissions.
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                          PageEvent.trackEventLast(86);
                        }
                    }
                });

        // 星星评价面板的初始化
        dimensionAdapter = new DimensionRatingAdapter(dimensionsLayout);
        // Each star change re-evaluates the submit state before feeding the debounce subject, so
        // submitSubject must already exist when the adapter fires.
        dimensionAdapter.setListener((dimensionId, rate) -> onDimensionRatingChanged(dimensionId, rate));

        // Only whether the suggestion is empty matters here; the hint shows while there is a low
        // star and no text, using the hasLowStar value from the last updateSubmitState.
        suggestInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                suggestHintView.setVisibility((hasLowStar && suggestInput.getText().toString().length() == 0) ? View.VISIBLE : View.GONE);
            }
        });

        // Must come after the adapter is created, because populateViews binds dimensions into it
        // and reads its scores.
        populateViews();

        Window window =getCoreDialog().getWindow();
        if(window!=null){
            // Scrolls the dialog content up while the soft keyboard is open and back to the top
            // when it closes.
            KeyboardUtils.registerSoftInputChangedListener(window, height -> adjustScrollForKeyboard(height));
        }
    }

    @Override
    protected View initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course_score_parent, null);
        titleIcon = view.findViewById(R.id.iv_title);
        courseNameView = view.findViewById(R.id.tv_courseName);
        chapterNameView = view.findViewById(R.id.tv_courseNameDetail);
        dimensionsLayout = view.findViewById(R.id.ll_dimensions);
        tipsView = view.findViewById(R.id.tv_tips);
        suggestInput = view.findViewById(R.id.et_suggest);
        confirmView = view.findViewById(R.id.tv_confirm);
        closeView = view.findViewById(R.id.iv_close);
        scrollView = view.findViewById(R.id.scroll);
        suggestBackground = view.findViewById(R.id.view_suggestBackground);
        suggestHintView = view.findViewById(R.id.ll_course_score_parent_ledi);

        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        return view;
    }

    /**
     * 点击提交时上报评价, 点击关闭时关闭弹窗.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        // The submit result arrives asynchronously through the result LiveData observed in
        // populateViews; the suggestion is trimmed before it is sent.
        if (viewId == R.id.tv_confirm) {
            List<ScoreDataBean> scores = dimensionAdapter.getScores();
            viewModel.submitScore(courseId, null,
                    levelId, subjectId, scores, suggestInput.getText().toString().trim());
        } else if (viewId == R.id.iv_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the debounced analytics subscription together with the dialog.
        RxUtils.dispose(subscription);
    }

    //===============================================
    // Private functions
    //===============================================

    /**
     * 点击评价面板或者背景. 需要隐藏键盘
     */
    @SensorsDataInstrumented
    private void hideKeyboardOnScrollClick(View view) {
        KeyboardUtils.hideSoftInput(suggestInput);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void hideKeyboardOnBackgroundClick(View view) {
        KeyboardUtils.hideSoftInput(suggestInput);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onDimensionRatingChanged(String dimensionId, int rate) {
        updateSubmitState();
        submitSubject.onNext(true);
    }

    private void adjustScrollForKeyboard(int keyboardHeight) {
        // A height of 0 means the keyboard closed, so the content is reset to the top.
        if (keyboardHeight == 0) {
            getCoreDialog().getContentView().scrollTo(0, 0);
            return;
        }

        // offY is the scroll view's top minus its height, and the content scrolls by
        // keyboardHeight minus offY. With y 100, height 400 and a 500 px keyboard, offY is -300
        // and the scroll is 800.
        float offY = scrollView.getY() - scrollView.getHeight();
        getCoreDialog().getContentView().scrollTo(0, (int) (keyboardHeight - offY));


    }

    private void onSubmitResult(Integer code) {
        // Only code 0 is handled; any other code leaves the dialog open with no message.
        if (code == 0) {
            // Removing the observers first stops a later value on the shared LiveData from running
            // this success path again.
            viewModel.getResultLiveData().removeObservers(getDialogFragment());
            // 发通知. 刷新data.
            H5Message.create().setAction("action_flush_ui").send();
            if (successCallback != null) successCallback.onSuccess();
            new MessageDialog(activity)
                    .setSuccessIcon()
                    .setTitle("课程评价成功")
                    .setIconResource(DialogDrawables.dialogSuccessIcon)
                    .setMessage("您对课程的评价发表成功！\n感谢您对我们的理解与支持~")
                    .setCancelable(true)
                    .setCancelText(null)
                    .setConfirmText(null)
                    .setDialogCallback(new BaseDialog.DialogCallback() {
                        @Override
                        public void onCallback(BaseDialog baseDialog) {
                            // Closing the success message also closes the rating dialog.
                            CourseScoreDialog2.this.dismiss();
                        }
                    }).buildAndShow();
        }
    }

    private void populateViews() {

        chapterNameView.setText(courseDimension.getChapterName());
        dimensionAdapter.bindDimensions(courseDimension, false);
        // isInit stays true only when every dimension has 0 stars, including when there are no
        // configs. Any earlier rating means there is a previous review, so its remark is restored
        // and the button is relabelled.
        boolean isInit = true;
        for (CourseDimensionBean.ConfigBean config : courseDimension.getConfig()) {
            if (config.getGetStar() != 0) {
                isInit = false;
                break;
            }
        }
        if (!isInit) {
            suggestInput.setText(courseDimension.getRemark());
            confirmView.setText("再次发表评价");
        }

        // Runs after binding so the button and the hint reflect the initial stars.
        updateSubmitState();
        /**
         * 接受反馈信息. 然后弹出成功窗口
         */
        viewModel.getResultLiveData().observe(getDialogFragment(), code -> onSubmitResult(code));
    }

    public interface OnSuccessListener {
        void onSuccess();
    }

    @Override
    protected void setMore(com.fendadex.common.dialog2.BaseDialog dialog) {
        dialog.setAnimStyle(BaseDialog.AnimStyle.DEFAULT);
        // Tracks event 85 with the attendClass level when the login service already holds user
        // info; nothing is tracked otherwise.
        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                .ifPresent(myInfoBean -> PageEvent.trackEventLastWith(85, "level", myInfoBean.getAttendClass() + ""));
        dialog.setSize(-1, -1);
    }

    /**
     * Entry points that load the course dimensions before building the dialog.
     */
    public static class Launcher {
        /**
         * Same as showAfterLoad, without a success callback.
         */
        public static void show(BaseActivity activity, Integer courseType, Integer levelType, int id, CommonDialog.DismissListener dismissListener) {
            showAfterLoad(activity, courseType, levelType, id, null, dismissListener);
        }

        public static void showAfterLoad(
                BaseActivity activity, Integer courseType, Integer levelType, int id,
                OnSuccessListener successCallback, CommonDialog.DismissListener dismissListener) {
            ParentCourseScoreViewModel viewModel = activity.getViewModel(ParentCourseScoreViewModel.class);
            final MutableLiveData<CourseDimensionBean> liveData = viewModel.getCourseDimensionLiveData();
            // Clears observers the activity left from an earlier launch, so a single load opens a
            // single dialog.
            if (liveData.hasObservers()) {
                liveData.removeObservers(activity);
            }

            viewModel.getCourseDimensionLiveData().observe(activity, new Observer<CourseDimensionBean>() {
                @Override
                public void onChanged(CourseDimensionBean data) {
                    // Skips null, which is also the value this observer posts back after use.
                    if (data == null) return;

                    // Detaches the observer and resets the LiveData to null before showing, so a
                    // later observation does not reopen the dialog with stale data.
                    liveData.removeObserver(this);
                    liveData.postValue(null);
                    // courseType and levelType are passed in the constructor's levelId and
                    // subjectId positions.
                    CommonDialog dialog = new CourseScoreDialog2(activity, activity.getSupportFragmentManager(),
                            viewModel, data, id, courseType, levelType, successCallback);
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();
                }
            });
            // Starts the request whose result reaches the observer above.
            viewModel.loadCourseDimension(id, null, courseType, levelType);
        }
    }
}
