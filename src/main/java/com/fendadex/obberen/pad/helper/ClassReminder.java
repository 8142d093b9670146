/*
 * Shows a pre-class reminder dialog with a spoken prompt as a scheduled class approaches.
 * startCountdown stores the class and the remaining milliseconds, then posts this Runnable on a
 * Handler; run reschedules itself each second, subtracts 1000 ms and calls remindIfNeeded at
 * exactly 15 min, 5 min or 0 s left. remindIfNeeded filters by top screen, the user's notify
 * settings and thresholds already handled, asks checkClassAvailable over the network, and
 * showDialog then offers continue or enter class, the latter through enterClass.
 * remindForCountdown lets other flows request the reminder for the current band before proceeding
 * through a continue callback.
 */
package com.fendadex.obberen.pad.helper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.base.BaseLayaActivity;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBean;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBeanDoKV;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseDetailBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.SoundPlayer;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.ui.dialog2.NoticeDialog;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.util.app.ActivityUtil;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.rx.lifecycle.LifecycleBinder;

/**
 * 上课前剩余时间的提醒
 */
public class ClassReminder implements Runnable {
    //单例模式
    private static class ReminderSingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and its constructor
         * reads the background-music switch only at that moment.
         */
        private static ClassReminder instance = new ClassReminder();
    }

    public static ClassReminder getInstance() {
        return ReminderSingletonHolder.instance;
    }

    /**
     * Thresholds in seconds (0, 300, 900, 1800), compared against countdownMillis after integer
     * division by 1000.
     */
    long zeroSeconds = 0;
    long fiveMinSeconds = 5 * 60;
    long fifteenMinSeconds = 15 * 60;
    long thirtyMinSeconds = 30 * 60;
    Handler handler = new Handler();
    /**
     * Remaining milliseconds; -1 marks no countdown, and any negative value stops run from
     * rescheduling itself.
     */
    long countdownMillis;
    /**
     * liveId from the last startCountdown; -1 means none, so the next start evaluates the
     * immediate reminder again.
     */
    long lastLiveId = -1;
    protected String studyInfo;
    /**
     * Used as a set of threshold seconds already handled, with key and value equal. Only
     * enterClass adds an entry; most other paths clear it.
     */
    HashMap<Long, Long> notifiedLiveIds = new HashMap<>();
    NoticeDialog dialog;
    CourseMainBean.ListBean currentClass;
    CourseMainBean.PublicConfigBean publicConfig;
    /**
     * Set by pauseCountdown to stop run from rescheduling; startCountdown and cancelCountdown
     * clear it.
     */
    boolean paused = false;
    boolean soundOpen = false;
    ImageView soundIcon;
    String startTime;
    /**
     * When true, showDialog builds no new dialog, although an open one has already been dismissed
     * by then.
     */
    public boolean suppressed = false;
    public AudioController soundPlayer;

    public ClassReminder() {
        countdownMillis = -1;
        startTime = "";
        // A stored isOpenBgm of 1 selects SoundMediaPlayer; a missing module config or entry
        // counts as 0 and selects SoundPlayer.
        int isOpenBgm = NullableValue.ofNullable(AppConfigBeanDoKV.newInstance().getModule_config())
                .map(AppConfigBean.ModuleConfigBean::getIsOpenBgm)
                .orElseGet(() -> new AppConfigBean.IntValueConfig(0))
                .getValue();
        if (isOpenBgm == 1) {
            soundPlayer = SoundMediaPlayer.getInstance();
        } else {
            soundPlayer = SoundPlayer.getInstance();
        }
    }

    /**
     * Called when no dialog is shown or the user picks continue. A null action marks a
     * countdown-driven reminder, where the dialog leads into the class instead.
     */
    public interface ReminderContinueAction {
        void onContinue();
    }

    public interface ReminderAvailableAction {
        void onAvailable();
    }

    /**
     * 上课提醒提示控件
     */
    private void remindIfNeeded(long remindSeconds, ReminderContinueAction action) {
        // Reminders are only considered while a ContainerActivity is on top; anywhere else the
        // caller continues at once.
        Activity visibleActivity = ActivityUtils.getTopActivity();
        if (!(visibleActivity instanceof ContainerActivity)) {
            if (action != null) {
                action.onContinue();
            }
            return;
        }
        //在课堂页面且该档位已提醒过，不再弹出
        ContainerActivity containerActivity = (ContainerActivity) visibleActivity;
        Fragment fragment = (Fragment) containerActivity.getTopFragment();
        // The top fragment counts as the classroom when its "fragment_name" argument is "live".
        // There, a threshold recorded by enterClass stops a second prompt.
        boolean isClassRoom = fragment != null
                && fragment.getArguments() != null
                && "live".equals(fragment.getArguments().getString("fragment_name"));
        if (isClassRoom && notifiedLiveIds.get(remindSeconds) != null) {
            if (action != null) {
                action.onContinue();
            }
        } else if (currentClass != null) {
            ClassNotifySettingBeanDoKV classNotifySettingBeanDoKV = ClassNotifySettingBeanDoKV.newInstance();
            ClassNotifySettingBean classNotifySettingBean = classNotifySettingBeanDoKV.getClassNotifySettingBean();
            if (classNotifySettingBean == null) {
                // First use creates a default settings bean and persists it, so later reads find
                // one.
                classNotifySettingBean = new ClassNotifySettingBean();
                classNotifySettingBeanDoKV.setClassNotifySettingBean(classNotifySettingBean);
            }
            // Settings hold minutes: a config of 10 gives 600 s. With the switch off or a window
            // of 0 or less, nothing is shown. A threshold above the window is skipped too, e.g.
            // 900 against 600. With a caller action and a window of 15 minutes or less the caller
            // continues without a dialog. A countdown call (null action) with a 10-minute window
            // still reaches the 300 s dialog.
            int minu = classNotifySettingBean.getConfig() * 60;
            if (classNotifySettingBean.getSwitchX() != 1 || minu <= 0) {
                notifiedLiveIds.clear();
                if (action != null) {
                    action.onContinue();
                }
                return;
            } else if (remindSeconds > minu) {
                notifiedLiveIds.clear();
                if (action != null) {
                    action.onContinue();
                }
                return;
            } else if (minu <= fifteenMinSeconds && action != null) {
                notifiedLiveIds.clear();
                action.onContinue();
                return;
            }
            // The dialog appears only after the course is confirmed available; an unavailable
            // course, empty data or a request error runs action instead.
            checkClassAvailable(currentClass.getLiveId(), currentClass.getLiveStudentId(), currentClass.getLiveCnListId(),
                    new ReminderAvailableAction() {
                        @Override
                        public void onAvailable() {
                            showDialog(remindSeconds, action);
                        }
                    }, action);
        } else {
            if (action != null) {
                action.onContinue();
            }
        }
    }

    private void updateSoundIcon() {
        if (soundIcon != null)
            soundIcon.setBackgroundResource(soundOpen ? R.drawable.waitting_class_sound_open : R.drawable.waitting_class_sound_close);
    }

    /**
     * 展示提醒提示框
     */
    private void showDialog(long remindSeconds, ReminderContinueAction action) {
        // Threshold memory is wiped whenever a dialog opens, so only a later enterClass records
        // one.
        notifiedLiveIds.clear();
        final ReminderContinueAction continueAction = action;
        // The top activity must be a BaseActivity or null, since any other type makes this cast
        // throw.
        BaseActivity topActivity = (BaseActivity) ActivityUtils.getTopActivity();
        //取消未关闭的提示框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (topActivity != null) {
            if (suppressed) return;
            dialog = new NoticeDialog(topActivity, topActivity.getSupportFragmentManager(), new NoticeDialog.OnNoticeResultListener() {
                @Override
                public void onResult(Integer type) {
                    // Without a continue action, any result, even a null type, enters the class.
                    if (continueAction == null) {
                        enterClass(remindSeconds);
                    } else if (type != null) {
                        //type为1表示继续，为2表示进入课堂，为5表示稍后进入
                        if (type == 1) {
                            LogUtil.logNativeInfo(">>>选择继续");
                            continueAction.onContinue();
                        } else if (type == 2) {
                            LogUtil.logNativeInfo(">>>选择进入课堂");
                            ClassReminder.this.enterClass(remindSeconds);
                        } else if (type == 5) {
                            LogUtil.logNativeInfo(">>>选择稍后进入?");
                        }
                    }
                }
            });

            dialog.setOnDismissListener(new CommonDialog.DismissListener() {
                @Override
                public void onDismiss(CommonDialog dialog) {
                    LogUtil.logNativeInfo(">>>取消进入课堂");
                    if (soundPlayer != null) {
                        soundPlayer.stop();
                    }
                }
            });
            // Each named threshold picks its message and option count; any other value, including
            // 0, keeps the 0-minute text and option 0.
            int msgId = R.string.waiting_class_0_min;
            if (remindSeconds == thirtyMinSeconds) {
                msgId = R.string.waiting_cp_30_min;
                dialog.setNoticeOptions(30, continueAction == null);
            } else if (remindSeconds == fifteenMinSeconds) {
                msgId = R.string.waiting_class_5_15_min;
                dialog.setNoticeOptions(15, continueAction == null);
            } else if (remindSeconds == fiveMinSeconds) {
                msgId = R.string.waiting_class_0_5_min;
                dialog.setNoticeOptions(5, continueAction == null);
            } else {
                dialog.setNoticeOptions(0, continueAction == null);
            }
            LogUtil.logNativeInfo(StringUtils.getString(msgId));
            if (dialog.noticeView != null) {
                dialog.noticeView.setText("        " + topActivity.getString(msgId));
            }
            // Both tags are cleared first, so thresholds that set none keep none. The values used
            // (1 continue, 2 enter) match the type codes onResult handles.
            if (dialog.cancelView != null && dialog.confirmView != null) {
                dialog.cancelView.setTag(null);
                dialog.confirmView.setTag(null);
                // At 0 and 5 minutes the cancel button is made visible and is relabelled as
                // continue only when a continue action exists.
                if (remindSeconds == zeroSeconds || remindSeconds == fiveMinSeconds) {
                    if (dialog.cancelView != null) {
                        dialog.cancelView.setVisibility(View.VISIBLE);
                        if (continueAction != null) {
                            dialog.cancelView.setText(R.string.ceping_btn_continue);
                            dialog.cancelView.setTag(1);
                        }
                    }
                } else if (remindSeconds == thirtyMinSeconds) {
                    dialog.cancelView.setText(R.string.ceping_btn_continue);
                    dialog.confirmView.setText(R.string.common_finish);
                    dialog.cancelView.setTag(1);
                    dialog.confirmView.setTag(0);
                } else if (remindSeconds == fifteenMinSeconds && continueAction != null) {
                    dialog.cancelView.setText(R.string.ceping_btn_continue);
                    dialog.confirmView.setText(R.string.btn_class);
                    dialog.cancelView.setTag(1);
                    dialog.confirmView.setTag(2);
                }
            }
            dialog.show();
            // The icon is read from the dialog after show(). Tapping it toggles between stopping
            // the sound and replaying this threshold's sound, according to soundOpen.
            soundIcon = dialog.soundIcon;
            playWaitingSound(remindSeconds);
            if (soundIcon != null) {
                soundIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (soundOpen) {
                            stopReminderSound();
                        } else {
                            playWaitingSound(remindSeconds);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }
    }

    /**
     * 暂停倒计时
     */
    public void pauseCountdown() {
        // countdownMillis is also set to -1, so even after paused is cleared no ticking resumes
        // until startCountdown supplies a new time.
        paused = true;
        countdownMillis = -1;
    }

    /**
     * 停止播放提示音
     */
    public void stopReminderSound() {
        soundOpen = false;
        if (soundPlayer != null) {
            soundPlayer.stop();
        }
        updateSoundIcon();
    }

    /**
     * 上课前的提醒检查与提醒动作，根据当前倒计时来决定
     */
    public void remindForCountdown(ReminderContinueAction action) {
        // Both early returns need a non-null action; with a null action the band checks below
        // still run and end with nothing to continue.
        if (countdownMillis < 0 && action != null) {
            action.onContinue();
            return;
        }
        if (currentClass == null && action != null) {
            action.onContinue();
            return;
        }
        // Each band asks for the threshold at its top: 1000 s lies in (900, 1800] and requests the
        // 30-minute reminder, while 120 s requests the 5-minute one.
        int seconds = (int) (countdownMillis / 1000);
        if (seconds <= thirtyMinSeconds && seconds > fifteenMinSeconds) {
            remindIfNeeded(thirtyMinSeconds, action);
        } else if (seconds <= fifteenMinSeconds && seconds > fiveMinSeconds) {
            remindIfNeeded(fifteenMinSeconds, action);
        } else if (seconds <= fiveMinSeconds && seconds > zeroSeconds) {
            remindIfNeeded(fiveMinSeconds, action);
        } else if (seconds == zeroSeconds && countdownMillis != -1) {
            remindIfNeeded(zeroSeconds, action);
        } else {
            if (action != null) {
                action.onContinue();
            }
        }
    }


    /**
     * 刷新提醒: forgets the reminders already shown and the last class seen, so the next
     * startCountdown checks the class again. A running countdown keeps ticking.
     */
    public void refresh() {
        notifiedLiveIds.clear();
        lastLiveId = -1;
    }

    /**
     * 重置计时器和界面
     */
    public void reset() {
        // cancelCountdown(true) clears the memory and lastLiveId and unsets paused; pauseCountdown
        // then sets paused again, which only startCountdown clears.
        cancelCountdown(true);
        pauseCountdown();
    }


    /**
     * 检查课程是否可以上课
     */
    public void checkClassAvailable(int liveId, int liveStudentId, int liveCnListId, final ReminderAvailableAction available, final ReminderContinueAction action) {
        // The course detail is fetched on the io scheduler and handled on the main thread. The
        // subscription is disposed when the top activity reaches ON_DESTROY, so that activity must
        // be a LifecycleOwner.
        ApiService.getInstance().getBaseApi()
                .getCourseDetail(liveCnListId, liveStudentId, liveId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(((LifecycleBinder) null).bind(AndroidLifecycleScopeProvider.from((LifecycleOwner) ActivityUtils.getTopActivity(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(new HttpObserver<HttpResponse<CourseDetailBean>>() {
                    @Override
                    public void onNext(final HttpResponse<CourseDetailBean> courseDetailBeanHttpResponse) {
                        final CourseDetailBean detailBean = courseDetailBeanHttpResponse.getData();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (detailBean != null) {
                                    // Available means student status 0 or 1, check status 0 or 1,
                                    // and a live status other than 3; a live status of 3, for
                                    // example, routes to action.
                                    boolean isAvailable = (detailBean.getStudentStatus() == 0 || detailBean.getStudentStatus() == 1)
                                            && (detailBean.getCheckStatus() == 1 || detailBean.getCheckStatus() == 0)
                                            && detailBean.getLiveStatus() != 3;
                                    if (isAvailable) {
                                        if (available != null) {
                                            available.onAvailable();
                                        }
                                    } else {
                                        if (action != null) {
                                            action.onContinue();
                                        }
                                    }
                                } else {
                                    if (action != null) {
                                        action.onContinue();
                                    }
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request error lets the caller continue, so a failed check never
                        // shows a dialog.
                        super.onError(e);
                        if (action != null) {
                            action.onContinue();
                        }
                    }
                });
    }

    public void setStudyInfo(String info) {
        studyInfo = info;
    }

    /**
     * 开始上课前的倒计时
     */
    public void startCountdown(long milliseconds, CourseMainBean.ListBean listBean, CourseMainBean.PublicConfigBean publicConfig) {
        // A global_class_reminder value of 0 turns the feature off. Pending ticks are removed
        // while countdownMillis and the stored class stay as they were.
        if (GlobalState.getAppConfig().getModule_config().getGlobal_class_reminder().getValue() == 0) {
            handler.removeCallbacks(this);
            notifiedLiveIds.clear();
            AppLog.verbose("secHandler.params[getGlobal_class_reminder]: %s", GlobalState.getAppConfig().getModule_config().getGlobal_class_reminder().getValue());
            return;
        }

        // Classes more than 24 hours (86400000 ms) away are not counted down at all.
        if (milliseconds > 86400000L) {
            handler.removeCallbacks(this);
            notifiedLiveIds.clear();
            AppLog.verbose("secHandler.params[countDown > 24小时]: %s", DateUtils.formatMillis(milliseconds) + " ms:" + milliseconds);
            return;
        }
        paused = false;
        countdownMillis = milliseconds;
        currentClass = listBean;
        this.publicConfig = publicConfig;
        startTime = listBean.getStartTime();
        // The immediate check runs only for a new class; a repeat call for the same liveId just
        // resumes ticking. For example, 600000 ms gives 600 s and the 15-minute reminder at once.
        // Anything over 15 minutes gives none here, because run reacts only to the exact marks.
        if (lastLiveId == -1 || lastLiveId != listBean.getLiveId()) {
            notifiedLiveIds.clear();
            int seconds = (int) (milliseconds / 1000);
            long target = -1;
            if (seconds <= fifteenMinSeconds && seconds > fiveMinSeconds) {//>5min-15min
                target = fifteenMinSeconds;
            } else if (seconds <= fiveMinSeconds && seconds > zeroSeconds) {//>0min-5min
                target = fiveMinSeconds;
            } else if (seconds == zeroSeconds && milliseconds != -1) {//==0min
                target = zeroSeconds;
            }
            if (target != -1) {
                remindIfNeeded(target, null);
            }
        }
        lastLiveId = listBean.getLiveId();
        // Removing callbacks before posting keeps a single tick chain when startCountdown is
        // called repeatedly.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    /**
     * 取消本地倒计时
     */
    public void cancelCountdown(boolean reset) {
        // With reset false, the memory and lastLiveId survive, so restarting the same class does
        // not repeat its immediate reminder.
        handler.removeCallbacks(this);
        if (reset) {
            notifiedLiveIds.clear();
            lastLiveId = -1;
        }
        countdownMillis = -1;
        paused = false;
    }

    /**
     * 进入课堂
     */
    public void enterClass(final long remindSeconds) {
        // Records the threshold the user entered from, so remindIfNeeded does not prompt for it
        // again while the classroom fragment is on top; 0 is never recorded.
        notifiedLiveIds.clear();
        if (remindSeconds != 0) {
            notifiedLiveIds.put(remindSeconds, remindSeconds);
        }
        // Pending course downloads are cancelled, and their cancellation announced on the
        // EventBus, before navigating.
        if (CourseManager.getInstance().hasPendingDownloads()) {
            CourseManager.getInstance().cancelAllTasks();
            EventBus.getInstance().post("", "notice_cancel_download_call_key");
        }
        // Needs both a current class and publicConfig. The adapter bean gets studyInfo, goes into
        // GlobalState and is posted on "notice_class_call_key" once activities are finished back
        // to the root. Any missing piece ends in an error toast instead.
        if (currentClass != null && publicConfig != null) {
            publicConfig.initPublicResourceConfig();
            final CourseAdapterClassBean courseAdapterBean = currentClass.getCourseAdapterClassBean();
            if (courseAdapterBean != null) {
                courseAdapterBean.setStudyInfoData(studyInfo);
                GlobalState.courseAdapter = courseAdapterBean;
                ActivityUtil.finishActivitiesToRoot(new ActivityUtil.RootPageCallback() {
                    @Override
                    public void onEnd() {
                        EventBus.getInstance().post(courseAdapterBean, "notice_class_call_key");
                    }
                });
                return;
            }
        }
        ToastUtils.showShort("参数错误！");
    }


    /**
     * 对非H5的Laya页面调用退出
     */
    public void finishLayaActivities() {
        List<Activity> finishingActivityList = new ArrayList<>();
        int livingLayaActivityIndex = 0;
        int index = 0;
        // Calls callExitPage on each BaseLayaActivity in ActivityUtils' list whose local class
        // name does not contain "H5Fragment".
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getLocalClassName().indexOf("LiveClassFragment") < 0) {
                finishingActivityList.add(activity);
            }
            if (activity.getLocalClassName().indexOf("H5Fragment") < 0 && activity instanceof BaseLayaActivity) {
                BaseLayaActivity ca = (BaseLayaActivity) activity;
                ca.callExitPage();
                if (livingLayaActivityIndex == 0) {
                    livingLayaActivityIndex = index;
                }
            }
            index++;
        }
    }


    /**
     * The 30-minute threshold uses the waiting_cp_15_30_min sound. Nothing plays, and soundOpen
     * stays unchanged, without a current activity from ActivityUtils.getTopActivity() and a player.
     */
    public void playWaitingSound(long remindSeconds) {
        BaseActivity topActivity = (BaseActivity) ActivityUtils.getTopActivity();
        // Any value other than the three named thresholds, including 0, plays the 0-minute sound.
        int id = R.raw.waiting_class_0_min;
        if (remindSeconds == thirtyMinSeconds) {
            id = R.raw.waiting_cp_15_30_min;
        } else if (remindSeconds == fifteenMinSeconds) {
            id = R.raw.waiting_class_5_15_min;
        } else if (remindSeconds == fiveMinSeconds) {
            id = R.raw.waiting_class_0_5_min;
        }

        if (topActivity != null && soundPlayer != null) {
            soundOpen = true;
            soundPlayer.playRaw(id);
            updateSoundIcon();
        }
    }

    @Override
    public void run() {
        // The next tick is posted before this second is handled. Reminders fire only when the
        // seconds equal exactly 900, 300 or 0, e.g. 900999 ms gives 900 s and the 15-minute
        // reminder; the 30-minute mark is not checked here.
        if (countdownMillis >= 0 && !paused) {
            handler.postDelayed(this, 1000);
            final int seconds = (int) (countdownMillis / 1000);
            // Logs only every tenth second to limit output.
            if (seconds % 10 == 0) {
                AppLog.verbose("上课提醒倒计时: %s", DateUtils.formatMillis(countdownMillis) + " ms:" + countdownMillis + "  s:" + seconds);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long target = -1;
                    if (seconds == fifteenMinSeconds) {
                        target = fifteenMinSeconds;
                    } else if (seconds == fiveMinSeconds) {
                        target = fiveMinSeconds;
                    } else if (seconds == zeroSeconds) {
                        target = zeroSeconds;
                    } else {
                        target = -1;
                    }
                    if (target != -1) {
                        remindIfNeeded(target, null);
                    }
                }
            });
        }
        // Decrements even when no further tick was posted: a 0 ms tick leaves -1000, and the
        // following run neither reschedules nor reminds.
        countdownMillis -= 1000;
    }
}
