package com.fendadex.obberen.pad.ui.fragment;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.aop.LogAspect;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.error.ErrorHandler;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.reactive.bus.AppEventBus;
import com.fendadex.common.resource.RecordType;
import com.fendadex.common.resource.ResourceItem;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.util.ConvertUtils;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.app.course.CourseEntryUtils;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.UserManager;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.CheckDeviceStatusBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HomeworkCarnieResultBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.function.h5.H5EventHandler;
import com.fendadex.obberen.pad.function.h5.H5ViewHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.request.SignedRequestHelper;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.UpdateDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaState;
import java.lang.annotation.Annotation;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import layaair.game.LayaInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the Laya/H5 page. It relays messages between native code and the JS side. It is
 * passed as the cache-clear callback to CourseResourceDownloader.checkAndDownload in
 * downloadAiRecordResources.
 */
public class H5Fragment extends KlzzBaseLayaFragment
        implements CourseResourceDownloader.CacheClearCallback {

    /**
     * Filled by initJoinPoints. requestErrorAnnotation is instead filled lazily on the first c2
     * call and reused afterwards.
     */
    private static JoinPoint.StaticPart aiLessonViewPoint;
    private static JoinPoint.StaticPart exitJoinPoint;
    private static JoinPoint.StaticPart disposableW;
    private static Annotation requestErrorAnnotation;

    private Bundle resultBundle;
    /**
     * The awaiting* flags gate handleActivityResult: results with codes 1209, 2019 and 403 are
     * accepted only while the matching flag is set, and are ignored otherwise.
     */
    public boolean awaitingLayaResult = false, hasStarted = false, awaitingStarResult = false, isDownloading = false,
            awaitingExerciseResult = false, classEndPending = false;

    private H5ActionHandler actionHandler = new H5ActionHandler();

    private boolean allowRefresh = true;

    long lastClickTime = 0L;

    /**
     * Branches are tried in order. The request-code branches come first, and 456 matches every
     * result code. So a 1024, 1209, 2019 or 403 result code is only looked at when the request
     * code is not 456 and no RESULT_OK branch above it matched.
     */
    private void handleActivityResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) { // 刷新H5顶部UI
            H5Message.create("action_flush_top_ui").send();
        } else if ((requestCode == 136 || requestCode == 137) && resultCode == Activity.RESULT_OK) {
            // 获取返回值
            callback = new JsonObject();
            if (requestCode == 137) { //课外练习返回回调
                callback.addProperty("action", "daily_exercise_returnH5_park");
            } else { // 课前练习返回回调
                callback.addProperty("action", "class_exercise_returnH5_park");
            }
            callback.addProperty("msgid", "8");

            JsonObject resultObj = new JsonObject();
            resultObj.addProperty("returnCode", 0);
            resultObj.addProperty("type", "Android");

            // backCode stays 0 unless the result bundle holds a non-null statusResult, in which
            // case it becomes 1 and the star fields are added.
            resultObj.addProperty("backCode", 0);
            if (data != null) {

                HomeworkCarnieResultBean bean = (HomeworkCarnieResultBean)
                        data.getSerializable("statusResult");
                if (bean != null) {
                    resultObj.addProperty("backCode", 1);
                    resultObj.addProperty("tId", bean.gettId());
                    resultObj.addProperty("currStar", bean.getCurrStar());
                    resultObj.addProperty("star", bean.getStar());
                    resultObj.addProperty("logId", bean.getLogId());
                }
            }
            callback.add("data", resultObj);
        } else if (requestCode == 135 && resultCode == Activity.RESULT_OK) {
            // 获取返回值
            callback = new JsonObject();
            callback.addProperty("action", "upgrade_return");
            callback.addProperty("msgid", "8");

            JsonObject resultObj = new JsonObject();
            resultObj.addProperty("returnCode", 0);
            resultObj.addProperty("type", "Android");
            // Here backCode is inverted compared with the exercise branch: 1 when no result data
            // came back, 0 when it did.
            resultObj.addProperty("backCode", data == null ? 1 : 0);
            callback.add("data", resultObj);
        } else if (requestCode == 456) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // This local callback shadows the field, so the stored reply is not touched in
                // this branch.
                JSONObject callback = null;
                try {
                    // Only ints are spliced into the JSON text, so no escaping is needed. Missing
                    // keys default to 0; for example index=2, starNum=3 and no value gives
                    // "index": 2, "starNum": 3, "value": 0.
                    String callbackStr = "{\n" +
                            "    \"action\": \"playStarAni\",\n" +
                            "    \"data\": {\n" +
                            "        \"module\": \"boutique_video_record_course\",\n" +
                            "        \"page\": \"assessment_center\",\n" +
                            "        \"index\": " + data.getInt("index", 0) + ",\n" +
                            "        \"starNum\": " + data.getInt("starNum", 0) + ",\n" +
                            "        \"value\": " + data.getInt("value", 0) + ",\n" +
                            "        \"type\": \"H5\"\n" +
                            "    },\n" +
                            "    \"msgid\": \"msgid1\"\n" +
                            "}";
                    callback = new JSONObject(callbackStr);
                    // If Laya is not loaded, the message is dropped, not queued.
                    if (isLayaLoaded())
                        JSInterface.nativeCallJSB64(callback.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-OK result, or one without data, only refreshes the top UI.
                H5Message.create("action_flush_top_ui").send();
            }
        } else if (resultCode == 1024) {
            if (isLayaLoaded()) {
                String s = "{\n" +
                        "    \"action\": \"action_open_view\",\n" +
                        "    \"data\": {\n" +
                        "        \"module\": \"check_and_evaluate\",\n" +
                        "        \"page\": \"assessment_center\",\n" +
                        "        \"param\": \"\",\n" +
                        "        \"returnCode\": 0,\n" +
                        "        \"type\": \"H5\"\n" +
                        "    },\n" +
                        "    \"msgid\": \"msgid1\"\n" +
                        "}";
                JSInterface.nativeCallJSB64(s);
            }
        } else if (resultCode == 1209) {
            if (awaitingLayaResult) {
                hasStarted = true;
            }
        } else if (resultCode == 2019) {
            if (awaitingStarResult) {
                // The bundle is kept here together with the flag so it can be handled later,
                // outside this callback.
                resultBundle = data;
                isDownloading = true;
            }
        } else if (resultCode == 403) {
            if (awaitingExerciseResult) {
                resultBundle = data;
                classEndPending = true;
            }
        }
    }

    /**
     * Camera and microphone are requested together, so one combined Permission result is emitted.
     */
    private Observable<Permission> requestCameraPermission(RxPermissions rxPermissions) {
        return rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .observeOn(RxSchedulers.main());
    }

    private final H5EventHandler courseHandler = new H5EventHandler(this);

    private final H5ViewHandler bridgeHelper = new H5ViewHandler(this);

    /**
     * All subscriptions are registered against this fragment.
     */
    private void registerEventListeners() {
        AppEventBus.getDefault()
                .subscribe(this, "reload_laya_call_key",
                        RxSchedulers.main(),
                        new AppEventBus.EventListener<String>() {
                            @Override
                            public void onEvent(String webtoken) {
                                // If Laya is already loaded, the reload request is ignored.
                                // Otherwise Laya is reinitialised only after the instance reports
                                // STATE_RELEASED.
                                if (!isLayaLoaded()) {
                                    LayaInstance.getLiveData().observe(H5Fragment.this, new Observer<LayaState>() {
                                        @Override
                                        public void onChanged(LayaState layaState) {
                                            if (layaState == LayaState.STATE_RELEASED) {
                                                // The observer removes itself first, so one release
                                                // triggers exactly one initLaya, even if more state
                                                // changes arrive.
                                                LayaInstance.getLiveData().removeObserver(this);
                                                findView(R.id.laya_root).setBackgroundColor(Color.TRANSPARENT); // 无论有没有都再清空一遍背景
                                                enterProgressCloudAnim(() -> initLaya());
                                            }
                                        }
                                    });
                                }
                            }
                        });
        AppEventBus.getDefault()
                .subscribe(this, "notice_class_call_key",
                        RxSchedulers.main(),
                        new AppEventBus.EventListener<CourseAdapterClassBean>() {
                            @Override
                            public void onEvent(CourseAdapterClassBean courseAdapterClassBean) {
                                // The H5 UI is shut down before the live-course download starts.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("action", "action_shutdown_h5_ui");
                                jsonObject.addProperty("msgid", "msgid1");
                                JsonObject resp = new JsonObject();
                                resp.addProperty("module", "");
                                resp.addProperty("returnCode", 0);
                                resp.addProperty("type", "H5");
                                jsonObject.add("data", resp);
                                H5Fragment.this.sendLayaMessage(new LayaManageActivity.ShutDownMessage(jsonObject));
                                // supportPreclass comes from the whitelist result in
                                // updatePreclassWhitelist. It is set before the entry type is
                                // computed from the same bean.
                                courseAdapterClassBean.setSupportPreclass(isLoading);
                                int entryType = CourseEntryUtils.getEntryType(courseAdapterClassBean);
                                downloadLiveCourse(courseAdapterClassBean, true, entryType);
                            }
                        });
        // 转发来自laya的消息
        AppEventBus.getDefault()
                .subscribe(this, "laya_js_subject_call_key",
                        RxSchedulers.main(),
                        new AppEventBus.EventListener<JSONObject>() {
                            @Override
                            public void onEvent(JSONObject message) {
                                try {
                                    // While Laya is not loaded, messages are dropped unless the
                                    // state is STATE_QUEST_RELOAD. toString(2) can throw
                                    // JSONException; that is caught below.
                                    if (!isLayaLoaded()
                                            && getLayaState() != LayaState.STATE_QUEST_RELOAD) {
                                        LogUtil.logNativeWarnRecord("ignore event:" + message.toString(2),
                                                false);
                                        return;
                                    }
                                    // 课程分发
                                    if (message.has("courseCateType")) {
                                        int courseCateType = message.getInt("courseCateType");
                                        // Type 2 goes to courseHandler. Type 3 is swallowed. Any
                                        // other type takes the same path as messages without
                                        // courseCateType.
                                        switch (courseCateType) {
                                            case 2:
                                                courseHandler.handleCourseMessage(message);
                                                break;
                                            case 3:
                                                break;
                                            default: // 其他课程的业务
                                                handleH5Message(message.toString());
                                                break;
                                        }
                                    } else {
                                        // 其他消息统一转发
                                        handleH5Message(message.toString());
                                    }
                                } catch (Exception e) {
                                    // This also catches a courseCateType that is present but not
                                    // an int.
                                    ErrorHandler.handle(e);
                                }
                            }
                        });
        // 转发来自laya的消息
        AppEventBus.getDefault()
                .subscribeImmediate(this, "laya_js_h5message",
                        new AppEventBus.EventListener<String>() {
                            @Override
                            public void onEvent(String message) {
                                // While the page is inactive or Laya is not loaded, messages are
                                // buffered in arrival order. The list is created on first use.
                                if (!isActive() || !isLayaLoaded()) {
                                    if (historyStack == null) historyStack = new LinkedList<>();
                                    historyStack.add(message);
                                    return;
                                }
                                H5Message.send(message);
                            }
                        });

        delayedReloadSubject = io.reactivex.subjects.PublishSubject.create();
        delayedReloadSubject.observeOn(RxSchedulers.main())
                .throttleFirst(3, TimeUnit.SECONDS)
                .as(autoDispose2())
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // A reload fires only for true, only while allowRefresh is false, and only
                        // when this fragment is on top. The posted event is then acted on only if
                        // Laya is not loaded; see the first listener.
                        if (aBoolean && !allowRefresh && getBaseActivity().getTopFragment() == H5Fragment.this) {
                            LogUtil.logNativeInfo("自动重加载H5页面");
                            AppEventBus.getDefault().post("", "reload_laya_call_key");
                        }
                    }
                });
    }


    private JsonObject callback;

    //预课体验
    private boolean isLoading;

    private boolean cloudAnimPlaying = false;

    private BaseDialog currentDialog;

    // 页面未激活时暂存的消息
    private LinkedList<String> historyStack;
    private io.reactivex.subjects.PublishSubject<Boolean> delayedReloadSubject;

    /**
     * Sets isLoading (preclass whitelist hit) and cloudAnimPlaying. Tail numbers are matched
     * against the last digit of the uid; for example uid 12345 checks "5".
     */
    private void updatePreclassWhitelist() {
        int uid = ConvertUtils.toInt(UserManager.getInstance().getUid());
        List<String> tail = null;
        List<String> uidlist = null;
        AppConfigBean config = GlobalState.getAppConfig();
        AppConfigBean.ModuleConfigBean bean = config == null ?
                null : config.getModule_config();
        if (bean != null) {
            tail = bean.getPreclass_experience_tailnums().getValue();
            uidlist = bean.getPreclass_experience_whitelist().getValue();
        }

        // Both flags are reset on every call. With no config, or an empty list, both end up false.
        cloudAnimPlaying = false;
        boolean hit = false;
        if (tail != null || uidlist != null) {
            if (tail != null && tail.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Duplicates are removed only on API 24 and above. On older versions,
                    // duplicate entries count toward the size check below.
                    tail = tail.stream().distinct().collect(Collectors.toList());
                }
                // Ten or more distinct tails means every last digit 0 to 9 is listed.
                if (tail.size() >= 10) {
                    cloudAnimPlaying = true;
                }
                hit = tail.contains(String.valueOf(uid % 10));
            }
            // The uid whitelist is consulted only when the tail check missed.
            if (!hit && uidlist != null && uidlist.size() > 0) {
                hit = uidlist.contains(String.valueOf(uid));
            }
        }
        isLoading = hit;

    }

    /**
     * The dialog has no cancel button, and onCancel does nothing. Confirming starts the upgrade
     * from the hosting activity.
     */
    private void showUpdateDialog() {
        new MessageDialog(this)
                .setTitle("请更新应用版本")
                .setMessage("当前客户端不支持新版课堂，请升级！")
                .setConfirmText("立即更新")
                .setCancelText(null)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        AppConfigHolder.getConfig().startUpgrade(getBaseActivity());
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                })
                .show();
    }

    /**
     * playAiRecord runs as the completion callback once the resources have been checked or
     * downloaded. liveId is turned into a string by concatenation.
     */
    private void downloadAiRecordResources(NewAIRecordBean bean, List<ResourceItem> list) {
        CourseResourceDownloader.checkAndDownload(getBaseActivity(), ActionType.ai_lesson_view, RecordType.REPAIR_RECORD,
                "" + bean.getLiveId(), bean.getChapterName(), list, () -> playAiRecord(bean), this);
    }

    private void checkDeviceStatus() {
        ApiService.getInstance()
                .getCheckDeviceApi()
                .checkDeviceStatus(DeviceIdUtil.getDeviceId(Utils.getApp()))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.main())
                .as(autoDispose2())
                .subscribe(new io.reactivex.functions.Consumer<HttpResponse<CheckDeviceStatusBean>>() {
                    @Override
                    public void accept(HttpResponse<CheckDeviceStatusBean> t) {
                        // Checked before the response body, so nothing is shown while a forced
                        // update dialog is up, whatever the server returned.
                        if (UpdateDialog.isForceShowing()) { // 更新弹窗只能点击取消，因此屏蔽设备检查弹窗
                            LogUtil.logNativeWarn("更新窗口已经展示且为强制更新，不再上层展示检测弹窗");
                            return;
                        }
                        // The device dialog is shown only when isForce is exactly 1. A null
                        // response or null data shows nothing.
                        if (t != null && t.getData() != null && t.getData().getIsForce() == 1) {
                            RouterService.IDevice dev = (RouterService.IDevice)
                                    ARouter.getInstance().build("/mainpage/deviceimpl").navigation();
                            dev.showDeviceDialog(getBaseActivity(), getScopeProvider(), getHostContext());
                        }
                    }
                });
    }

    /**
     * The cast relies on this route resolving to an IParentSetting implementation.
     */
    private static void navigateToNotifyConfig() {
        RouterService.IParentSetting load2Setting = (RouterService.IParentSetting)
                ARouter.getInstance().build("/mainpage/notifyconfig").navigation();
        load2Setting.resetParentSetting(); //家长设置
    }

    /**
     * The name, parameter-type and parameter-name strings describe methods of this class. The
     * disposableW part is the one used by c2's join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("H5Fragment.java", H5Fragment.class);
        aiLessonViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "aiLessonViewAction", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "com.google.gson.JsonObject", "params", "", "void"), 905);
        exitJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendActionShutdownH5Ui", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "com.fendadex.obberen.pad.enums.H5OpenViewEnum:java.lang.String:java.lang.String:com.google.gson.JsonObject", "openViewEnum:msgId:module:params", "", "void"), 2013);
        disposableW = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onRequestError", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "java.lang.Throwable:java.lang.String", "throwable:msgid", "", "void"), 2107);
    }

    @LogTag(tag = "  h5  ")
    private void c2(Throwable throwable, String msgid) {
        try {
            JoinPoint joinPoint = Factory.makeJP(disposableW, this, this, throwable, msgid);
            LogAspect aspect = LogAspect.aspectOf();
            Annotation annotation = requestErrorAnnotation;
            if (annotation == null) {
                // 按方法名查找注解，方法名须与此处一致
                annotation = H5Fragment.class.getDeclaredMethod("c2", Throwable.class, String.class)
                        .getAnnotation(LogTag.class);
                requestErrorAnnotation = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);
            if (throwable instanceof ErrorHandler.ApiException) {
                String msg = ((ErrorHandler.ApiException) throwable).errorBody;
                AppLog.debug("laya.h5.http.error:" + msg);
                JsonObject callback = new JsonObject();
                callback.addProperty("action", "responseData");
                JsonObject params = new JsonObject();
                params.add("param", JsonUtils.parseJsonObject(msg));
                callback.addProperty("msgid", msgid);
                callback.add("data", params);
                JSInterface.nativeCallJSB64(callback.toString());
                if (KLConfigs.isDebug()) {
                    LogUtil.debugLog("  h5  ", String.format("h5.onRequestError: %s", callback.toString()));
                }
            } else if (throwable instanceof retrofit2.HttpException) {
                retrofit2.HttpException exception = (retrofit2.HttpException) throwable;

                AppLog.debug("laya.h5.http.error:" + exception.getMessage());
                JsonObject callback = new JsonObject();
                callback.addProperty("action", "responseData");
                JsonObject params = new JsonObject();

                JsonObject sub = new JsonObject();
                sub.addProperty("code", exception.a());
                sub.addProperty("msg", exception.getMessage());

                params.add("param", sub);
                callback.addProperty("msgid", msgid);
                callback.add("data", params);
                JSInterface.nativeCallJSB64(callback.toString());
                if (KLConfigs.isDebug()) {
                    LogUtil.debugLog("  h5  ", String.format("h5.onRequestError: %s", callback.toString()));
                }
            } else {
                JsonObject sub = new JsonObject();
                sub.addProperty("msg", throwable.getMessage());
                H5Message.create("responseData")
                        .addDataProperty("param", throwable.getMessage())
                        .setMsgid(msgid)
                        .send();
            }
        } catch (Throwable undeclared) {
            // Any checked exception from the reflective lookup escapes unchecked, so the method
            // needs no throws clause.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * 响应消息统一处理
     */
    private void dispatchResponse(JsonObject callback, String action, String path, String msgId) {
        Gson gson = new Gson();
        // 本地接口先同步数据
        if ("/api/aic-student/client-api/user/info".equals(path)) { // 个人信息
            // The same body is parsed twice: once into MyInfoBean and once into UserBean.DataBean
            // for the older user record.
            HttpResponse<MyInfoBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<MyInfoBean>>() {
                    }.getType());
            UserManager.getInstance().setMyInfo(resp.getData());

            //  老用户信息同步
            HttpResponse<UserBean.DataBean> resultResponse2 = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean.DataBean>>() {
                    }.getType());
            if (resultResponse2 != null) {
                UserBean user = UserManager.getInstance().getUser();
                user.setData(resultResponse2.getData());
                UserManager.getInstance().setUser(user);
            }

        } else if ("/api/aic-student/client-api/login/wechatBind".equals(path)) { // 用户信息
            HttpResponse<UserBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean>>() {
                    }.getType());
            UserManager.getInstance().setUser(resp.getData());

        } else if (SignedRequestHelper.isLoginPath(path)) {
            HttpResponse<UserBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean>>() {
                    }.getType());
            if (resp != null && resp.getData() != null) {
                UserManager.getInstance().setUser(resp.getData());
            } else {
                LogUtil.logNativeWarn("H5用户登录信息相关异常");
            }
        } else if ("appConfig".equals(action)) { // 应用配置
            HttpResponse<AppConfigBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<AppConfigBean>>() {
                    }.getType());
            GlobalState.setAppConfig(resp.getData());
        }
        H5Message.create("responseData")
                .setMsgid(msgId)
                .addDataProperty("param", callback)
                .send();
    }

}
