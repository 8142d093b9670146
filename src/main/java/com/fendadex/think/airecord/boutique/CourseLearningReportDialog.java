/*
 * Builds the non-cancelable, full-screen report shown after a lesson. The constructor fills the
 * badge, day, chapter name, progress bar, interaction count, stars, study time, encouragement,
 * ranking and advice from a CourseReportBean. It also positions the percentage label along the bar
 * once layout widths are known. Each click is wrapped in a join point and passed to
 * SingleClickAspect's around advice; when that advice proceeds, handleOnClick turns the click into
 * a listener callback and an analytics event.
 */
package com.fendadex.think.airecord.boutique;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.aop.SingleClickAspect;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.aspectj.runtime.reflect.Factory;

/**
 * 课后总结报告弹出框
 */
public final class CourseLearningReportDialog extends ToastDialogBuilder<CourseLearningReportDialog> implements View.OnClickListener {

    /**
     * Created once by initJoinPoints and reused by every click to build that click's join point.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart clickStaticPart;

    private CourseLearningReportListener listener;
    private CourseReportBean report;

    private ImageView badgeView;
    private TextView dayView;
    private TextView chapterNameView;
    private TextView progressView;
    private ProgressBar progressBar;
    private TBProgressView tbProgressView;

    private ViewGroup progressLayout;
    private ViewGroup updateLayout;

    private TextView countView;
    private TextView numberView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView percentageView;

    private TextView adviceView;
    private TextView encourageView;

    private TextView continueView;
    private TextView homeworkView;

    /**
     * Pixels of left margin per percent of progress. It is computed once, from the first pass that
     * finds both layout widths positive, and stays 0 until then.
     */
    private float progressScale = 0;

    static {
        // Runs at class load, so clickStaticPart exists before any click can reach onClick.
        initJoinPoints();
    }

    public CourseLearningReportDialog(FragmentActivity activity, CourseReportBean report) {
        super(activity);
        this.report = report;
        setContentView(DeviceUtils2.isPad() ? R.layout.dialog_course_learning_report : R.layout.dialog_course_learning_report_phone);
        setCancelable(false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        badgeView = findViewById(R.id.iv_course_learning_report_badge);
        dayView = findViewById(R.id.tv_course_learning_report_day);
        chapterNameView = findViewById(R.id.tv_course_learning_report_name);
        progressView = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
        tbProgressView = findViewById(R.id.pb_tb_progress);
        progressLayout = findViewById(R.id.layout_progress);
        updateLayout = findViewById(R.id.layout_update);
        countView = findViewById(R.id.tv_course_learning_report_count);
        numberView = findViewById(R.id.tv_course_learning_report_number);
        minutesView = findViewById(R.id.tv_course_learning_report_minutes);
        secondsView = findViewById(R.id.tv_course_learning_report_seconds);
        percentageView = findViewById(R.id.tv_course_learning_report_percentage);
        adviceView = findViewById(R.id.tv_course_learning_report_advice);
        encourageView = findViewById(R.id.tv_course_learning_report_encourage);
        continueView = findViewById(R.id.tv_course_learning_report_continue);
        homeworkView = findViewById(R.id.tv_course_learning_report_homework);

        // All three buttons share onClick; handleOnClick tells them apart by view id.
        findViewById(R.id.iv_course_learning_report_close).setOnClickListener(this);
        findViewById(R.id.tv_course_learning_report_continue).setOnClickListener(this);
        findViewById(R.id.tv_course_learning_report_homework).setOnClickListener(this);

        // 设置奖章
        switch (report.getBadge()) {
            // Badge values other than 1, 2 and 3 leave the layout's default badge image.
            case 1:
                badgeView.setImageResource(R.drawable.bg_course_learning_report_medal_1);
                break;
            case 2:
                badgeView.setImageResource(R.drawable.bg_course_learning_report_medal_2);
                break;
            case 3:
                badgeView.setImageResource(R.drawable.bg_course_learning_report_medal_3);
                break;
        }

        dayView.setText(String.valueOf(report.getDay()));
        chapterNameView.setText("《" + report.getChapterName() + "》");

        // 进度
        final int finishPercent = (int) report.getFinishP();
        progressView.setText(finishPercent + "%");
        progressBar.setProgress(finishPercent);
        tbProgressView.setProgress(finishPercent);

        // Posted so the positioning runs later on the UI thread, when layout has given the two
        // containers widths; before that, getWidth returns 0.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                // At 0 percent the label keeps its layout position.
                if (finishPercent > 0) {
                    // 设置进度偏移
                    if (progressScale == 0) {
                        // 让进度和墨水条一样显示比例
                        int parentWidth = updateLayout.getWidth();
                        int progressWidth = progressLayout.getWidth();
                        if (parentWidth > 0 && progressWidth > 0) {
                            // The free width is spread over 100 steps. Example: a parent 600 px
                            // wide and a label 100 px wide give 5.0 px per percent, so 40 percent
                            // moves the label 200 px and 100 percent moves it 500 px, which puts
                            // its right edge at the parent's edge.
                            progressScale = (parentWidth - progressWidth) * 1.0F / 100;
                        }
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
                    // If either width was still 0, the scale stays 0 and the margin is set to 0.
                    int margin = (int) (finishPercent * (progressScale));
                    params.leftMargin = margin;
                    progressLayout.setLayoutParams(params);
                }
            }
        });

        // 设置勋章
        if (finishPercent == 100) {
            ImageView ic = findViewById(R.id.ic_course_learning_report_badge);
            ic.setImageResource(R.drawable.ic_course_learning_report_badge_enable);
        }

        // 本节课共互动了多少次
        countView.setText(String.valueOf(report.getOperNum()));
        // 总共获得了多少颗小星星
        numberView.setText(String.valueOf(report.getPointTotal()));
        // 学习时长
        String[] timeArray = report.getLearningTime().split(":");
        // Expects "h:m:s", with hours folded into minutes: "01:05:30" shows 65 minutes and 30
        // seconds. Any other number of parts leaves both views unchanged, and a part that is not
        // numeric throws NumberFormatException.
        if (timeArray.length == 3) {
            int hour = Integer.parseInt(timeArray[0]);
            int minute = Integer.parseInt(timeArray[1]);
            int second = Integer.parseInt(timeArray[2]);
            minutesView.setText(String.valueOf(hour * 60 + minute));
            secondsView.setText(String.valueOf(second));
        }
        // 鼓励语
        encourageView.setText(report.getEncourage());
        // 击败了全国多少用户
        percentageView.setText(report.getOver() + "%");
        //学习建议
        adviceView.setText(report.getLearningTip());
        // 设置下一节课状态
        CourseAiRecordBean.ChapterListBean nextChapter = report.getNextChapter();
        // A missing or locked next chapter relabels the continue button as replay. handleOnClick
        // repeats this same test, so the label and the action always match.
        if (nextChapter == null || nextChapter.getLockStatus() == 1) {
            continueView.setText("再学一次");
        }
        // 当前课程作业是否关闭
        homeworkView.setVisibility(report.getOnlineWorkId() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the closure when the around advice proceeds. Without a listener the click is
     * ignored completely, and even the close button does not dismiss the dialog.
     */
    static final void handleOnClick(CourseLearningReportDialog dialog, View v, org.aspectj.lang.JoinPoint joinPoint) {
        if (dialog.listener == null) {
            return;
        }
        int id = v.getId();
        // Close dismisses the dialog before notifying the listener.
        if (id == R.id.iv_course_learning_report_close) {
            dialog.dismiss();
            dialog.listener.onFinish();
        } else if (id == R.id.tv_course_learning_report_continue) {
            CourseAiRecordBean.ChapterListBean nextChapter = dialog.report.getNextChapter();
            // The replay path dismisses the dialog and restarts. The continue path leaves the
            // dialog open and hands the whole report to the listener. Both log event 124, and only
            // the switchName value tells them apart.
            if (nextChapter == null || nextChapter.getLockStatus() == 1) {
                dialog.dismiss();
                dialog.listener.onRestart();
                PageEvent.trackEventLastWith(124, "campID", dialog.report.getCampId(),
                        "chapterID", dialog.report.getChapterId(), "switchName", "再学一次");
            } else {
                dialog.listener.onContinue(dialog.report);
                PageEvent.trackEventLastWith(124, "campID", dialog.report.getCampId(),
                        "chapterID", dialog.report.getChapterId(), "switchName", "继续学习");
            }
        } else if (id == R.id.tv_course_learning_report_homework) {
            // The homework click leaves the dialog open and logs event 123 with the camp and
            // chapter ids.
            dialog.listener.onHomework(dialog.report.getOnlineWorkId());
            PageEvent.trackEventLastWith(123, "campID", dialog.report.getCampId(),
                    "chapterID", dialog.report.getChapterId());
        }
    }

    /**
     * Builds the static description of the onClick execution that every click's join point refers
     * to.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("CourseLearningReportDialog.java", CourseLearningReportDialog.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.fendadex.think.airecord.boutique.f", "android.view.View", "v", "", "void"), 163);
    }

    /**
     * The listener is read only in handleOnClick, so it can be set after the constructor has run;
     * the return value allows chaining.
     */
    public CourseLearningReportDialog setListener(CourseLearningReportListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each click builds a fresh join point and a closure holding this dialog, the view and that
     * join point. The click reaches handleOnClick only if the around advice proceeds the closure.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        try {
            org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.getInstance();
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new CourseLearningReportClickJoinPoint(args).linkClosureAndJoinPoint(69648));
            // Tracking runs after the advice returns; if the advice throws, tracking is skipped.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } catch (Throwable throwable) {
            // The throwable comes out unchanged, whether checked or not. Writing it as a throw
            // statement tells the compiler this path never completes normally.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable from the click advice without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no conversion happens and the original throwable is thrown
        // as is.
        throw (T) thrown;
    }
}
