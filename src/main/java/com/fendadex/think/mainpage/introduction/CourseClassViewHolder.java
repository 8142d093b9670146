/*
 * Renders one class-session card in the course list and keeps its buttons in step with the
 * lesson's state. createView inflates the card once and caches its child views. bind paints the
 * title, the four progress labels and the review badge, then calls updateButtons to choose the
 * buttons and their LessonType tags. While a lesson starting today is waiting, a one-second Rx
 * interval recomputes the time left and feeds updateCountdown. The subscription is kept in the
 * item view's tag so that the next bind, or the countdown reaching zero, can dispose it. Clicks
 * read the tag back to decide whether to log analytics, call dispatchClick and post a
 * CourseAdapterItem on the event bus.
 */
package com.fendadex.think.mainpage.introduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import base.rx.lifecycle.LifecycleBinder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.adapter.item.CourseAdapterItem;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.enums.CourseStatus;
import com.fendadex.obberen.pad.enums.LessonType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.concurrent.TimeUnit;

/**
 * The holder is reused for different beans, so bind must overwrite every visibility, text, tag and
 * background that an earlier bean may have set.
 */
public class CourseClassViewHolder extends BaseCourseViewHolder<CourseAdapterClassBean> {

    //课程背景
    private ImageView classIcon;
    //课程标题
    private TextView classTitle;
    //上课时间
    private TextView classTime;
    //预习标签
    private ImageView label1;
    //课程状态标签
    private ImageView label2;
    //作业标签
    private ImageView label3;
    //作业后测
    private ImageView label4;
    //课后评课
    private ImageView courseScore;
    //上课前按钮
    private TextView btnOne;
    /**
     * Right-hand button of the two-button pair; it carries the countdown and most of the tagged
     * actions.
     */
    private TextView btnTwoRight;
    private TextView btnTwoLeft;
    //下课后按钮
    private ConstraintLayout btnLabelLeft;
    /**
     * Shown by default on every bind and hidden only in the checkStatus 2 (leave) branch, so the
     * leave label is drawn without the star.
     */
    private ImageView labelStar;
    private TextView btnLabelName;

    /**
     * Also holds the running countdown subscription in its tag. That tag must only ever hold an
     * Disposable, because updateButtons and updateCountdown cast it.
     */
    private View itemView;
    private final CourseAdapter adapter;

    public CourseClassViewHolder(Context context, ViewGroup parent, CourseAdapter adapter) {
        super(context, parent);
        this.adapter = adapter;
    }

    @Override
    public View createView() {
        // Each view looked up here is cached in a field; bind and updateButtons assume createView
        // has already run, or they would use null fields.
        itemView = inflateItem(R.layout.item_select_course_class);
        classIcon = itemView.findViewById(R.id.iv_class_icon);
        classTitle = itemView.findViewById(R.id.tv_class_title);
        classTime = itemView.findViewById(R.id.tv_class_time);

        label1 = itemView.findViewById(R.id.label_area_1);
        label2 = itemView.findViewById(R.id.label_area_2);
        label3 = itemView.findViewById(R.id.label_area_3);
        label4 = itemView.findViewById(R.id.label_area_4);

        btnOne = itemView.findViewById(R.id.bnt_one);
        btnTwoRight = itemView.findViewById(R.id.bnt_two_right);
        btnTwoLeft = itemView.findViewById(R.id.bnt_two_left);
        btnLabelLeft = itemView.findViewById(R.id.bnt_label_left);
        labelStar = itemView.findViewById(R.id.label_star);
        btnLabelName = itemView.findViewById(R.id.bnt_label_name);
        courseScore = itemView.findViewById(R.id.iv_courseScore);
        return itemView;
    }

    /**
     * @param bean 实体
     */
    @Override
    public void bind(CourseAdapterClassBean bean) {
        //标题
        classTitle.setText(bean.getTitle());
        classTime.setText(bean.getSubtitle());
        //评分标识
        if (bean.getStatus() == 2 && bean.getIsEvaluate() == 0) {
            courseScore.setVisibility(View.VISIBLE);
        } else {
            courseScore.setVisibility(View.GONE);
        }

        // Review badge rule above: it is visible only when status is 2 and isEvaluate is 0. These
        // status codes feed both updateButtons and the label images below, and the click listener
        // captures status and bean for later events.
        int status = bean.getStatus();
        int checkStatus = bean.getCheckStatus();
        int recordStatus = bean.getRecordStatus();
        int missedLessonStatus = bean.getMissedLessonStatus();
        int reviewStatus = bean.getReviewStatus();
        int prepareLessons = bean.getPrepareLessons();
        int onlineWorkStatus = bean.getOnlineWorkStatus();
        // 按钮状态
        updateButtons(status, checkStatus, recordStatus, missedLessonStatus, reviewStatus, prepareLessons, bean);

        // Each of the four labels is always given a background on every bind, so a recycled card
        // never keeps the previous lesson's images.
        if (prepareLessons == 1) {
            label1.setBackgroundResource(R.drawable.img_item_adapter_class_checked);
        } else {
            label1.setBackgroundResource(R.drawable.img_item_adapter_class_un_checked);
        }

        // The later status checks can overwrite this result. For example, status 0 with
        // missedLessonStatus 3 and a WAITING course first gets the checked image, then ends with
        // the start image.
        if ((status == 2 && checkStatus == 1) || missedLessonStatus == 3) {
            label2.setBackgroundResource(R.drawable.img_item_adapter_class_checked);
        } else {
            label2.setBackgroundResource(R.drawable.img_item_adapter_class_un_checked);
        }
        // For status 0 the image is set only for WAITING and TODAY; any other CourseStatus keeps
        // the choice made just above.
        if (status == 0) {
            CourseStatus courseStatus = CourseStatus.checkStates(bean);
            if (courseStatus == CourseStatus.WAITING) {
                label2.setBackgroundResource(R.drawable.img_item_adapter_class_start);
            } else if (courseStatus == CourseStatus.TODAY) {
                label2.setBackgroundResource(R.drawable.img_item_adapter_class_un_checked);
            }
        } else if (status == 1) {
            label2.setBackgroundResource(R.drawable.img_item_adapter_class_start);
        }

        // label3 follows onlineWorkStatus and label4 follows reviewStatus; only the value 1 gives
        // the checked image.
        if (onlineWorkStatus == 1) {
            label3.setBackgroundResource(R.drawable.img_item_adapter_class_checked);
        } else {
            label3.setBackgroundResource(R.drawable.img_item_adapter_class_un_checked);
        }
        if (reviewStatus == 1) {
            label4.setBackgroundResource(R.drawable.img_item_adapter_class_checked);
        } else {
            label4.setBackgroundResource(R.drawable.img_item_adapter_class_un_checked);
        }
        // A new listener is built on each bind, so clicks always use the bean and status of the
        // most recent bind.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The review badge only records an analytics event and falls through to the
                // auto-track call; it dispatches nothing.
                if (id == R.id.iv_courseScore) {//课后评课
                    PageEvent.trackEventWith(90, "level", UserInfoManager.getMyInfo().getAttendClass() + "");
                } else if ((id == R.id.bnt_one || id == R.id.bnt_two_left || id == R.id.bnt_two_right)
                        && v.getTag() != null && v.getTag() instanceof LessonType) {
                    // The tag was set by updateButtons. Analytics differ by type, and LIVE is
                    // tracked only while a status 0 lesson is still WAITING.
                    LessonType type = (LessonType) v.getTag();
                    switch (type) {
                        case LIVE:
                            if (status == 0 && CourseStatus.checkStates(bean) == CourseStatus.WAITING) {
                                PageEvent.trackEventLastWith(42);
                            }
                            break;
                        case HOMEWORK:
                            PageEvent.trackEventWith(47, "courseName", bean.getChapterName(), "courseStep", UserInfoManager.getMyInfo().getAttendClass() + "");
                            break;
                        case REVIEW:
                            PageEvent.trackEventWith(49, "courseName", bean.getChapterName(), "courseStep", UserInfoManager.getMyInfo().getAttendClass() + "");
                            break;
                        case PLAYBACK:
                            PageEvent.trackEventWith(51, "courseName", bean.getChapterName(), "courseStep", UserInfoManager.getMyInfo().getAttendClass() + "");
                            break;
                        default:
                            break;
                    }

                    // Buttons that show text with no action, such as cancel or record-in-progress,
                    // keep the EMPTY tag from the reset, so clicking them only triggers the
                    // tracking call below.
                    if (type != LessonType.EMPTY) {
                        dispatchClick(v, CourseAdapterType.CLASS, bean, 1);
                        EventBus.getInstance().post(new CourseAdapterItem(type, bean), "course_click_key");
                    }
                }
                // Called for every click, whichever branch ran.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        };

        // btnLabelLeft gets no listener, so the score or leave label is display only.
        btnOne.setOnClickListener(onClickListener);
        btnTwoRight.setOnClickListener(onClickListener);
        btnTwoLeft.setOnClickListener(onClickListener);
        courseScore.setOnClickListener(onClickListener);


    }

    /**
     * 设置按钮状态
     */
    @SuppressLint("CheckResult")
    private void updateButtons(int status, int checkStatus, int recordStatus, int missedLessonStatus, int reviewStatus, int prepareLessons, CourseAdapterClassBean bean) {
        // Reset to a known base: every button hidden, the star shown, every tag EMPTY and the
        // default text color. Each branch below then turns on only what it needs. Without this, a
        // reused card would keep the earlier lesson's buttons and actions.
        btnOne.setVisibility(View.GONE);
        btnTwoRight.setVisibility(View.GONE);
        btnTwoLeft.setVisibility(View.GONE);
        btnLabelLeft.setVisibility(View.GONE);
        labelStar.setVisibility(View.VISIBLE);
        btnOne.setTag(LessonType.EMPTY);
        btnTwoRight.setTag(LessonType.EMPTY);
        btnTwoLeft.setTag(LessonType.EMPTY);
        btnOne.setTextColor(btnOne.getResources().getColor(R.color.icon_launcher_obberen));
        btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(R.color.icon_launcher_obberen));
        btnTwoLeft.setTextColor(btnTwoLeft.getResources().getColor(R.color.icon_launcher_obberen));
        // Stops the countdown started for whatever bean this view showed before, so an old
        // interval cannot keep writing its time into btnTwoRight.
        Disposable disposable = (Disposable) itemView.getTag();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // 设置按钮
        if (status == 0) {
            // Status 0: the class has not begun. CourseStatus.checkStates then picks the variant;
            // a value it returns that is not handled below leaves every button hidden.
            CourseStatus courseStatus = CourseStatus.checkStates(bean);
            if (courseStatus == CourseStatus.Future) {
                // checkStatus 2 here shows preview plus a grey cancel button; the cancel button
                // keeps the EMPTY tag, so it is not clickable as an action.
                if (checkStatus == 2) {
                    btnTwoLeft.setVisibility(View.VISIBLE);
                    btnTwoLeft.setText(R.string.bnt_card_preview);
                    btnTwoLeft.setTextColor(btnTwoLeft.getResources().getColor(android.R.color.white));
                    btnTwoLeft.setTag(LessonType.PREVIEW);
                    btnTwoLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);

                    btnTwoRight.setVisibility(View.VISIBLE);
                    btnTwoRight.setText(R.string.bnt_card_cancel);
                    btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(R.color.icon_launcher_obberen));
                    btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                } else {
                    // Any other checkStatus shows the single centred preview button.
                    btnOne.setVisibility(View.VISIBLE);
                    btnOne.setText(R.string.bnt_card_preview);
                    btnOne.setTextColor(btnOne.getResources().getColor(android.R.color.white));
                    btnOne.setTag(LessonType.PREVIEW);
                    btnOne.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                }
            } else if (courseStatus == CourseStatus.TODAY || courseStatus == CourseStatus.WAITING || courseStatus == CourseStatus.OUT_DATE) {
                // All three of these variants share the green preview button on the left and a
                // yellow right button; only its text and countdown differ.
                btnTwoLeft.setVisibility(View.VISIBLE);
                btnTwoLeft.setText(R.string.bnt_card_preview);
                btnTwoLeft.setTextColor(btnTwoLeft.getResources().getColor(android.R.color.white));
                btnTwoLeft.setTag(LessonType.PREVIEW);
                btnTwoLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);

                btnTwoRight.setVisibility(View.VISIBLE);
                btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_yellow);
                // TODAY starts a live countdown; WAITING and OUT_DATE skip it and show the ready
                // text at once.
                if (courseStatus != CourseStatus.WAITING && courseStatus != CourseStatus.OUT_DATE) {
                    if (courseStatus == CourseStatus.TODAY) {
                        long courseBeginTime;
                        courseBeginTime = DateUtils.parse(bean.getStartTime()).getTime();
                        // Milliseconds to whole seconds, truncated toward zero. For example, a
                        // start 20 minutes away gives 1,200,000 ms / 1000 = 1200 seconds.
                        long next = (courseBeginTime - DateUtils.now().getTime()) / 1000;
                        // 每秒刷新距离开课的剩余秒数
                        Observable.interval(1000, TimeUnit.MILLISECONDS)
                                .doOnSubscribe(disposable1 -> bindDisposable(disposable1))
                                .compose(RxSchedulers.ioToMain())
                                .doOnNext(aLong -> {
                                })
                                .map(aLong -> {
                                    // The remaining time is recomputed from the bean's start time
                                    // and the current clock on each tick, not counted down from
                                    // next, so a delayed tick still shows the right value.
                                    // getContext() must be a LifecycleOwner for the cast below,
                                    // and the stream also ends at ON_DESTROY.
                                    long courseBeginTime1 = DateUtils.parse(bean.getStartTime()).getTime();
                                    return (courseBeginTime1 - DateUtils.now().getTime()) / 1000;
                                })
                                .as(LifecycleBinder.bindTo(AndroidLifecycleScopeProvider.from((LifecycleOwner) getContext(), Lifecycle.Event.ON_DESTROY)))
                                .subscribe(this::updateCountdown);
                        // Set right away because Observable.interval emits its first value only
                        // after one second. Note that this text is the full duration even when
                        // next is already 900 or less, until the first tick switches it to the
                        // ready text.
                        btnTwoRight.setText(DurationFormatter.format(next));
                        btnTwoRight.setTag(LessonType.LIVE);
                    }
                } else {
                    // WAITING and OUT_DATE get the ready text with the LIVE tag, so a click goes
                    // straight into the live class.
                    btnTwoRight.setText(R.string.bnt_card_ready);
                    btnTwoRight.setTag(LessonType.LIVE);
                }
            }
        } else if (status == 1) {
            // Status 1: the class is in progress. Preview stays on the left, and the right button
            // depends on checkStatus.
            btnTwoLeft.setVisibility(View.VISIBLE);
            btnTwoLeft.setText(R.string.bnt_card_preview);
            btnTwoLeft.setTextColor(btnTwoLeft.getResources().getColor(android.R.color.white));
            btnTwoLeft.setTag(LessonType.PREVIEW);
            btnTwoLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);

            btnTwoRight.setVisibility(View.VISIBLE);

            // checkStatus 2 shows a grey cancel button with no tag; any other value shows the
            // enter button tagged LIVE.
            if (checkStatus == 2) {
                btnTwoRight.setText(R.string.bnt_card_cancel);
                btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(R.color.icon_launcher_obberen));
                btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
            } else {
                btnTwoRight.setText(R.string.bnt_card_in);
                btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                btnTwoRight.setTag(LessonType.LIVE);
                btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_yellow);
            }
        } else if (status == 2) {
            //下课后
            int onlineWorkId = bean.getOnlineWorkId();
            // Status 2 with checkStatus 1: the left label shows the score with its star, and the
            // right button depends on recordStatus.
            if (checkStatus == 1) {
                btnLabelLeft.setVisibility(View.VISIBLE);
                btnLabelLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                btnLabelName.setText(bean.getScore() + "");
                if (recordStatus == 0) {
                    btnTwoRight.setVisibility(View.VISIBLE);
                    btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                    // With recordStatus 0: onlineWorkId 5 and reviewStatus 0 give homework;
                    // onlineWorkId 0, or reviewStatus 1, gives review.
                    if (onlineWorkId != 0 && reviewStatus != 1) {
                        if (onlineWorkId == 1 || reviewStatus == 0) {
                            btnTwoRight.setVisibility(View.VISIBLE);
                            btnTwoRight.setText(R.string.bnt_card_homework);
                            btnTwoRight.setTag(LessonType.HOMEWORK);
                            btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                        }
                    } else {
                        btnTwoRight.setVisibility(View.VISIBLE);
                        btnTwoRight.setText(R.string.bnt_card_review);
                        btnTwoRight.setTag(LessonType.REVIEW);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                    }
                } else {
                    btnTwoRight.setVisibility(View.VISIBLE);
                    btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                    // Record states 1 and 2 (yellow) and 6 (grey) only show text and keep the
                    // EMPTY tag. States 3 and 4 open playback, and any other non-zero value falls
                    // back to review.
                    if (recordStatus == 1 || recordStatus == 2) {
                        btnTwoRight.setText(R.string.bnt_card_record_create);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_yellow);
                    } else if (recordStatus == 3 || recordStatus == 4) {
                        btnTwoRight.setText(R.string.bnt_card_record_finish);
                        btnTwoRight.setTag(LessonType.PLAYBACK);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_yellow);
                    } else if (recordStatus == 6) {
                        btnTwoRight.setText(R.string.bnt_card_record_fail);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                    } else {
                        btnTwoRight.setText(R.string.bnt_card_review);
                        btnTwoRight.setTag(LessonType.REVIEW);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                    }
                }
            } else if (checkStatus == 2) {
                // checkStatus 2: the left label shows the leave text without the star.
                btnLabelLeft.setVisibility(View.VISIBLE);
                labelStar.setVisibility(View.GONE);
                btnLabelName.setText(R.string.bnt_card_leave);
                btnLabelName.setTextColor(btnLabelName.getResources().getColor(R.color.icon_launcher_obberen));
                btnLabelLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                int remedialTeachChapterId = bean.getRemedialTeachChapterId();
                // A non-zero remedial chapter offers the repair button only while
                // missedLessonStatus is non-zero; otherwise no right button appears.
                if (remedialTeachChapterId != 0) {
                    if (missedLessonStatus != 0) {
                        btnTwoRight.setVisibility(View.VISIBLE);
                        btnTwoRight.setText(R.string.bnt_card_ai);
                        btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                        btnTwoRight.setTag(LessonType.REPAIR);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                    }

                } else {
                    // With no remedial chapter and no online work, the left label is swapped for a
                    // single untagged btnOne that shows the leave text.
                    if (onlineWorkId == 0) {
                        btnLabelLeft.setVisibility(View.GONE);
                        btnOne.setVisibility(View.VISIBLE);
                        btnOne.setText(R.string.bnt_card_leave);
                        btnOne.setTextColor(btnOne.getResources().getColor(R.color.icon_launcher_obberen));
                        btnOne.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                    } else {
                        btnTwoRight.setVisibility(View.VISIBLE);
                        btnTwoRight.setText(R.string.bnt_card_homework);
                        btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                        btnTwoRight.setTag(LessonType.HOMEWORK);
                        btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
                    }
                }
            } else {
                // Any other checkStatus after class shows both homework and review, each tagged
                // with its action.
                btnTwoLeft.setVisibility(View.VISIBLE);
                btnTwoLeft.setText(R.string.bnt_card_homework);
                btnTwoLeft.setTextColor(btnTwoLeft.getResources().getColor(android.R.color.white));
                btnTwoLeft.setTag(LessonType.HOMEWORK);
                btnTwoLeft.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);

                btnTwoRight.setVisibility(View.VISIBLE);
                btnTwoRight.setText(R.string.bnt_card_review);
                btnTwoRight.setTextColor(btnTwoRight.getResources().getColor(android.R.color.white));
                btnTwoRight.setTag(LessonType.REVIEW);
                btnTwoRight.setBackgroundResource(R.drawable.shape_rectangle_gradient_green);
            }
        }
    }

    /**
     * Runs from doOnSubscribe, so the tag holds the handle before the first tick arrives and
     * updateButtons can cancel it even if no value has been emitted yet.
     */
    private void bindDisposable(Disposable disposable) throws Exception {
        itemView.setTag(disposable);
    }

    /**
     * Receives seconds remaining from the interval's map step. Values of 900 or less replace the
     * formatted time with the ready text, and the stream stops once the value reaches zero or
     * below.
     */
    private void updateCountdown(Long left) throws Exception {
        String time = DurationFormatter.format(left);
        // For example, 901 shows the formatted duration, 900 switches to the ready text, and every
        // later tick keeps that text.
        if (left <= 900) {
            btnTwoRight.setText(R.string.bnt_card_ready);

            if (left <= 0) {
                // Disposing here ends the interval, so no more ticks arrive after the start time;
                // the ready text stays on the button.
                Disposable disposable = (Disposable) itemView.getTag();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        } else {
            btnTwoRight.setText(time);
        }

    }

}
