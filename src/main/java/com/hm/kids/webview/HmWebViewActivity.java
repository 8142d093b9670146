/*
 * Hosts a full-screen WebView page. The page's URL comes from a view model that reads the launch
 * intent, and the page can call back into the app through a JavaScript object named "native". The
 * bridge callbacks send analytics events, show a course sidebar and close the page with result
 * code 700. While the page loads, a cloud cover dialog and a progress dialog stay on screen until
 * the first onPageFinished sets pageInit and applies the taskbar policy; a 30-second timer shows
 * an error dialog if that never happens. pageInit, routeItem, taskbarWeb and the two dialogs are
 * shared by the WebView client, touch and key handling, lifecycle callbacks and the timer. Image
 * picking for web file inputs goes through a permission request, the system picker and
 * onActivityResult.
 */
package com.hm.kids.webview;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hm.kids.R;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmOpenNodeMessage;
import com.hm.kids.bean.HmScratchLinkBean;
import com.hm.kids.bean.HmTaskbarNotice;
import com.hm.kids.constant.HmCommonConfig;
import com.hm.kids.dialog.HmCloudCoverDialog;
import com.hm.kids.dialog.HmMessageDialog;
import com.hm.kids.dialog.HmPopVideoV2;
import com.hm.kids.dialog.HmProgressDialog;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.service.HmRemoteWebServer;
import com.hm.kids.taskbar.HmTaskbarWeb;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmMemoryUtil;
import com.hm.kids.utils.HmToastUtils;
import com.hm.kids.utils.HmTypefaceUtil;
import com.hm.kids.utils.StackViewUtil;
import com.hm.kids.webview.mess.HmScratchMessage;
import com.hm.kids.webview.viewmodel.HmWebViewModel;
import com.hm.kids.x5.HmX5Manager;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@Route(path = "/hm/webpage-x5")
public class HmWebViewActivity extends LottieAnimationActivity implements IMessManager {
    /**
     * Request code for the image picker started in openAlbum; onActivityResult answers the pending
     * file callback with null for any other request code.
     */
    public static final int REQUEST_CODE = 155;
    /**
     * Created in code in initView rather than inflated, then added to mFrameLayout;
     * dispatchTouchEvent reads it without a null check, so it relies on initView having run.
     */
    WebView mWebView;
    //文件选择
    private ValueCallback<Uri> mValueCallback;
    /**
     * Pending callback stored by onShowFileChooser; it is answered with the picked image, or with
     * null from openAlbum when permissions are refused or from onActivityResult when picking
     * fails.
     */
    private ValueCallback<Uri[]> mValueCallbacks;
    /**
     * Created in initView; the route observer, the bridge's showCourseSidebar, the back key and
     * the video popup all dereference it without null checks.
     */
    private HmTaskbarWeb taskbarWeb;
    /**
     * Set by the route observer even when the route is null; the 30-second timeout reads it for
     * the error dialog's position.
     */
    private HmWebViewRouteItem hmWebViewRouteItem;
    /**
     * Set to true by onReceivedError and by an SSL error in non-debug builds; reset to false only
     * when loadWebPageByUrl starts a new load.
     */
    private boolean onShowingUnavailableErrorPage;
    /**
     * Stays false until the first onPageFinished. It gates the one-time taskbar setup, the
     * network-restored toast, the timeout error and the clearing of leftover dialogs in onResume
     * and on touch.
     */
    private boolean pageInit = false;
    private static final String TAG = "HmWebViewActivity>>>";
    private HmProgressDialog mProgressDialog;
    private HmCloudCoverDialog mCoverDialog;

    /**
     * Returns the string extra stored under this fixed key, or null when the launching intent did
     * not set it.
     */
    public String getUriString() {
        return getIntent().getStringExtra("NTeRQWvye18AkPd6G");
    }

    private HmWebViewModel hmWebViewModel;

    /**
     * Assigned only when the route is non-null; bi and makeShowTaskbarWithPolicy read it and
     * expect the route observer to have run first.
     */
    private HmWebViewRouteItem routeItem;

    /**
     * True between onResume and onPause; the network listener ignores events while it is false, so
     * no toasts appear for a background page.
     */
    private boolean isActivityInFront = false;
    /**
     * Current video popup. It is registered as a lifecycle observer, and the volume keys are
     * forwarded to it while its window is showing.
     */
    private HmPopVideoV2 mPopVideoDemoV2;

    @Override
    public void sendMessToEgret(String data) {
        HmBaseEgretMessage baseEgretMess = HmGsonUtils.jsonToBean(data, HmBaseEgretMessage.class);
        if (baseEgretMess == null) {
            HmLog.e(TAG, "校验失败，数据格式异常，不允许发送给白鹭");
            return;
        }
        if (HmRemoteWebServer.getInstance() == null) {
            HmLog.e(TAG, "服务的实例因未知原因，为null，无法同步数据到白鹭");
            return;
        }
        HmRemoteWebServer.sendToEgret(data);
    }

    @Override
    public void sendJsMessage(HmScratchMessage message) {
        // Nothing is sent before initView has created the WebView.
        if (mWebView == null) {
            return;
        }
        HmScratchBridge.onNativeCallJs(mWebView, message);
    }

    /**
     * Created with the activity and exposed to page scripts as "native" in loadWebPageByUrl;
     * onDestroy removes it again.
     */
    private final HmScratchBridge mHmScratchBridge = new HmScratchBridge(new HmScratchBridge.CallBack() {
        @Override
        public void sendScratchMessToEgret(String data) {

        }

        @Override
        public void share(String data) {

        }

        @Override
        public void bi(String data) {
            JsonObject jsonObject = JsonUtils.parseJsonObject(data);
            JsonObject dataJson = JsonUtils.getJsonObject(jsonObject, "data");
            String event = JsonUtils.getString(dataJson, "eventId");
            JsonObject eventDataJson = JsonUtils.getJsonObject(dataJson, "eventData");
            HmScratchLinkBean hmScratchLinkBean = routeItem.getScratchLinkBean();
            String position = routeItem.getPosition();
            if ("上课页面".equals(position)) {
                if (hmScratchLinkBean != null) {
                    eventDataJson.addProperty("courseID", hmScratchLinkBean.getCourseID());
                    eventDataJson.addProperty("courseName", hmScratchLinkBean.getCourseName());
                    eventDataJson.addProperty("coursewareID", hmScratchLinkBean.getCoursewareID());
                    eventDataJson.addProperty("coursewareName", hmScratchLinkBean.getCoursewareName());
                    eventDataJson.addProperty("chapterId", hmScratchLinkBean.getChapterId());
                    eventDataJson.addProperty("link_sort", hmScratchLinkBean.getLinkSort());
                    eventDataJson.addProperty("link_name", hmScratchLinkBean.getLinkName());
                    eventDataJson.addProperty("sort", hmScratchLinkBean.getSortId());
                    eventDataJson.addProperty("sub_link_name", hmScratchLinkBean.getNodeName());
                    // Flag is inverted into strings: an active state sends "2" and an inactive one
                    // sends "1".
                    eventDataJson.addProperty("is_first_time_study", hmScratchLinkBean.isActiveState() ? "2" : "1");
                }
            }
            HmSensorsEventSender.with(event).sendJsonString(eventDataJson.toString());
        }

        @Override
        public void showCourseSidebar() {
            taskbarWeb.showTaskbar();
        }

        @Override
        public void finishPage(String data) {
            JsonObject jsonObject = JsonUtils.parseJsonObject(data);
            JsonObject dataJson = JsonUtils.getJsonObject(jsonObject, "data");
            String flag = JsonUtils.getString(dataJson, "type");
            int passOrNot = JsonUtils.getInt(dataJson, "interaction_passOrNot");
            Intent intent = new Intent();
            if ("skip".equals(flag)) {
                intent.putExtra("isSkip", 1);
                HmWebViewActivity.this.setResult(700, intent);
            } else if ("submit".equals(flag)) {
                intent.putExtra("interaction_passOrNot", passOrNot == -1 ? 2 : passOrNot);
                HmWebViewActivity.this.setResult(700, intent);
            } else {
                HmWebViewActivity.this.setResult(700);
            }
            // If a cover is already showing, showCloudAni runs this callback at once, so the page
            // still closes without a second animation.
            showCloudAni(() -> HmWebViewActivity.this.finish());
        }

        @Override
        public void finishPage() {
            // Variant without a payload: always returns 700 with no intent data, then closes
            // behind the cloud animation.
            HmWebViewActivity.this.setResult(700);
            showCloudAni(() -> HmWebViewActivity.this.finish());
        }
    });

    @Override
    protected int getLayoutId() {
        // Layout supplying the hm_fl_temp_container frame that initView looks up and fills with
        // the WebView.
        return R.layout.fragment_hm_blank;
    }

    private FrameLayout mFrameLayout;
    private HmMessageDialog hmMessageDialog;

    @Override
    public void initData() {
        hmWebViewModel = new ViewModelProvider(this).get(HmWebViewModel.class);

        // The route is derived from the launch intent. A null route or an empty URL shows the
        // error dialog with code "0002" instead of loading anything.
        hmWebViewModel.getRouteLiveData(getIntent()).observe(this, hmWebViewRouteItem -> {
            this.hmWebViewRouteItem = hmWebViewRouteItem;
            if (hmWebViewRouteItem == null) {
                HmLog.e(TAG, "routeData is null, finish activity");
                showErrorTips("未知页面", "0002");
                return;
            }
            // Assigned only after the null check, so later readers of routeItem never see a null
            // route from this path.
            routeItem = hmWebViewRouteItem;//重要赋值
            String url = hmWebViewRouteItem.getUrl();
            if (TextUtils.isEmpty(url)) {
                HmLog.e(TAG, "url is empty, finish activity");
                showErrorTips(hmWebViewRouteItem.getPosition(), "0002");
                return;
            }
            // The page load starts before the taskbar is configured. The map entry under key
            // 100149 is passed as the taskbar's config root directory.
            loadWebPageByUrl(hmWebViewRouteItem.getUrl());
            if (hmWebViewRouteItem.getTaskbarMessMap() != null) {
                String configRootAbs = hmWebViewRouteItem.getTaskbarMessMap().get(100149);
                taskbarWeb.updateConfigRootAbsDir(configRootAbs);
            }
            // Non-empty configDataJson takes precedence. Otherwise the same 100149 entry is fed to
            // receiveEgretMessage, and if both are missing only an error is logged.
            String configDataJson = hmWebViewRouteItem.getConfigDataJson();
            if (!TextUtils.isEmpty(configDataJson)) {
                taskbarWeb.updateBaseConfigData(configDataJson);
            } else {
                // Raw HashMap, so values come back as Object and must be cast to String.
                HashMap taskbarMessMap = hmWebViewRouteItem.getTaskbarMessMap();
                String mess = taskbarMessMap != null ? (String) taskbarMessMap.get(100149) : null;
                if (!TextUtils.isEmpty(mess)) {
                    taskbarWeb.receiveEgretMessage(mess);
                } else {
                    HmLog.e(TAG, "传来的任务栏列表数据为空。");
                }
            }
        });

        // A connected network shows a restored toast, but only once the page has finished loading;
        // a null NetworkInfo or a disconnected one shows the error toast.
        EventBus.getInstance().subscribe(this, new EventBus.EventListener<NetworkInfoHolder>() {
            @Override
            public void onEvent(NetworkInfoHolder data) {
                if (!isActivityInFront) {
                    return;
                }
                NetworkInfo networkInfo = data.networkInfo;
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (pageInit) {
                        HmToastUtils.show("网络恢复");
                    }
                } else {
                    HmToastUtils.showError("网络未链接");
                }
            }
        });
        EventBus.getInstance().subscribe(this, "BUS_KEY_EGRET_FORWARD_TO_WEB", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String data) {
                HmLog.d(TAG, "转发白鹭消息到web进程");
                HmGsonUtils.jsonToBean(data, HmBaseEgretMessage.class).getProtocol();
            }
        });
    }

    @Override
    protected void onResume() {
        // Set before the scratch manager is notified, so network events arriving right after
        // resume are not ignored.
        super.onResume();
        isActivityInFront = true;
        HmScratchMan.get(this).sendResumeMess();
        StackViewUtil.hide(this);
        // When the page has already loaded, a progress dialog still up after returning to the
        // foreground is cancelled; before load it only becomes cancelable.
        if (null != mProgressDialog) {
            mProgressDialog.setCancelable(true);
            if (pageInit) {
                Dialog dialog = mProgressDialog.getCoreDialog();
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        }
    }

    @Override
    public void initView() {
        mFrameLayout = findViewById(R.id.hm_fl_temp_container);
        // Start time for the load-duration log written when dismissProgress ends the cover.
        startMillis = System.currentTimeMillis();
        mCoverDialog = new HmCloudCoverDialog(this);
        // The cover is shown before the WebView exists and plays its entry animation only to 0.58;
        // dismissProgress later ends it once the page finishes.
        mCoverDialog.show();
        mCoverDialog.enterCloudAnim(0.58F, () -> {
        });
        showProgress();
        mWebView = new WebView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);

        WebSettings webSettings = mWebView.getSettings();
        String ua = webSettings.getUserAgentString();
        // Appended with no separator; for example "...Safari/537.36" becomes
        // "...Safari/537.36exampleAppStudent-android", a suffix page scripts can look for.
        String append = ua + "exampleAppStudent-android";
        webSettings.setUserAgentString(append);

        // Both clients are attached before the view is added and before HmX5Manager.setUpWebView
        // runs.
        mWebView.setWebChromeClient(new HmWebChromeClient());
        mWebView.setWebViewClient(new HmWebViewClient());
        mFrameLayout.addView(mWebView);
        HmX5Manager.setUpWebView(mWebView);

        // Must exist before the route observer or any bridge callback runs, since they use it
        // without null checks.
        taskbarWeb = new HmTaskbarWeb(this);

        // 页面超时未初始化完成则提示进入失败
        Observable.timer(30L, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread()).as(autoDispose())
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (!pageInit) {
                            showErrorTips(hmWebViewRouteItem != null ? hmWebViewRouteItem.getPosition() : "未知页面", "0002");
                        }
                    }
                });
    }

    /**
     * The field is cleared only when the dialog is showing. Each onPageFinished calls this, so a
     * page that loads after the timeout removes the error dialog.
     */
    private void dismissErrorTips() {
        if (hmMessageDialog != null && hmMessageDialog.isShowing()) {
            hmMessageDialog.dismiss();
            hmMessageDialog = null;
        }
    }

    private long startMillis;

    /**
     * The progress dialog is first marked complete. Then, 200 ms later on the frame layout's
     * handler, the progress dialog is dismissed and the cover's closing animation runs, logging
     * the elapsed time since initView.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setComplete();
        }
        mFrameLayout.postDelayed(() -> {
            dismissRocket();
            if (mCoverDialog != null && mCoverDialog.isShowing()) {
                HmLog.d("-x5加载耗时:"+ (System.currentTimeMillis()-startMillis));
                mCoverDialog.endCloud(null);
            }
        }, 200);
    }

    /**
     * Shared by the delayed step in dismissProgress, the touch check and back-key release; it does
     * nothing when no progress dialog is showing.
     */
    private void dismissRocket() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field, so dismissErrorTips only reaches
     * the latest one. Its single button leaves the page. On the class page it first asks the
     * scratch manager to exit through JavaScript, then sends an exit-classroom notice with
     * protocol 100150 carrying that data, and finishes with PLAY_SPOT_NODE.
     */
    private void showErrorTips(String currentRouteName, String errcode) {
        hmMessageDialog = new HmMessageDialog.Builder(HmWebViewActivity.this)
                .setTitle("前方拥挤，请休息一下再试试吧~")
                .setConfirmText("返回")
                .setCancelText(null).setOnConfirmClickListener(dialog -> {
                    if ("上课页面".equals(currentRouteName)) {
                        HmScratchMan.get(HmWebViewActivity.this).requestExitScratchWithJsCall(data -> {
                            HmBaseEgretMessage<HmTaskbarNotice.Notice> exitScratchPageNotice = new HmTaskbarNotice();
                            exitScratchPageNotice.setProtocol(100150);
                            HmTaskbarNotice.Notice data1 = new HmTaskbarNotice.Notice();
                            data1.setOperType(HmTaskbarNotice.Constant.EVENT_EXIT_CLASS_ROOM);
                            data1.setParam(data);
                            exitScratchPageNotice.setData(data1);
                            sendMessToEgret(HmGsonUtils.beanToJson(exitScratchPageNotice));
                            setResult(HmCommonConfig.ResponseCode.PLAY_SPOT_NODE);
                            finish();
                        });
                    } else {
                        finish();
                    }
                }).build();
        hmMessageDialog.show();
        // Analytics popup event recording the caller's error code and position, for example "0002"
        // from the timeout, with total and available memory.
        HmSensorsEventSender.with("programming_app_popup")
                .putContent("pageProperties", "编辑器-进入失败")
                .putContent("errorcode", errcode)
                .putContent("position", currentRouteName)
                .putContent("allMemory", HmMemoryUtil.getTotalMem(Utils.getApp(), 1073741824, 2) + "")
                .putContent("enterCurrentRouteMemory", HmMemoryUtil.getAvailMem(Utils.getApp(), 1073741824, 2) + "").send();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so the replacement font is in effect for anything the
        // superclass creates.
        HmTypefaceUtil.replaceSystemDefaultFontFromAsset(this, "game/DFPYuanW9.TTF");
        super.onCreate(savedInstanceState);
    }

    /**
     * Mostly logs WebView events; onPageFinished drives initialization and dialog cleanup, and the
     * error callbacks set the error-page flag.
     */
    private class HmWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
            HmLog.d(TAG, "onLoadResource: " + s);
        }

        @Override
        public void onPageCommitVisible(WebView webView, String s) {
            super.onPageCommitVisible(webView, s);
            HmLog.i(TAG, "onPageCommitVisible: " + s);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            HmLog.i(TAG, "onPageFinished: " + s);

            if (!pageInit) {
                pageInit = true;
                HmRemoteWebServer.sendDefault("编辑器页面初始化完成了");
                makeShowTaskbarWithPolicy();
            }
            dismissErrorTips();
            dismissProgress();
        }

        /**
         * Does nothing when the route has no taskbar map. A route that hides the taskbar dismisses
         * it; otherwise the 100151 entry, parsed as HmOpenNodeMessage, selects the current node,
         * and a failed parse only logs.
         */
        private void makeShowTaskbarWithPolicy() {
            HashMap taskbarMessMap = routeItem.getTaskbarMessMap();
            if (taskbarMessMap != null) {
                if (!routeItem.isShowTaskbar()) {
                    taskbarWeb.dismiss();
                } else {
                    HmOpenNodeMessage openNodeMessage = HmGsonUtils.jsonToBean((String) taskbarMessMap.get(100151), HmOpenNodeMessage.class);
                    if (openNodeMessage != null) {
                        taskbarWeb.setupCurrentNodeItem(openNodeMessage.getData().getNodeId());
                    } else {
                        HmLog.e(TAG, "数据为空，不显示任务栏");
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            HmLog.i(TAG, "onPageStarted:" + s);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            onShowingUnavailableErrorPage = true;
            HmLog.e(TAG, "onReceivedError: Code:" + errorCode + " " + description + " " + failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(webView, request, errorResponse);
            String errorText = "";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String reqUrl = request.getUrl().toString();
                    int statusCode = errorResponse.getStatusCode();
                    String method = request.getMethod();
                    String resHeaderObj = new GsonBuilder().create().toJson(errorResponse.getResponseHeaders());
                    errorText = String.format("url:%s  method:%s statusCode:%d resHeaders:%s", reqUrl, method, statusCode, resHeaderObj);
                }
            } catch (Exception e) {
                HmLog.e(e.toString());
            }

            HmLog.e(TAG, "onReceivedHttpError: " + errorText);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            HmLog.e(TAG, "onReceivedSslError: " + error + "  " + error);
            if (!KLConfigs.isDebug()) {
                super.onReceivedSslError(webView, handler, error);
                onShowingUnavailableErrorPage = true;
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(HmWebViewActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            builder.create().show();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            HmLog.i(TAG, "onRenderProcessGone:" + detail);
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            HmLog.e(TAG, "重定向太多了");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                HmLog.e(TAG, "加载了非http/https链接，检查是否需要做支持", url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题等等。
     */
    private class HmWebChromeClient extends WebChromeClient {
        /**
         * 记录网页的加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            HmLog.i(TAG, "onProgressChanged: " + newProgress + "%");
        }

        /**
         * 打开相册选择图片，结果在onActivityResult中回传
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mValueCallbacks = filePathCallback;
            openAlbum();
            return true;
        }

        //重写控制台Log输出
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Formats lines such as "[ERROR] x is not defined(main.js:12)"; a failure while
            // formatting is logged and the message still goes to super.
            try {
                String message = "[" + cm.messageLevel() + "] ";
                String loc = "(" + cm.sourceId() + ":" + cm.lineNumber() + ")";
                HmLog.d(TAG, "JS Console: " + message + cm.message() + loc);
            } catch (Exception e) {
                HmLog.e(e);
            }
            return super.onConsoleMessage(cm);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (StringUtils.isSpace(message)) {
                message = "提示";
            }
            new AlertDialog.Builder(HmWebViewActivity.this)
                    .setCancelable(true)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (StringUtils.isSpace(message)) {
                message = "提示";
            }
            new AlertDialog.Builder(HmWebViewActivity.this)
                    .setCancelable(true)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            final EditText editView = new EditText(HmWebViewActivity.this);
            editView.setText(defaultValue);
            new AlertDialog.Builder(HmWebViewActivity.this)
                    .setCancelable(true)
                    .setView(editView)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String data = editView.getText().toString();
                            result.confirm(data);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create().show();
            return true;
        }
    }

    //打开相册
    private void openAlbum() {
        // Camera and both storage permissions are requested together. The picker starts only when
        // all three are granted and the activity is not finishing; otherwise the pending file
        // callback gets null and is cleared so the page can open a chooser again.
        new PermissionHelper(HmWebViewActivity.this).requestPermissionsCombined(new PermissionHelper.PermissionCallback() {
            @Override
            public boolean onCallBack(String permission, int i) {
                if (PermissionHelper.containsAllPermissions(permission, i, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && !isFinishing()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    LogUtil.logNativeWarn("无法打开系统相册");
                    if (mValueCallbacks != null) {
                        mValueCallbacks.onReceiveValue(null);
                        mValueCallbacks = null;
                    }
                }
                return false;
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mValueCallback != null) {
            if (requestCode == REQUEST_CODE) {
                if (RESULT_OK == resultCode && data != null && data.getData() != null) {
                    mValueCallback.onReceiveValue(data.getData());
                } else {
                    mValueCallback.onReceiveValue(null);
                }
            } else {
                mValueCallback.onReceiveValue(null);
            }
        } else if (mValueCallbacks != null) {
            if (requestCode == REQUEST_CODE) {
                if (RESULT_OK == resultCode && data != null && data.getData() != null) {
                    mValueCallbacks.onReceiveValue(new Uri[]{data.getData()});
                } else {
                    mValueCallbacks.onReceiveValue(null);
                }
            } else {
                mValueCallbacks.onReceiveValue(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Before cleanup, the "native" bridge is detached so the page can no longer reach it, and
        // both dialogs are dismissed and dropped. The WebView is then passed to
        // HmX5Manager.clearX5WebView.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("native");
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (null != mCoverDialog) {
            mCoverDialog.dismiss();
            mCoverDialog = null;
        }
        HmLog.d("-x5,编辑器退出，回收x5");
        HmX5Manager.clearX5WebView(mWebView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!mWebView.hasFocus()) {
                Log.e(TAG, "touch发现WebView焦点丢失");
            }
            if (pageInit) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    Log.e(TAG, "touch发现假进度条Dialog在显示");
                    dismissRocket();
                }
                if (mCoverDialog != null && mCoverDialog.isShowing()) {
                    Log.e(TAG, "touch发现云Dialog在显示");
                    mCoverDialog.dismiss();
                }
            }
            Log.d(TAG, "WebView，X:" + ev.getX() + "  Y:" + ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing()) {
                mPopVideoDemoV2.soundReduction();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing()) {
                mPopVideoDemoV2.soundAdd();
            }
        }
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            taskbarWeb.disableClickSwitchPop(true);
            HmScratchMan.get(HmWebViewActivity.this).requestExitScratchWithJsCall(
                    data -> {
                        taskbarWeb.disableClickSwitchPop(false);
                        showCloudAni(() -> {
                            setResult(700);
                            finish();
                        });

                    },
                    (count, timeUnit) -> {
                        taskbarWeb.disableClickSwitchPop(false);
                    }
            );
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back also dismisses a progress dialog that is still showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissRocket();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasFocus) {
    }

    /**
     * Any showing popup is dismissed first, and an older popup that was not showing is
     * unregistered from the lifecycle. The new popup is placed using the taskbar's parent view and
     * the frame layout, and its messages are forwarded through sendMessToEgret.
     */
    public void createVideoPopupWindowByMessage(HmEgretVideoPlayer hmEgretVideoPlayer) {
        removePopVideoV2();
        if (mPopVideoDemoV2 != null) {
            this.getLifecycle().removeObserver(mPopVideoDemoV2);
        }

        mPopVideoDemoV2 = new HmPopVideoV2(HmWebViewActivity.this, taskbarWeb.getParentView(), mFrameLayout, hmEgretVideoPlayer);
        mPopVideoDemoV2.setPopWindowListener((message) -> {
            sendMessToEgret(message);
        });
        this.getLifecycle().addObserver(mPopVideoDemoV2);
    }

    /**
     * Acts only on a popup that is showing and returns true when it dismissed one. A popup that
     * exists but is not showing stays referenced.
     */
    public boolean removePopVideoV2() {
        if (mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing()) {
            mPopVideoDemoV2.getPopupWindow().dismiss();
            this.getLifecycle().removeObserver(mPopVideoDemoV2);
            mPopVideoDemoV2 = null;
            return true;
        }
        return false;
    }

    public boolean isPopVideoDemoV2Show() {
        return mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing();
    }

    public boolean isOnShowingUnavailableErrorPage() {
        return onShowingUnavailableErrorPage;
    }

    /**
     * Returns the same instance that loadWebPageByUrl registers as "native".
     */
    public HmScratchBridge getScratchBridge() {
        return mHmScratchBridge;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityInFront = false;
        HmScratchMan.get(HmWebViewActivity.this).sendPauseMess();
    }

    /**
     * The cover is created lazily. If one is already showing, the listener runs at once and
     * nothing is animated, so callers such as finish are never blocked; otherwise the listener
     * runs when the entry animation ends.
     */
    public void showCloudAni(HmCloudCoverDialog.IAnimatorListener listener) {
        if (null == mCoverDialog) {
            mCoverDialog = new HmCloudCoverDialog(HmWebViewActivity.this);
        }
        if (mCoverDialog.isShowing()) {
            HmLog.e(TAG, "有云不显示新云");
            listener.endAnimation();
            return;
        }
        mCoverDialog.show();
        mCoverDialog.enterCloud(listener);
    }

    @Deprecated
    private void displayCloud() {
        if (null == mCoverDialog) {
            mCoverDialog = new HmCloudCoverDialog(HmWebViewActivity.this);
        }
        mCoverDialog.show();
        mCoverDialog.enterCloud(new HmCloudCoverDialog.IAnimatorListener() {
            @Override
            public void endAnimation() {
                HmLog.d("退出----");
                HmWebViewActivity.this.finish();
            }
        });

    }

    /**
     * The dialog is created once with the fragment manager and reused; calling this while it is
     * showing does nothing.
     */
    private void showProgress() {
        if (null == mProgressDialog) {
            mProgressDialog = new HmProgressDialog(HmWebViewActivity.this, getSupportFragmentManager());
            mProgressDialog.show();
        } else if ((!mProgressDialog.isShowing())) {
            mProgressDialog.show();
        }
    }

    /**
     * The bridge is registered before loadUrl so page scripts can find "native", and the error
     * flag is reset for the new load. With no WebView nothing loads, and only the 30-second
     * timeout reports it.
     */
    private void loadWebPageByUrl(final String url) {
        if (mWebView != null) {
            HmLog.i(TAG, "load url:" + url);
            mWebView.addJavascriptInterface(mHmScratchBridge, "native");
            onShowingUnavailableErrorPage = false;
            mWebView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        }
    }
}
