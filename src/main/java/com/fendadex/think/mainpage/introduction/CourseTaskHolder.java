/*
 * Renders one task card in a course list. createView inflates the card and wraps its three action
 * slots, and bind then fills them from a CourseAdapterTaskBean. When the bean has a live task with
 * a chapter name, bind shows its start date and time and starts a once-per-second countdown. The
 * countdown's Disposable is kept in the item view's tag, so a later bind or the tick itself can
 * stop it. bind then ranks the preview, evaluation and online-work tasks, putting available ones
 * in the leftmost slots, and wires their taps to dispatchClick with a per-task code. createView
 * must run before bind, because bind uses the fields it sets.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.CourseAdapterTaskBean;
import com.fendadex.obberen.pad.bean.MyTaskBean;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CourseTaskHolder extends BaseCourseViewHolder<CourseAdapterTaskBean> {
    /**
     * Set by createView; its tag also stores the running countdown's Disposable.
     */
    private View itemView;
    private ImageView startIcon;
    private TextView stateText;
    private TextView titleText;
    private TextView noticeText;
    private TextView dateText;
    private TextView timeText;
    private TextView countDownText;

    TaskActionHolder action1;
    TaskActionHolder action2;
    TaskActionHolder action3;

    /**
     * Slots in on-screen order. bind reads indexes 0 to 2 to place the sorted task types, so
     * createView's three adds must happen first.
     */
    List<TaskActionHolder> actions =new ArrayList<>();

    public CourseTaskHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }


    /**
     * Called from doOnSubscribe, so the tag holds the subscription before the first tick arrives;
     * bind and onCountdownTick read it back to cancel the timer.
     */
    private void bindDisposable(Disposable disposable) throws Exception {
        itemView.setTag(disposable);
    }

    /**
     * Receives the seconds left until the live start. At 900 seconds (15 minutes) or less, the
     * ready text replaces the countdown. For example, 1000 shows the formatted duration and 600
     * shows the ready text; 0 or less also disposes the timer so the ticks stop.
     */
    private void onCountdownTick( Long aLong) throws Exception {
        String s = com.fendadex.common.util.DurationFormatter.format(aLong);
        if(aLong <= 60 * 15) {
            countDownText.setText(R.string.bnt_card_ready);
            if(aLong <= 0) {
                Disposable disposable = (Disposable) itemView.getTag();
                if(disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        } else {
            countDownText.setText(s);
        }
    }

    @Override
    public View createView() {
        // Views are looked up once here and reused by every bind.
        itemView = inflateItem(R.layout.item_select_course_task);
        startIcon = itemView.findViewById(R.id.iv_start);
        stateText = itemView.findViewById(R.id.tv_task_state);
        titleText = itemView.findViewById(R.id.tv_task_title);
        noticeText = itemView.findViewById(R.id.tv_task_notice);
        dateText = itemView.findViewById(R.id.tv_task_date);
        timeText = itemView.findViewById(R.id.tv_task_time);
        countDownText = itemView.findViewById(R.id.tv_task_count_down);

        action1 = new TaskActionHolder(itemView.findViewById(R.id.task_action_1));
        action2 = new TaskActionHolder(itemView.findViewById(R.id.task_action_2));
        action3 = new TaskActionHolder(itemView.findViewById(R.id.task_action_3));
        actions.add(action1);
        actions.add(action2);
        actions.add(action3);
        return itemView;
    }

    /**
     * Left-pads a number to two characters for date and time text: 7 gives "07" and 12 gives "12".
     */
    public String formatTwoDigits(int i) {
        return (i < 10 ? "0" : "") + String.valueOf(i);
    }

    @Override
    public void bind(CourseAdapterTaskBean bean) {

        // Resets every view to its default visibility, because a holder is rebound to different
        // beans and an earlier branch may have hidden views.
        stateText.setText("");
        stateText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        countDownText.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.GONE);
        // Stops any countdown from a previous bind, so two timers never write to the same
        // countDownText.
        Disposable disposable = (Disposable) itemView.getTag();

        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        com.fendadex.obberen.pad.bean.MyTaskBean taskBean = bean.getMyTaskBean();

        // Only TASK beans are rendered; any other type leaves the views in the reset state above.
        if(bean.getCourseEnum() == com.fendadex.obberen.pad.enums.CourseAdapterType.TASK) {
            // With no task data, every slot shows its disabled look, and stateText stays visible
            // but empty. Returning here skips the ranking below, which reads from taskBean.
            if(taskBean == null) {
                //empty
                action1.setState(false, R.drawable.icon_task_1_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_preview));
                action2.setState(false, R.drawable.icon_task_2_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_onlinework));
                action3.setState(false, R.drawable.icon_task_3_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_eva));
                titleText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                countDownText.setVisibility(View.GONE);
                return;
            } else {
                com.fendadex.obberen.pad.bean.MyTaskBean.LiveTaskBean liveTask = taskBean.getLiveTask();
                // When liveTask is null or its chapter name is empty, only the notice text is
                // shown.
                if(liveTask == null || StringUtils.isEmpty(liveTask.getChapterName())) {
                    //task no live
                    stateText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    countDownText.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText(R.string.bnt_item_task_notice);

                } else {
                    //task with live
                    stateText.setText(R.string.bnt_item_task_next);
                    titleText.setText(liveTask.getChapterName());
                    // The countdown below measures against this same parsed Date.
                    Date liveDate = com.fendadex.common.util.DateUtils.parse(liveTask.getStartTime(), com.fendadex.common.util.DateUtils.DATE_TIME_PATTERN);
                    // Date's month is zero-based, hence the +1: a start on March 5 at 09:30 shows
                    // as 03月05日 and 09:30.
                    dateText.setText(formatTwoDigits(liveDate.getMonth() + 1) + "月" + formatTwoDigits(liveDate.getDate()) + "日");
                    timeText.setText(formatTwoDigits(liveDate.getHours()) + ":" + formatTwoDigits(liveDate.getMinutes()));
                    // Tapping the countdown dispatches code 1; the task slots below use other
                    // codes.
                    countDownText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchClick(v, com.fendadex.obberen.pad.enums.CourseAdapterType.TASK, bean, 1);
                        }
                    });

                    // Seconds until the start, computed once to fill the countdown at once,
                    // because interval emits its first value only after one second.
                    long duration = (liveDate.getTime() - com.fendadex.common.util.DateUtils.now().getTime()) / 1000;

                    // Each tick recomputes the remaining seconds from the current clock instead of
                    // decrementing, so late deliveries do not make the display drift. interval
                    // runs on RxJava's computation scheduler, so observeOn moves delivery to the
                    // main thread before any view is touched. AutoDispose ends the stream when the
                    // context reaches ON_DESTROY, which needs the context to be a LifecycleOwner;
                    // otherwise the cast throws.
                    Observable.interval(1000, TimeUnit.MILLISECONDS)
                            .doOnSubscribe(subscription -> bindDisposable(subscription))
                            .observeOn(RxSchedulers.mainThread())
                            .doOnNext( tick-> {
                            })
                            .map(tick -> (liveDate.getTime() - DateUtils.now().getTime()) / 1000)
                            .as(
                                    com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) getContext(),
                                            Lifecycle.Event.ON_DESTROY)))
                            .subscribe( seconds-> {
                                onCountdownTick(seconds);
                            });
                    // Shown until the first tick, which may swap it for the ready text.
                    countDownText.setText(com.fendadex.common.util.DurationFormatter.format(duration));

                }
            }
            // Each entry is a task type: 1 preview, 2 evaluation, 3 online work. The type is
            // negative while unavailable, so Math.abs still gives the type. Only a non-null task
            // whose gameUrl is not empty turns it positive.
            int[] pos = {-1, -2, -3};

            // This ranking runs for both live and non-live tasks; taskBean is non-null here
            // because the null case has already returned.
            com.fendadex.obberen.pad.bean.MyTaskBean.PrepareLessonsTaskBean prepareLessonsTask = taskBean.getPrepareLessonsTask();
            if(prepareLessonsTask != null && !StringUtils.isEmpty(prepareLessonsTask.getGameUrl())) {
                pos[0] = 1;
            }
            MyTaskBean.SubjectEvaTaskBean subjectEvaTask = taskBean.getSubjectEvaTask();
            if(subjectEvaTask != null && !StringUtils.isEmpty(subjectEvaTask.getGameUrl())) {
                pos[1] = 2;
            }
            com.fendadex.obberen.pad.bean.MyTaskBean.OnlineWorkTaskBean onlineWorkTask = taskBean.getOnlineWorkTask();
            if(onlineWorkTask != null && !StringUtils.isEmpty(onlineWorkTask.getGameUrl())) {
                pos[2] = 3;
            }
            // All slots start disabled, and the loop below then overwrites each one. setState also
            // replaces any click listener left from a previous bind.
            action1.setState(false, R.drawable.icon_task_1_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_preview));
            action2.setState(false, R.drawable.icon_task_2_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_onlinework));
            action3.setState(false, R.drawable.icon_task_3_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_eva));


            // Available types go first and unavailable ones after, and each group keeps the
            // preview, evaluation, online-work order. Example: if only online work is available,
            // pos is {-1, -2, 3} and positions is [3, -1, -2]. Slot 1 then shows online work, and
            // slots 2 and 3 show the disabled preview and evaluation.
            List<Integer> ps = new ArrayList<>();
            List<Integer> neg = new ArrayList<>();
            for(int i = 0; i < 3; i++) {
                if(pos[i] > 0) {
                    ps.add(pos[i]);
                } else {
                    neg.add(pos[i]);
                }
            }
            List<Integer> positions = new ArrayList<>();
            for(int i : ps) {
                positions.add(i);
            }
            for(int i : neg) {
                positions.add(i);
            }

            for(int i = 0; i < positions.size(); i++) {
                TaskActionHolder action = actions.get(i);
                int type = positions.get(i);
                // The absolute value picks the task kind, and the sign picks enabled or disabled.
                switch(Math.abs(type)) {
                    case 1:
                        if(type > 0) {
                            action.setState(true, R.drawable.icon_task_1, stateText.getResources().getString(R.string.bnt_item_task_preview));
                            // Added after setState, which installs its own empty listener; in the
                            // reverse order this handler would be lost.
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The page event is tracked before the preview tap dispatches
                                    // code 3.
                                    PageEvent.trackEventLast(35);
                                    dispatchClick(v, com.fendadex.obberen.pad.enums.CourseAdapterType.TASK, bean, 3);
                                }
                            });
                        } else  {
                            action.setState(false, R.drawable.icon_task_1_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_preview));
                        }
                        break;
                    case 2:
                        if(type > 0) {
                            // subjectEvaTask is non-null here, because type 2 turns positive only
                            // when it exists with a gameUrl. Its start date is passed as the
                            // label's format argument, and a tap dispatches code 2.
                            Date evaDate = com.fendadex.common.util.DateUtils.parse(subjectEvaTask.getStartTime(), com.fendadex.common.util.DateUtils.DATE_TIME_PATTERN);
                            String evaStart = formatTwoDigits(evaDate.getMonth() + 1) + "月" + formatTwoDigits(evaDate.getDate()) + "日";
                            String eva = String.format(stateText.getResources().getString(R.string.bnt_item_task_eva), evaStart);
                            action.setState(true, R.drawable.icon_task_3, eva);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dispatchClick(v, com.fendadex.obberen.pad.enums.CourseAdapterType.TASK, bean, 2);
                                }
                            });
                        } else {
                            action.setState(false, R.drawable.icon_task_3_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_eva));
                        }
                        break;
                    case 3:
                        if(type > 0) {
                            // As for evaluation, a positive type 3 means onlineWorkTask exists.
                            // Its start date fills the label, and a tap dispatches code 4.
                            Date onLineDate = com.fendadex.common.util.DateUtils.parse(onlineWorkTask.getStartTime(), com.fendadex.common.util.DateUtils.DATE_TIME_PATTERN);
                            String onlineStart = formatTwoDigits(onLineDate.getMonth() + 1) + "月" + formatTwoDigits(onLineDate.getDate()) + "日";
                            String onLine = String.format(stateText.getResources().getString(R.string.bnt_item_task_onlinework), onlineStart);
                            action.setState(true, R.drawable.icon_task_2, onLine);
                            action.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dispatchClick(v, com.fendadex.obberen.pad.enums.CourseAdapterType.TASK, bean, 4);
                                }
                            });
                        } else  {
                            action.setState(false, R.drawable.icon_task_2_disable, stateText.getResources().getString(R.string.bnt_item_task_empty_onlinework));

                        }
                        break;
                }
            }
        }

    }

    /**
     * Wraps one action slot: an icon, a name, and a marker shown only while the slot is enabled.
     */
    private class TaskActionHolder {

        private View view;
        private ImageView icon;
        private TextView nameText;
        private ImageView forWorkIcon;

        public TaskActionHolder(View v) {
            this.view = v;
            icon = v.findViewById(R.id.iv_task_icon);
            nameText = v.findViewById(R.id.tv_task_name);
            forWorkIcon = v.findViewById(R.id.iv_task_forwork);
        }


        /**
         * Sets the icon, the name and the enabled or disabled look. Both branches install an empty
         * click listener, which clears any handler from an earlier bind. A caller that wants a tap
         * action must call setOnClickListener afterwards.
         */
        public void setState(boolean enable, int iconId, String name) {
            icon.setBackgroundResource(iconId);
            nameText.setText(name);
            if(enable) {

                view.setBackgroundResource(R.drawable.shape_rectangle_gradient_gray);
                forWorkIcon.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                view.setBackgroundResource(R.drawable.shape_rectangle_gradient_disable);
                forWorkIcon.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }



        }

        /**
         * Replaces the listener that setState put on the slot's root view.
         */
        public void setOnClickListener(View.OnClickListener onclick) {
            view.setOnClickListener(onclick);
        }

    }
}
