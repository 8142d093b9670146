/*
 * Runs the course evaluation dialog: it fetches the existing score for a lesson through
 * CourseScoreViewModel, fills a CourseDimensionPanel of star rows plus a free-text remark, and
 * submits the ratings through the same view model. afterInit wires things in a fixed order: the
 * debounced analytics subject, the panel, the view-model observers and then the load request, so
 * the panel exists before score info arrives. Rating and text changes re-run updateConfirmState,
 * which gates the confirm button. A result code opens a tip dialog whose confirm closes this one.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.dialog2.CommonDialogFragment;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.LiveScoreInfoBean;
import com.fendadex.obberen.pad.bean.ScoreDataBean;
import com.fendadex.obberen.pad.ui.dialog.LiveTipsDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CourseScoreDialog extends CommonDialog implements View.OnClickListener {

    ImageView teacherImage;
    TextView courseNameText;
    TextView teacherNameText;
    TextView courseNameDetail;
    TextView teacherNameDetail;
    LinearLayout dimensionsLayout;
    TextView tipsText;
    EditText suggestEdit;
    TextView confirmButton;
    ImageView closeButton;
    ScrollView scrollView;
    View countView;
    FrameLayout dialogContent;

    private FragmentManager fragmentManager;

    private CourseScoreViewModel viewModel;

    /**
     * Only known once the score info arrives; it is then sent with each submission.
     */
    private int lessonId;
    private int teacherId;
    /**
     * A value of 2 adds the service row, makes confirm depend on the ratings and remark, and
     * changes the remark hint.
     */
    private int scoreType;

    /**
     * 没有评价过的人，显示默认值
     */
    private boolean noEvaluation;
    /**
     * Initial enabled state of the confirm button, applied once in afterInit before
     * updateConfirmState takes over.
     */
    private boolean confirmEnabled;

    /**
     * Each rating change pushes true here; the stream is debounced, so a burst of changes within
     * 500 ms records a single analytics event.
     */
    private io.reactivex.subjects.PublishSubject<Boolean> refreshSubject;
    private io.reactivex.disposables.Disposable disposable;

    private CourseDimensionPanel dimensionPanel;


    private DismissCallback dismissCallback;

    public CourseScoreDialog(FragmentActivity fragmentActivity, FragmentManager fragmentManager, int lessonId, int scoreType, boolean confirmEnabled) {
        this(fragmentActivity, fragmentManager, lessonId, scoreType, confirmEnabled, null, null);
    }

    public CourseScoreDialog(FragmentActivity fragmentActivity, FragmentManager fragmentManager, int lessonId, int scoreType, boolean confirmEnabled, DismissCallback dismissCallback, CommonDialogFragment.CancelListener cancelListener) {
        super(fragmentManager, R.style.InputDialogStyle, cancelListener);
        this.confirmEnabled = confirmEnabled;
        this.lessonId = lessonId;
        this.fragmentManager = fragmentManager;
        this.scoreType = scoreType;
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        void onDismiss();
    }

    @Override
    protected View initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course_score, null);

        teacherImage = view.findViewById(R.id.iv_teacherImg);
        courseNameText = view.findViewById(R.id.tv_courseName);
        teacherNameText = view.findViewById(R.id.tv_teacherName);
        courseNameDetail = view.findViewById(R.id.tv_courseNameDetail);
        teacherNameDetail = view.findViewById(R.id.tv_teacherNameDetail);
        dimensionsLayout = view.findViewById(R.id.ll_dimensions);
        tipsText = view.findViewById(R.id.tv_tips);
        suggestEdit = view.findViewById(R.id.et_suggest);
        confirmButton = view.findViewById(R.id.tv_confirm);
        closeButton = view.findViewById(R.id.iv_close);
        scrollView = view.findViewById(R.id.scroll);
        countView = view.findViewById(R.id.countTextView);
        dialogContent = view.findViewById(R.id.dialog_content);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onActivityCreated() {
        super.onActivityCreated();
        Window window = getCoreDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    protected void afterInit() {
        confirmButton.setEnabled(confirmEnabled);

        scrollView.setClickable(true);
        scrollView.setOnClickListener((v) -> {
            onScrollClick(v);
        });
        countView.setClickable(true);
        countView.setOnClickListener((v) -> {
            onCountClick(v);
        });

        refreshSubject = io.reactivex.subjects.PublishSubject.create();
        refreshSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(RxSchedulers.io())
                .subscribe(new HttpObserver<Boolean>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        // Kept so onDestroy can end this subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) PageEvent.trackEventLast(86);
                    }
                });

        // scoreType 2 is the only case that builds the fourth, service row.
        dimensionPanel = new CourseDimensionPanel(dimensionsLayout, scoreType == 2);
        dimensionPanel.setListener((title, score) -> {
            onDimensionChanged(title, score);
        });

        // observeViewModel creates the view model, so it must run before loadScoreInfo.
        observeViewModel();
        viewModel.loadScoreInfo(lessonId);

        suggestEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remark can decide whether confirm is enabled when a low rating is present,
                // so each edit re-checks it.
                updateConfirmState();
            }
        });
        if(scoreType == 2){
            suggestEdit.setHint("您的评价对我们非常重要，说说您的感受或者期望吧，鼓励我们再接再厉！（字数不限）");
        }
        // The callback receives the soft keyboard height, and scrollToY shifts the content so the
        // remark stays visible.
        KeyboardUtils.registerSoftInputChangedListener(getCoreDialog().getWindow(), height -> scrollToY(height));
    }

    @SensorsDataInstrumented
    private void onScrollClick(View v) {
        KeyboardUtils.showSoftInput(suggestEdit);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCountClick(View v) {
        KeyboardUtils.showSoftInput(suggestEdit);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void afterShow() {
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        Window window = dialog.getWindow();
        dialog.setAnimStyle(R.style.ScaleAnimStyleSlow);
        // Each dismissal, whether by the close button, a tip confirm or otherwise, records event
        // 85 with the current course step.
        dialog.setOnDismissListener(v-> PageEvent.trackEventLastWith(85, "level", RouterServices.getLoginService().getCourseStep() + ""));
        dialog.setSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_confirm) {
            // Set before the request so that score info arriving later still shows the saved
            // remark and the resubmit label, even for a first evaluation.
            submitted = true;

            // Rows come back ordered by key, so index 0 is the first row and index 3 exists only
            // with the service row.
            List<ScoreDataBean> scoreDataBeans = dimensionPanel.getScores();
            int difficulty = 0;
            // Without a service row, the fourth value sent is 0.
            if (scoreDataBeans.size() >= 4) {
                difficulty = scoreDataBeans.get(3).getStar();
            }
            // A lesson with no earlier ratings goes through updateScore, which also hands the
            // controller the score info LiveData. Otherwise submitScore is used, and event 87 is
            // recorded here as well.
            if (noEvaluation) {
                viewModel.updateScore(lessonId, teacherId,
                        scoreDataBeans.get(0).getStar(),
                        scoreDataBeans.get(1).getStar(),
                        scoreDataBeans.get(2).getStar(),
                        difficulty, suggestEdit.getText().toString().trim());
            } else {
                PageEvent.trackEventLastWith(87, "level", RouterServices.getLoginService().getCourseStep() + "");
                viewModel.submitScore(lessonId, teacherId,
                        scoreDataBeans.get(0).getStar(),
                        scoreDataBeans.get(1).getStar(),
                        scoreDataBeans.get(2).getStar(),
                        difficulty, suggestEdit.getText().toString().trim());
            }
        } else if (i == R.id.iv_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the debounced analytics subscription taken in onSubscribe.
        RxUtils.dispose(disposable);
    }

    private void onDimensionChanged(String title, int score) {
        this.updateConfirmState();
        // The confirm state is refreshed here because a row change alone does not touch the
        // button.
        refreshSubject.onNext(true);
    }

    private boolean submitted;

    /**
     * Outside scoreType 2, confirm is always enabled. With scoreType 2, any 0-star dimension
     * disables it. Any rating from 1 to 3 lets StringUtils.isEmpty on the remark decide: when it
     * returns true, the tip shows and confirm stays off. Example: 5, 5, 2, 5 enables confirm only
     * when it returns false.
     */
    private void updateConfirmState() {
        if (scoreType != 2) {
            confirmButton.setEnabled(true);
            return;
        }
        // The flags are combined by AND, so any failing condition leaves confirm disabled.
        boolean enabledUpdate = true;
        boolean lowStar = false;
        boolean hasNone = false;
        List<ScoreDataBean> scores = dimensionPanel.getScores();

        for (ScoreDataBean scoreData : scores) {
            int star = scoreData.getStar();
            // getStar reflects a row's stored rating, which is 0 only until that row's bar first
            // reports a rating of one or more.
            if (star == 0) {
                hasNone = true;
            } else if (star <= 3) {
                lowStar = true;
            }
        }
        if (lowStar) {
            if (StringUtils.isEmpty(suggestEdit.getText().toString())) {
                // INVISIBLE keeps the tip's space, so the layout does not shift when the tip
                // toggles.
                tipsText.setVisibility(View.VISIBLE);
                enabledUpdate &= false;
            } else {
                tipsText.setVisibility(View.INVISIBLE);
                enabledUpdate &= true;
            }
        } else {
            tipsText.setVisibility(View.INVISIBLE);
            enabledUpdate &= true;
        }
        if (hasNone) {
            enabledUpdate &= false;
        }
        if (enabledUpdate) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    private void scrollToY(int y) {
        // A height of 0 means the keyboard has closed, so the content returns to the top.
        if (y == 0) {
            getCoreDialog().getContentView().scrollTo(0, 0);
        } else {
            float offsetY;
            // Example: a keyboard height of 600, a scroll view top of 100 and a height of 400 give
            // offsetY -300 and a scroll to 900.
            offsetY = scrollView.getY() - scrollView.getHeight();
            getCoreDialog().getContentView().scrollTo(0, (int) (y - offsetY));
        }
    }

    private void observeViewModel() {
        // The view model is scoped to the hosting dialog fragment and is also the owner for both
        // observers.
        viewModel = new BaseViewModelProvider(getDialogFragment()).get(CourseScoreViewModel.class);
        viewModel.getScoreInfoLiveData().observe(getDialogFragment(), new Observer<LiveScoreInfoBean>() {
            @Override
            public void onChanged(LiveScoreInfoBean liveScoreBean) {
                // Only the first score info is applied; later values, such as any posted during
                // updateScore, do not reset the rows or the remark.
                viewModel.getScoreInfoLiveData().removeObserver(this);

                teacherId = liveScoreBean.getTeacherId();
                courseNameDetail.setText(liveScoreBean.getChapterName());
                teacherNameDetail.setText(liveScoreBean.getNickname());
                if (teacherImage != null) {
                    Glide.with(teacherImage)
                            .load(liveScoreBean.getAvatarUrl())
                            .transform(new CircleBorderTransformation())
                            .into(teacherImage);
                }

                // The service rating is not part of this check; a lesson counts as unrated only
                // when its difficulty, class and quality values are all 0.
                noEvaluation = liveScoreBean.getChapterDifficulty() == 0 && liveScoreBean.getEvaluateClass() == 0 && liveScoreBean.getEvaluateQuality() == 0;
                dimensionPanel.setRatings(liveScoreBean, noEvaluation);
                // A lesson already rated, or one the user has just submitted, shows its saved
                // remark and the resubmit label.
                if (!noEvaluation || submitted) {
                    suggestEdit.setText(liveScoreBean.getRemark());
                    confirmButton.setText("再次发表评价");
                }
                // Runs after the rows are filled, so the button reflects the loaded ratings and
                // remark.
                updateConfirmState();
            }
        });

        viewModel.getResultLiveData().observe(getDialogFragment(), resultCode -> {
            handleResult(resultCode);
        });
    }

    private void handleResult(Integer resultCode) {
        switch (resultCode) {
            // Code 0 is a successful submission; event 88 marks a first evaluation and 87 a repeat
            // one.
            case 0:
                if (noEvaluation) PageEvent.trackEventLast(88);
                else PageEvent.trackEventLast(87);

                // The caller's callback runs at once, while this dialog closes only when the tip
                // is confirmed.
                if (dismissCallback != null) dismissCallback.onDismiss();
                LiveTipsDialog liveTipsDialog = new LiveTipsDialog(fragmentManager, new LiveTipsDialog.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        dismiss();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                liveTipsDialog.setIconRes(R.drawable.ic_live_dialog_tips_right);
                liveTipsDialog.setTitleAndContent("课程评价成功", "您对课程的评价发表成功！\n感谢您对我们的理解与支持~");
                liveTipsDialog.setShowCancel(false);
                liveTipsDialog.show();

                break;
            // Code 1 sends an H5Message before showing the already-evaluated tip; any other code
            // is ignored.
            case 1:
                H5Message.create("action_flush_top_ui").send();
                if (dismissCallback != null) dismissCallback.onDismiss();
                LiveTipsDialog deniedTipsDialog = new LiveTipsDialog(fragmentManager, new LiveTipsDialog.TipsActionListener() {
                    @Override
                    public void onConfirm() {
                        dismiss();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                deniedTipsDialog.setIconRes(R.drawable.ic_live_dialog_tips_right);
                deniedTipsDialog.setTitleAndContent("您已对课程进行评价", "您已经在家长端对该课程进行过评价！感谢支持~");
                deniedTipsDialog.setShowCancel(false);
                deniedTipsDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Base for a panel of rating rows held in a SparseArray keyed by position; subclasses create
     * the rows, add them to the layout and put them under their keys.
     */
    public static abstract class DimensionPanel<T> {
        protected SparseArray<AppraiseDimensionView> dimensionViews = new SparseArray<>();
        private final LinearLayout layout;

        /**
         * A single list reused by every getScores call.
         */
        private List<ScoreDataBean> scoreCache;

        public DimensionPanel(LinearLayout layout) {
            this.layout = layout;
        }

        protected LinearLayout getLayout() {
            return this.layout;
        }

        /**
         * Returns the same list instance each time, cleared and refilled, so a list from an
         * earlier call changes when this method is called again. Entries follow ascending key
         * order, and each key is passed as the bean's first argument.
         */
        public List<ScoreDataBean> getScores() {
            if (scoreCache == null) {
                scoreCache = new ArrayList<>();
            } else {
                scoreCache.clear();
            }
            for (int i = 0; i < dimensionViews.size(); i++) {
                int title = dimensionViews.keyAt(i);
                AppraiseDimensionView view = dimensionViews.valueAt(i);
                AppraiseDimensionView.Score score = view.getScore();
                scoreCache.add(new ScoreDataBean(title, score.rating, score.levelText, score.title));
            }
            return scoreCache;
        }
    }
}
