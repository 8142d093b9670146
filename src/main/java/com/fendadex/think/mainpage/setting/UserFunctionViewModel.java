/*
 * View model for the settings screen and also the routed implementation of
 * RouterService.IParentSetting. It keeps one committed FunctionState. Construction starts loading
 * the class-reminder and elf settings, and their callbacks fill that state in place and publish it
 * through settingsLiveData. The UI edits a copy from copySettings and hands it back to
 * saveClassNotifySetting or saveSettings. saveSettings validates the copy, compares it with the
 * committed state, commits it and syncs it to the server. Local openType 0 (always on) and 1
 * (timed) are mapped to and from the server's numbering. Calendar loading and date-key preparation
 * feed calendarLiveData and keyLiveData separately.
 */
package com.fendadex.think.mainpage.setting;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.core.livedata.SingleEventLiveDate;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBean;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBeanDoKV;
import com.fendadex.obberen.pad.bean.CourseCalendarBean;
import com.fendadex.obberen.pad.bean.ElfConfig;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/mainpage/notifyconfig")
public class UserFunctionViewModel extends LoadingViewModel implements RouterService.IParentSetting {

    private final MutableLiveData<FunctionState> settingsLiveData = new MutableLiveData<>();
    /**
     * Validation and request errors go out here as SingleEventLiveDate values, apart from the
     * settings stream.
     */
    private final MutableLiveData<String> messageLiveData = new SingleEventLiveDate<>();

    /**
     * This is the committed state. The save methods replace it with the caller's object, while the
     * load callbacks mutate whichever instance is current when they run.
     */
    private FunctionState settings;
    private final SettingRepository repository = new SettingRepository(this);
    private final MutableLiveData<CourseCalendarBean> calendarLiveData = new MutableLiveData<>(null);
    private final MutableLiveData<LiveDataKey> keyLiveData = new MutableLiveData<>(null);

    /**
     * Both loads start at construction, so settingsLiveData may emit before any UI observes it.
     */
    public UserFunctionViewModel() {
        initSettings();
    }

    @Override
    public void init(Context context) {

    }

    public MutableLiveData<CourseCalendarBean> getCalendarLiveData() {
        return calendarLiveData;
    }

    public MutableLiveData<LiveDataKey> getKeyLiveData() {
        return keyLiveData;
    }

    /**
     * 通知H5精灵之家的状态变化
     */
    public static void sendSpriteState(ElfConfig elfConfig) {
        // The value sent follows server numbering. With the switch off it is 2 whatever the type;
        // with the switch on, server type 1 gives 1 and any other type, such as 3, gives 3.
        int openType = 1;
        if (elfConfig.getOpenSwitch() == 0) {
            openType = 2;
        } else if (elfConfig.getOpenType() != 1) {
            openType = 3;
        }
        H5Message.create().setAction("event_sprite_home_state_setting").addDataProperty("openType", openType)
                .addDataProperty("openConfig", elfConfig.getOpenConfig()).send();
    }

    /**
     * 检查配置值
     */
    private boolean isOpenConfigValid() {
        // Stores the result as a side effect. Only timed mode (local openType 1) counts as valid,
        // and only with both weeks non-zero and both times non-empty.
        settings.openConfigValid = (settings.openType == 1) && (settings.startWeek != 0) && (settings.endWeek != 0) &&
                !StringUtils.isEmpty(settings.startTime) && !StringUtils.isEmpty(settings.endTime);
        return settings.openConfigValid;
    }

    /**
     * 将设置变化同步到服务器
     */
    private void saveElfConfig() {
        ElfConfig.OpenConfigBean openConfig;
        // Always-on mode sends no time window. Timed mode sends one only when it is valid;
        // otherwise nothing is sent at all.
        if (settings.openType == 0) {
            openConfig = null;
        } else if (isOpenConfigValid()) {
            openConfig = new ElfConfig.OpenConfigBean();
            ArrayList<Integer> weeks = new ArrayList<>();
            weeks.add(settings.startWeek);
            weeks.add(settings.endWeek);
            openConfig.setWeek(weeks);
            ArrayList<String> times = new ArrayList<>();
            times.add(settings.startTime);
            times.add(settings.endTime);
            openConfig.setTime(times);
        } else {
            //无效的时间
            return;
        }
        ElfConfig elfConfig = new ElfConfig();
        // Local 0 (always on) becomes server 1, and local 1 (timed) becomes server 3, which
        // loadElfConfig reads back as timed.
        elfConfig.setOpenType(settings.openType == 0 ? 1 : 3);
        elfConfig.setOpenConfig(openConfig);
        elfConfig.setOpenSwitch(settings.openSwitch ? 1 : 0);

        repository.saveElfConfig(elfConfig, new HttpObserver<ElfConfig>() {
            @Override
            public void onNext(ElfConfig result) {
                LogUtil.logNativeInfo("设置精灵之家成功");
                // The web side is notified only after the server accepts the config, and it
                // receives the same object that was sent.
                sendSpriteState(elfConfig);
            }
        });
    }

    /**
     * 加载课程提醒
     */
    private void loadClassNotifySetting() {
        repository.loadClassNotifySetting(new HttpObserver<ClassNotifySettingBean>() {
            @Override
            public void onNext(ClassNotifySettingBean bean) {
                // The server switch counts as on only when it equals 1. The interval is copied as
                // it is; saveClassNotifySetting normalises it later.
                settings.switchOn = bean.getSwitchX() == 1;
                settings.remindInterval = bean.getConfig();
                // The same instance is published each time, so observers that keep a reference see
                // later changes in place.
                settingsLiveData.setValue(settings);
            }
        });
    }

    private void loadElfConfig() {
        repository.loadElfConfig(new HttpObserver<ElfConfig>() {
            @Override
            public void onNext(ElfConfig result) {
                settings.showConfig = result.getShowConfig() == 1;
                // Switch, type and window are read only when the entry is shown; a hidden config
                // leaves those fields as they were.
                if (settings.showConfig) {
                    settings.openSwitch = result.getOpenSwitch() == 1;
                    // Server type 1 maps to local always-on (0), and every other server value maps
                    // to local timed (1).
                    settings.openType = result.getOpenType() == 1 ? 0 : 1;
                    ElfConfig.OpenConfigBean openConfig = result.getOpenConfig();
                    // Always-on mode may carry no openConfig; otherwise each list is expected to
                    // hold at least two entries, start first.
                    List<Integer> weeks = openConfig == null ? null : openConfig.getWeek();
                    if (weeks != null) {
                        settings.startWeek = weeks.get(0);
                        settings.endWeek = weeks.get(1);
                    }
                    List<String> times = openConfig == null ? null : openConfig.getTime();
                    if (times != null) {
                        settings.startTime = times.get(0);
                        settings.endTime = times.get(1);
                    }
                    // The validity is recomputed after loading, so the UI can flag a timed window
                    // that came back incomplete.
                    isOpenConfigValid();
                }
                settingsLiveData.setValue(settings);
            }
        });
    }

    /**
     * 解析时间字符串
     *
     * @param time HH:mm
     * @return 时间戳
     */
    private long parseTimeMillis(String time) throws ParseException {
        // Returns 0 for an empty value. Callers check both times first.
        if (StringUtils.isEmpty(time)) {
            return 0;
        }
        // The result is milliseconds on the epoch day in the default time zone, so only the order
        // of two values counts: for example, 08:00 is less than 09:30.
        return new SimpleDateFormat("HH:mm").parse(time).getTime();
    }

    private void postLiveDataKey(LiveDataKey key) throws Exception {
        // The key is set on the UI thread 450 ms later, not at once.
        ThreadUtils.runOnUiThreadDelayed(() -> setLiveDataKey(key), 450);
    }

    private void setLiveDataKey(LiveDataKey key) {
        keyLiveData.setValue(key);
    }

    /**
     * 保存课程提醒
     */
    public void saveClassNotifySetting(FunctionState settings) {
        // The caller's object becomes the committed state and is published before the request. A
        // failed save does not roll it back.
        this.settings = settings;
        settingsLiveData.setValue(settings);
        int interval;
        // Only 5 and 15 are kept; any other value, for example 10, is sent as 30.
        switch (settings.remindInterval) {
            case 5:
                interval = 5;
                break;
            case 15:
                interval = 15;
                break;
            default:
                interval = 30;
                break;
        }

        repository.saveClassNotifySetting(this.settings.switchOn ? 1 : 0, interval, new HttpObserver<Response<Void>>() {
            @Override
            public void onNext(Response<Void> result) {
                // The local cache changes only after the server accepts the save. It takes the
                // switch from the committed state at callback time and the normalised interval.
                ClassNotifySettingBeanDoKV instance = ClassNotifySettingBeanDoKV.newInstance();
                ClassNotifySettingBean classNotifySettingBean = instance.getClassNotifySettingBean();
                classNotifySettingBean.setConfig(interval);
                classNotifySettingBean.setSwitchX(UserFunctionViewModel.this.settings.switchOn ? 1 : 0);
                instance.setClassNotifySettingBean(classNotifySettingBean);
                LogUtil.logNativeInfo("设置课程提醒成功");
            }
        });

    }

    /**
     * 校验后保存精灵之家设置
     */
    public void saveSettings(FunctionState settings) {

        // Order checks apply only when the switch is on and the mode is timed. Turning the switch
        // off or choosing always-on is never rejected.
        if (settings.openSwitch && settings.openType == 1) {
            // The week order is checked only when both weeks are set. For example, start 5 with
            // end 3 is rejected, and start 0 is allowed.
            if (settings.startWeek != 0 && settings.endWeek != 0 && settings.startWeek > settings.endWeek) {
                messageLiveData.setValue("选择的日期顺序有误");
                // On rejection the old committed state is republished, so the UI snaps back to the
                // last accepted values.
                settingsLiveData.setValue(this.settings);
                return;
            }
            try {
                if (!StringUtils.isEmpty(settings.startTime) && !StringUtils.isEmpty(settings.endTime)) {
                    // A start equal to or later than the end is rejected, for example 10:00
                    // against 09:00, or 09:00 against 09:00.
                    if (parseTimeMillis(settings.startTime) >= parseTimeMillis(settings.endTime)) {
                        messageLiveData.setValue("结束时间要在开始时间之前哦！");
                        settingsLiveData.setValue(this.settings);
                        return;

                    } else if (settings.startTime.equals(settings.endTime)) {
                        messageLiveData.setValue("开始时间不可以等同于结束时间！请重新修改试一试");
                        settingsLiveData.setValue(this.settings);
                        return;
                    }
                }
            } catch (ParseException e) {
                messageLiveData.setValue("选择的时间有误");
                LogUtil.logNativeError("设置精灵之家时间出错", e);
                settingsLiveData.setValue(this.settings);
                return;
            }
        }
        // Only the elf fields are compared, so edits to reminders or showConfig alone never reach
        // the server from here.
        if (this.settings.isSameOpenConfig(settings)) {
            //配置没变，不用了同步服务器
            return;
        }

        this.settings = settings;
        // The committed state is stored before validity is recomputed, because isOpenConfigValid
        // reads this.settings.
        isOpenConfigValid();
        // postValue delivers asynchronously on the main thread, unlike the setValue calls above.
        settingsLiveData.postValue(this.settings);
        // A timed window that is still incomplete is kept and published locally, but saveElfConfig
        // then returns without a request.
        saveElfConfig();
    }


    @Override
    public void showParentSetting(FragmentActivity fragmentActivity) {
        new EyeShieldDialog(fragmentActivity).buildAndShow();
    }

    @Override
    public void resetParentSetting() {
        // A separate repository with no view model, used to fetch both configs again and pass on
        // their effects.
        SettingRepository localRepository = new SettingRepository();
        localRepository.loadClassNotifySetting(new HttpObserver<ClassNotifySettingBean>() {
            @Override
            public void onNext(ClassNotifySettingBean response) {
                // This uses the same letter mapping as the repository's save path: 5 gives C, 15
                // gives B, and anything else gives A.
                if (response.getSwitchX() == 1) {
                    String remindType;
                    switch (response.getConfig()) {
                        case 5:
                            remindType = "C";
                            break;
                        case 15:
                            remindType = "B";
                            break;
                        default:
                            remindType = "A";
                            break;
                    }
                    ExtraEvent.trackAll(32, "remindClass", remindType);
                }
            }
        });
        localRepository.loadElfConfig(new HttpObserver<ElfConfig>() {
            @Override
            public void onNext(ElfConfig response) {
                // Because loadElfConfig never fails, this callback still notifies the web side
                // after an error, using the default config.
                sendSpriteState(response);
            }
        });
    }

    public LiveData<FunctionState> getSettingsLiveData() {
        return settingsLiveData;
    }

    public LiveData<String> getMessageLiveData() {
        return messageLiveData;
    }

    /**
     * This is a mutable snapshot of the screen state. Cloning is shallow, which is enough here
     * because every field is a primitive or an immutable String.
     */
    public static class FunctionState implements Cloneable {
        public boolean initialized = false;
        public int version = 0;
        /**
         * 是否显示config入口
         */
        public boolean showConfig = false;
        /**
         * 打开精灵开关
         */
        public boolean openSwitch = false;
        /**
         * 打开类型,0表示总是打开,1表示按时间打开
         */
        public int openType = 0;
        /**
         * 开始周功能
         */
        public int startWeek = 0;
        /**
         * 结束周功能
         */
        public int endWeek = 0;
        /**
         * 开始时间
         */
        public String startTime = "";
        /**
         * 结束时间
         */
        public String endTime = "";
        /**
         * 配置检查
         */
        public boolean openConfigValid = false;
        /**
         * 课程提醒开关
         */
        public boolean switchOn = true;
        /**
         * 课程提醒间隔
         */
        public int remindInterval = 30;

        /**
         * Only the switch, type, weeks and times are compared. showConfig, openConfigValid and the
         * reminder fields are ignored, and both time strings must be non-null.
         */
        public boolean isSameOpenConfig(FunctionState other) {
            return openSwitch == other.openSwitch
                    && openType == other.openType &&
                    startWeek == other.startWeek &&
                    endWeek == other.endWeek &&
                    startTime.equals(other.startTime) &&
                    endTime.equals(other.endTime);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * The key is built off the main thread, and its result is delivered through the delayed
     * postLiveDataKey. The date text has its dashes turned into slashes. The calendar date uses a
     * one-based month, because Calendar.MONTH counts from zero.
     */
    public void prepareLiveDataKey(String selectedDate, String courseName, Date calendar) {
        Observable.just("")
                .flatMap((data) -> {
                    LiveDataKey liveDataKey = new LiveDataKey();
                    liveDataKey.setData(selectedDate.replaceAll("-", "/"));
                    Calendar selectedCalendar = Calendar.getInstance();
                    selectedCalendar.setTime(calendar);
                    liveDataKey.setValue(new CalendarDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH) + 1, selectedCalendar.get(Calendar.DAY_OF_MONTH)));
                    return Observable.just(liveDataKey);
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe((key) -> {
                    postLiveDataKey(key);
                });
    }

    public void loadCourseCalendar(int year, int month) {
        repository.loadCourseCalendar(year, month, new HttpObserver<CourseCalendarBean>() {
            @Override
            public void onNext(CourseCalendarBean result) {
                calendarLiveData.setValue(result);
            }

            @Override
            public void onError(Throwable e) {
                // The error message is published for the UI first, and then the base observer's
                // handling runs as well.
                messageLiveData.setValue(e.getMessage());
                super.onError(e);
            }
        });
    }

    /**
     * The UI gets a copy to edit, so the committed state changes only through the save methods. If
     * cloning fails, the shared instance itself is returned.
     */
    public FunctionState copySettings() {
        try {
            return (FunctionState) settings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return settings;
    }

    public void initSettings() {
        // Starting from a fresh state drops any committed edits. The two loads finish
        // independently, and each one publishes the same object when it arrives.
        settings = new FunctionState();
        loadClassNotifySetting();
        loadElfConfig();
    }

}
