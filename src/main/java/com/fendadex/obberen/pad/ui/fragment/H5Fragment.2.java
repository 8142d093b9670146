package com.fendadex.obberen.pad.ui.fragment;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.core.spans.ChannelAttribution;
import com.fendadex.obberen.pad.alilog.SLSLog;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.arouter.RouterService$ILogin;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.H5VersionBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.bean.h5_event_data.SynMyInfoDataBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.crypto.ParamCipher;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.ResultCallback;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.EnvironmentHelper;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.ImageShareHelper;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;
import com.fendadex.obberen.pad.util.app.AppExit;
import com.fendadex.obberen.pad.util.app.CpuLevel;
import com.fendadex.obberen.pad.ui.dialog.BackHomeDialog;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.fendadex.obberen.pad.view_model.H5ConnectViewModel;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {

    private ChatWindow chatWindow;
    public boolean awaitingStarResult = false;
    private H5ActionHandler actionHandler = new H5ActionHandler();
    private boolean isEnabled = true;
    long timestamp = 0L;
    private boolean pendingFlag = false;


    private void startCourseChapter(CourseAdapterClassBean beanAdapter, JsonObject data) {
        VipCourseConfigBean config = new VipCourseConfigBean();
        config.setCampId(String.valueOf(beanAdapter.getCampId()));
        config.setCampChapterId(String.valueOf(beanAdapter.getCampChapterId()));
        config.setRelationId(String.valueOf(beanAdapter.getRelationId()));
        config.setSort(beanAdapter.getSort());
        config.setCourseResourceId(beanAdapter.getCourseResourceId());
        config.setName(beanAdapter.getChapterName());
        config.setVersion(beanAdapter.getPublicVersion());
        config.setPath(beanAdapter.getRecordPathDirs());
        config.setRepair(false);
        config.setSubjectId(beanAdapter.getSubjectId());
        config.setReviewType(beanAdapter.getReviewType());
        config.setCourseType(beanAdapter.getCourseType());
        config.setFinishCount(beanAdapter.getFinishCount());
        config.setCourseCategory(beanAdapter.getCourseCategory());
        config.setUnitID(beanAdapter.getUnitID());
        config.setUnitName(beanAdapter.getUnitName());
        config.setStudyInfoData(JsonUtils.getJsonObject(data, "studyInfoData").toString());

        KlzzNavigator.fromFragment(this).openVipCourse(config);
        awaitingStarResult = true;
    }



    private void openBoutiqueCourse(CourseAdapterClassBean beanAdapter, BoutiqueConfigBean config) throws Exception {
        KlzzNavigator.fromFragment(this).openBoutiqueCourse(beanAdapter.getTitle(), beanAdapter.getCourseResourceId(), config);
    }

    private void openEvaluationDetail(CourseAdapterClassBean beanAdapter) {
        EvaluationDetailBean detail = (EvaluationDetailBean) beanAdapter.getFlag();
        if (detail != null) {
            KlzzNavigator.fromFragment(this).openEvaluationDetail(detail.getParams());
        }
    }

    /**
     * 跳转到AI记录页面
     */
    private void openAiRecord(NewAIRecordBean record) {
        KlzzNavigator.fromFragment(this).openAiRecord(record);
    }

    private void showEvaluationLesson(String str) {
        EvaluationDetailBean detailBean = com.blankj.utilcode.util.GsonUtils.fromJson(str, EvaluationDetailBean.class);
        detailBean.reBuildCourseConfig(true);
        detailBean.setParams(str);
        CourseAdapterClassBean classBean = detailBean.createCourseAdapterBean();
        ArrayList liveChapterConfigs = new ArrayList<>();
        liveChapterConfigs.addAll(GlobalState.getLiveItems());
        liveChapterConfigs.addAll(classBean.getBuildLiveChapterConfigs());
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.evaluation_lesson, ResourceType.COURSES, "" + classBean.getId(), classBean.getResourceMsg(), liveChapterConfigs, () -> {
            openEvaluationDetail(classBean);
        }, this);
    }

    private void handleH5Message(String messageBody) {
        if (StringUtils.isEmpty(messageBody)) return;
        JsonObject json = JsonUtils.parseJsonObject(messageBody);

        String action = JsonUtils.getString(json, "action");
        String msgId = JsonUtils.getString(json, "msgid");
        JsonObject data = JsonUtils.getJsonObject(json, "data");

        if (StringUtils.isEmpty(action)) return;


        // 申请/请求 监听
        switch (action) {
            case "switch_main_view":
                JsonUtils.getInt(data, "curPageName");
                break;
            default:
                if (action.equalsIgnoreCase("initH5") && !StringUtils.isEmpty(msgId)) {//请求初始化 native 信息
                    if (data != null && data.size() > 0) {
                        GlobalState.h5Version = new Gson().fromJson(data, H5VersionBean.class);
                    }

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "initNative");

                    JsonObject dataProperty = new JsonObject();
                    dataProperty.addProperty("version", KLConfigs.versionName().replaceAll("[a-zA-Z]", ""));
                    dataProperty.addProperty("performance", CpuLevel.getPerformanceLevel());
                    dataProperty.addProperty("xregion", 10);
                    dataProperty.addProperty("release", "dev");
                    dataProperty.addProperty("appWidth", ScreenUtils.getScreenWidth());
                    dataProperty.addProperty("appHeight", ScreenUtils.getScreenHeight());
                    dataProperty.addProperty("device", com.blankj.utilcode.util.DeviceUtils.getModel());
                    dataProperty.addProperty("channel", ChannelHelper.getChannelId(Utils.getApp()));
                    dataProperty.addProperty("platform", "Android");
                    dataProperty.addProperty("authorization", RouterServices.getLoginService().getPhoneNumber());
                    int environment2 = EnvironmentHelper.getEnvironment2();
                    int envValue = -1;
                    switch (environment2) {
                        case 0:
                            envValue = 4;
                            break;
                        case 1:
                            envValue = 0;
                            break;
                        case 2:
                            envValue = 1;
                            break;
                        case 3:
                            envValue = 3;
                            break;
                    }

                    dataProperty.addProperty("environmentType", envValue);

                    boolean isPhone = DeviceUtils2.isNotchScreen(getBaseActivity());

                    String deviceType = DeviceUtils2.isPad() ? "ApadStudent" : (isPhone ? "AphoneXStudent" : "AphoneStudent");
                    dataProperty.addProperty("device_type", deviceType);

                    jsonObject.addProperty("msgid", msgId);
                    jsonObject.add("data", dataProperty);

                    if (GlobalState.ready) {
                        PreviewBridge.track(24, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                        SlsEventLogger.createEvent("startup_h5_initH5").setStatus(1).commit();
                    }
                    JSInterface.nativeCallJSB64(jsonObject.toString());
                } else if (action.equalsIgnoreCase("requestOpenView") && !StringUtils.isEmpty(msgId)) {
                    String module = JsonUtils.getString(data, "module");
                    ActionType actionType = ActionType.getEnum(module, JsonUtils.getString(data, "subModule"));

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "requestOpenViewResult");

                    JsonObject dataObj = new JsonObject();
                    dataObj.addProperty("returnCode", 0);
                    dataObj.addProperty("type", getTypeName(actionType));
                    dataObj.addProperty("module", JsonUtils.getString(data, "module"));
                    dataObj.addProperty("subModule", JsonUtils.getString(data, "subModule"));
                    dataObj.add("param", JsonUtils.getJsonObject(data, "param"));

                    jsonObject.addProperty("msgid", msgId);
                    jsonObject.add("data", dataObj);
                    JSInterface.nativeCallJSB64(jsonObject.toString());

                    //开始打开页面
                    if (actionType != ActionType.h5) {
                        sendShutdownToH5(actionType, msgId, module, JsonUtils.getJsonObject(data, "param"));
                    }

                    if ("main_ui".equals(JsonUtils.getString(data, "module"))) {
                        ApiService.getInstance().getBaseApi().getConfig("tencent_oss")
                                .subscribeOn(RxSchedulers.background())
                                .observeOn(RxSchedulers.mainThread())
                                .as(autoDispose2())
                                .subscribe(response -> {
                                    OssConfig.getInstance().saveConfig(response.getData());
                                }, Throwable::printStackTrace);
                    }
                } else if (action.equalsIgnoreCase("requestData") && !StringUtils.isEmpty(msgId)) {
                    String domain = JsonUtils.getString(data, "domain");
                    String path = JsonUtils.getString(data, "path");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");
                    String arkKey = JsonUtils.getString(param, "arkKey");
                    JsonObject headers = JsonUtils.getJsonObject(data, "headers");

                    if (KLConfigs.isDebug() && !SensitiveDataFilter.isReleaseBuild()) {
                        LogUtil.logH5(String.format("h5.requestData: %s", com.blankj.utilcode.util.GsonUtils.getGson().toJson(data)));
                    }
                    if (!TextUtils.isEmpty(arkKey) && "appConfig".equals(arkKey)) {
                        String appConfigRelease = AppPrefs.getAppConfigRelease();
                        if (!TextUtils.isEmpty(appConfigRelease)) {
                            JsonObject asJsonObject = com.blankj.utilcode.util.GsonUtils.fromJson(appConfigRelease, JsonObject.class);
                            H5Message.create("responseData").setMsgid(msgId).addDataProperty("param", asJsonObject).send();
                            return;
                        }
                    }

                    if (!TextUtils.isEmpty(arkKey) && "login".equals(arkKey)) {
                        //获取归因信息并加入请求参数
                        String TrackId = ChannelAttribution.queryTrackId(Utils.getApp().getApplicationContext(), Utils.getApp().getApplicationInfo().processName);
                        if (!TextUtils.isEmpty(TrackId)) {
                            LogUtil.logNativeInfo("获取的归因信息：(channel:" + ChannelHelper.getChannelId(requireContext()) + ") " + TrackId);
                            param.addProperty("channelAttribution", TrackId);
                        }
                    }

                    // 加密参数项处理
                    JsonArray paramsName = JsonUtils.getJsonArray(param, "cipherParams");
                    List<String> paramList = new Gson().fromJson(paramsName, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (paramList != null && paramList.size() > 0) {
                        param = ParamCipher.encrypt(param, paramList);
                    }

                    String url = domain;
                    if (!TextUtils.isEmpty(url)) {
                        url += path;
                    } else {
                        url = path;
                    }

                    if (!isAlive()) return;

                    ((H5ConnectViewModel) getViewModel(H5ConnectViewModel.class)).requestData(url, param, headers, null)
                            .subscribeOn(RxSchedulers.background())
                            .as(autoDispose2())
                            .subscribe(new HttpObserver<JsonObject>() {
                                @Override
                                public void onNext(@NonNull JsonObject o) {
                                    if (!H5Fragment.this.isAlive()) return;
                                    H5Fragment.this.dispatchResponse(o, arkKey, path, msgId);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (e instanceof ConnectException) {
                                        ApiException.handle(e).showToast();//显示toast弹窗
                                    } else {
                                        ApiException.handle(e);
                                    }
                                    H5Fragment.this.onRequestError(e, msgId);
                                }
                            });
                } else if (action.equalsIgnoreCase("action_failed")) {
                    // 失败时不做处理
                } else if (action.equalsIgnoreCase("action_shutdown_h5_ui_success")) {
                    onH5UiClosed();
                    if (null != actionHandler) {
                        actionHandler.onShutdownSuccess();
                    }
                } else if (action.equalsIgnoreCase("action_page_prepared")) {
                    if (null != actionHandler) {
                        actionHandler.onPagePrepared();
                    }
                } else if (action.equalsIgnoreCase("remove_trans_anmation")) {
                    if (null != actionHandler) {
                        actionHandler.onRemoveTransAnimation();
                    }
                } else if (action.equalsIgnoreCase("action_flush_top_ui_success")) {
                    if (null != actionHandler) {
                        actionHandler.onFlushTopUiSuccess();
                    }
                } else if (action.equalsIgnoreCase("action_open_view_success")) {
                    if (null != actionHandler) {
                        actionHandler.onOpenViewSuccess();
                    }
                } else if (action.equalsIgnoreCase("data_statistics")) {
                    String eventKey = JsonUtils.getString(data, "eventKey");
                    String eventValue = JsonUtils.getString(data, "eventValue");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");

                    PageEvent event = new PageEvent(0, eventKey, eventValue);
                    event.report(param.toString());
                } else if (action.equalsIgnoreCase("sensorsdata_statistics")) {
                    String eventKey = JsonUtils.getString(data, "eventKey");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");

                    EventTracker event = new EventTracker(0, eventKey, eventKey);
                    event.report(param.toString());
                } else if (action.equalsIgnoreCase("class_time_off")) {
                    // 课前倒计时
                    long time = JsonUtils.getLong(data, "time");
                    CourseMainBean.ListBean classBrief = new Gson().fromJson(JsonUtils.getJsonObject(data, "cardData"), CourseMainBean.ListBean.class);
                    CourseMainBean.PublicConfigBean publicConfig = new Gson().fromJson(JsonUtils.getJsonObject(data, "publicConfig"), CourseMainBean.PublicConfigBean.class);
                    ClassReminder.getInstance().setStudyInfo(JsonUtils.getJsonObject(data, "studyInfoData").toString());
                    ClassReminder.getInstance().startCountdown(time, classBrief, publicConfig);
                } else if (action.equalsIgnoreCase("error_loginOut")) {
                    LogUtil.logNativeVerbose("异常登录退出");
                    StatusEvent.report(1003);
                } else if (action.equalsIgnoreCase("close_app")) {
                    EnvironmentDialog.restartAppDelayed();
                } else if (action.equalsIgnoreCase("event_exit_app")) {
                    AppExit.exitApp();
                } else if (action.equalsIgnoreCase("syn_myinfo_data")) {//H5魔力token更新
                    SynMyInfoDataBean dataPropertya = com.blankj.utilcode.util.GsonUtils.fromJson(data.toString(), SynMyInfoDataBean.class);
                    RouterService$ILogin loginService = RouterServices.getLoginService();
                    loginService.saveMyInfo(dataPropertya.getUser_info());
                    UserBean userBean = loginService.getUserBean();
                    userBean.setMmears_cookie(dataPropertya.getMmears_cookie());
                    userBean.setCookie(dataPropertya.getCookie_info());
                    loginService.saveUserBean(userBean);
                    LogFacade.infoNative("已更新魔力token");
                } else if (action.equalsIgnoreCase("alilogdata_statistics")) {
                    try {
                        JsonObject param = JsonUtils.getJsonObject(data, "param");
                        SLSLog slsLog = new SLSLog();
                        Set<Map.Entry<String, JsonElement>> entries = param.entrySet();
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            slsLog.putContent(entry.getKey(), entry.getValue().getAsString());
                        }
                        SlsEventLogger.logNormal(slsLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logNativeVerbose("slsLog--- H5日志埋点:" + e.getMessage());
                    }
                } else if (action.equalsIgnoreCase("save_and_share_by_base64")) {
                    new RxPermissions(getBaseActivity())
                            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .observeOn(RxSchedulers.mainThread())
                            .as(((ContainerActivity) getBaseActivity()).autoDispose())
                            .subscribe(new HttpObserver<Permission>() {
                                @Override
                                public void onNext(Permission p) {
                                    if (p.granted) {
                                        String string = JsonUtils.getString(data, "base64");
                                        int mode = JsonUtils.getInt(data, "mode");
                                        JsonUtils.getString(data, "sub");
                                        String button_name = JsonUtils.getString(data, "button_name");
                                        boolean firstTime = JsonUtils.getBoolean(data, "firstTime");
                                        //  保存到相册
                                        if (mode == 1) {
                                            ImageShareHelper.saveBase64Image(H5Fragment.this.getScopeProvider(), string, new ResultCallback<Boolean>() {
                                                @Override
                                                public void onResult(Boolean bool) {
                                                    if (bool) {
                                                        LogUtil.logNativeInfo("保存或分享图片:(保存图片)保存成功");
                                                        ToastHelper.showInfo("已保存图片至相册");

                                                    } else {
                                                        LogUtil.logNativeVerbose("保存或分享图片:(保存图片)保存失败");
                                                        ToastHelper.showInfo("保存图片失败");
                                                    }
                                                    H5Fragment.this.onImageTaskDone();
                                                }
                                            });

                                            EventTracker.track(101, "button_name", button_name);
                                        } else if (mode == 2 || mode == 3) {
                                            // 分享图片到微信，如果未安装弹提示
                                            String shareResult = "";
                                            if (WeChatShare.isWeChatInstalled(H5Fragment.this.getBaseActivity())) {
                                                WeChatShareBean weChatShareBean = new WeChatShareBean();
                                                weChatShareBean.setImgShare(true);
                                                weChatShareBean.setTimeLineCb(mode == 3);
                                                ImageShareHelper.shareBase64Image(H5Fragment.this.getBaseActivity(), H5Fragment.this.getScopeProvider(), string, weChatShareBean, new ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onResult(Boolean bool) {
                                                        H5Fragment.this.onImageTaskDone();
                                                    }
                                                });
                                                shareResult = "跳转至微信";
                                            } else {
                                                ToastHelper.showInfo("未安装微信");
                                                shareResult = "提醒未安装微信";
                                            }
                                            LogUtil.logNativeInfo("保存或分享图片:(分享图片)" + "button_name" + button_name + "firstTime" + (firstTime ? "是" : "否") + "shareType" + (mode == 2 ? "微信好友" : "朋友圈") + "sharingResults" + shareResult);
                                            EventTracker.track(101, "button_name", button_name, "firstTime", (!firstTime ? "否" : "是"), "shareType", mode != 2 ? "朋友圈" : "微信好友", "sharingResults", shareResult);
                                        }
                                    } else {
                                        LogUtil.logNativeInfo("保存或分享图片没有存储权限");
                                        ToastHelper.showInfo("为保障你正常使用，请允许“示例应用”访问存储权限");
                                    }
                                }
                            });
                } else if (action.equalsIgnoreCase("backToHomePage_action")) {
                    BackHomeDialog.show(getBaseActivity(), true);
                }
                break;
        }

    }

}
