/*
 * Wraps the base API calls that this settings screen uses, each keyed on the numeric uid of the
 * logged-in user, and hands the resulting Observable to the subscribe helpers of
 * BaseRequestController. Loading the class-reminder setting also caches the result in
 * ClassNotifySettingBeanDoKV. Loading the elf config replaces both a hidden config and any failure
 * with a built-in default, so the subscriber gets data instead of an error. Saving the reminder
 * setting sends an analytics event whose letter depends on the interval.
 */
package com.fendadex.think.mainpage.setting;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBean;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBeanDoKV;
import com.fendadex.obberen.pad.bean.CourseCalendarBean;
import com.fendadex.obberen.pad.bean.ElfConfig;
import com.fendadex.obberen.pad.controller.BaseRequestController;
import com.fendadex.obberen.pad.function.log.LogUtil;

import retrofit2.Response;

import java.util.ArrayList;

public class SettingRepository extends BaseRequestController {
    /**
     * This constructor has no view model and is used where no loading state is bound, as in
     * resetParentSetting.
     */
    public SettingRepository() {
    }

    /**
     * The view model is passed to BaseRequestController so that requests can be tied to it.
     */
    public SettingRepository(LoadingViewModel viewModel) {
        super(viewModel);
    }

    public void loadClassNotifySetting(HttpObserver<ClassNotifySettingBean> subscriber) {
        // doOnNext writes the cache before the subscriber's onNext runs, so any reader of the
        // cache sees the new value first.
        subscribeHttpResponse(ApiService.getInstance().getBaseApi()
                .getClassNotifySetting(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()))
                .doOnNext((result) -> {
                    ClassNotifySettingBeanDoKV instance = ClassNotifySettingBeanDoKV.newInstance();
                    instance.setClassNotifySettingBean(result.getData());
                }), subscriber);
    }

    public void loadElfConfig(HttpObserver<ElfConfig> subscriber) {
        subscribeHttpResponse(ApiService.getInstance().getBaseApi()
                        .getElfConfig(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), 1)
                        .map(new Function<HttpResponse<ElfConfig>, HttpResponse<ElfConfig>>() {
                            @Override
                            public HttpResponse<ElfConfig> apply(HttpResponse<ElfConfig> elfConfigHttpResponse) throws Exception {
                                // When showConfig is 0, the server data is replaced by the
                                // default, which also has showConfig 0, so the caller sees the
                                // entry as hidden either way.
                                if (elfConfigHttpResponse.getData().getShowConfig() == 0) {
                                    elfConfigHttpResponse.setData(createDefaultElfConfig());
                                }
                                return elfConfigHttpResponse;
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends HttpResponse<ElfConfig>>>() {
                            @Override
                            public ObservableSource<? extends HttpResponse<ElfConfig>> apply(Throwable throwable) throws Exception {
                                // Errors from the request or from the map step above both end up
                                // here and become a successful emission that carries the default
                                // config.
                                throwable.printStackTrace();
                                LogUtil.logNativeWarnError("获取精灵之家配置错误,使用默认配置",throwable);
                                // Only the data is set on this synthetic response; every other
                                // field keeps the default of HttpResponse.
                                HttpResponse<ElfConfig> elfConfigHttpResponse = new HttpResponse<>();
                                elfConfigHttpResponse.setData(createDefaultElfConfig());
                                return Observable.just(elfConfigHttpResponse);
                            }
                        })
                , subscriber);
    }

    /**
     * The default config is hidden, switched on and uses openType 1, which the view model reads as
     * always-on. It holds two empty times and two zero weeks because readers take index 0 and
     * index 1. Those values fail isOpenConfigValid in the view model.
     */
    private ElfConfig createDefaultElfConfig() {
        ElfConfig elfConfig = new ElfConfig();
        elfConfig.setShowConfig(0);
        elfConfig.setOpenSwitch(1);

        elfConfig.setOpenType(1);
        ElfConfig.OpenConfigBean openConfigBean = new ElfConfig.OpenConfigBean();
        ArrayList<String> times = new ArrayList<>();
        times.add("");
        times.add("");
        openConfigBean.setTime(times);
        ArrayList<Integer> weeks = new ArrayList<>();
        weeks.add(0);
        weeks.add(0);
        openConfigBean.setWeek(weeks);
        elfConfig.setOpenConfig(openConfigBean);
        return elfConfig;
    }

    /**
     * Year and month are passed through unchanged, and the caller chooses their numbering.
     */
    public void loadCourseCalendar(int year, int month, HttpObserver<CourseCalendarBean> subscriber) {
        subscribeHttpResponse(ApiService.getInstance().getBaseApi()
                .getCourseCalendar(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), year, month), subscriber);
    }

    /**
     * This uses subscribeBound with the raw Response<Void> instead of an HttpResponse wrapper, so
     * the subscriber gets only the HTTP response.
     */
    public void saveClassNotifySetting(int switchOn, int interval, HttpObserver<Response<Void>> subscriber) {
        subscribeBound(ApiService.getInstance().getBaseApi()
                .saveClassNotifySetting(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), switchOn, interval).doOnNext((response) -> {
                    // The event is tracked only when reminders are turned on, and only after the
                    // save emits. Interval 5 maps to C, 15 to B, and any other value, such as 30,
                    // to A.
                    if (switchOn == 1) {
                        String actPrefix;
                        switch (interval) {
                            case 5:
                                actPrefix = "C";
                                break;
                            case 15:
                                actPrefix = "B";
                                break;
                            default:
                                actPrefix = "A";
                                break;
                        }
                        ExtraEvent.trackAll(32, "remindClass", actPrefix);
                    }
                }), subscriber, false);
    }

    public void saveElfConfig(ElfConfig elfConfig, HttpObserver<ElfConfig> subscriber) {
        // The config is sent as the caller built it; this method neither checks it nor fills
        // defaults.
        subscribeHttpResponseBound(ApiService.getInstance().getBaseApi()
                .saveElfConfig(elfConfig), subscriber, false);
    }
}
