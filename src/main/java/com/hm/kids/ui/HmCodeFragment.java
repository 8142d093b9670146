/*
 * Hosts a pooled WebView that loads a code-editor page and relays messages between that page and
 * the host course activity. newInstance stores two strings as arguments, onCreate reads them back,
 * onAttach keeps the host, and onViewCreated calls initView, which borrows a WebView from
 * WebPools, attaches it to the container and loads mParam1 with HmScratchBridge exposed as
 * "native". Bridge callbacks forward page events to the activity, while sendJsMessage pushes
 * native messages (pause, resume, exit requests) into the page. onAttach must run before initView,
 * since initView skips creating the WebView without a host; onDestroy unregisters the bridge and
 * returns the WebView to the pool.
 */
package com.hm.kids.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hm.kids.R;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.webview.HmScratchBridge;
import com.hm.kids.webview.mess.HmScratchMessage;
import com.hm.kids.x5.HmX5Manager;
import com.hm.kids.x5.WebPools;
import com.fendadex.obberen.pad.broadcast.NetChangeReceiver;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HmCodeFragment extends Fragment {

    private static final String TAG = "HmCodeFragment";
    /**
     * Argument key for the URL that initView loads.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Borrowed from WebPools in initView and handed back in onDestroy; stays null if initView
     * returned early, so every use checks for null.
     */
    private WebView mWebView;
    private FrameLayout mFrameLayout;
    /**
     * Set in onAttach; each bridge callback checks it for null before forwarding to the activity.
     */
    private HmCourseActivity mActivity;
    /**
     * Taken at the start of initView; onPageFinished subtracts it to log load time, e.g. a start
     * of 1000 and an end of 2500 logs 1500 ms.
     */
    private long startMil;
    /**
     * Guards the first onPageFinished, so codePageFinish reaches the activity once even if the
     * page navigates or reloads later.
     */
    private boolean pageInit = false;

    private boolean isActivityInFront = false;
    private String mParam1;
    private String mParam2;
    /**
     * Registered as the page's "native" object; its callbacks translate page requests into
     * activity calls, and each one does nothing when the fragment has no host.
     */
    private final HmScratchBridge mHmScratchBridge = new HmScratchBridge(new HmScratchBridge.CallBack() {
        @Override
        public void finishPage(String message) {
            HmLog.d("thread:" + Thread.currentThread().getName());
            if (mActivity != null) {
                // finishPage with a message calls hideCode(true), while sendScratchMessToEgret
                // below calls hideCode(false); both then forward the same message text.
                mActivity.hideCode(true);
                mActivity.sendEgretMessage(message);
            }
        }

        @Override
        public void sendScratchMessToEgret(String message) {
            if (mActivity != null) {
                mActivity.hideCode(false);
                mActivity.sendEgretMessage(message);
            }
        }

        @Override
        public void showCourseSidebar() {
            if (mActivity != null) {
                mActivity.displayTask();
            }
        }


        @Override
        public void finishPage() {
            // This overload only hides the editor and forwards no message.
            if (mActivity != null) {
                mActivity.hideCode(true);
            }
        }

        @Override
        public void bi(String message) {

        }

        @Override
        public void share(String message) {

        }
    });

    public HmCodeFragment() {
        // Required empty public constructor
    }

    private void initView(View view) {
        mFrameLayout = view.findViewById(R.id.fl_hm_code_container);

        startMil = System.currentTimeMillis();
        // Without a host no WebView is acquired, leaving mWebView null so later loads and messages
        // become no-ops.
        if(mActivity == null){
            return;
        }
        mWebView = WebPools.getInstance().acquireWebView(mActivity);

        // Detach a pooled WebView that is still attached to a previous parent
        if(mWebView.getParent()!=null){
            ViewGroup viewGroup = (ViewGroup)mWebView.getParent();
            viewGroup.removeView(mWebView);
            // Clears child views left over from the WebView's previous use.
            mWebView.removeAllViews();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        WebSettings settings = mWebView.getSettings();
        // Appends the marker directly to the existing agent with no separator, so the page can
        // detect this app from the agent string.
        settings.setUserAgentString(settings.getUserAgentString() + "obbeRenStudent-android");
        // Both clients are set before loadWebPageByUrl so the first page's callbacks reach them.
        mWebView.setWebChromeClient(new HmWebChromeClient());
        mWebView.setWebViewClient(new HmWebViewClient());
        mFrameLayout.addView(mWebView);
        HmX5Manager.setUpWebView(mWebView);
        loadWebPageByUrl(mParam1);
    }

    private void loadWebPageByUrl(String url) {

        // Does nothing when initView returned before acquiring a WebView.
        if (mWebView != null) {
            HmLog.i(TAG, "load url:" + url);
            // The bridge is added before loadUrl so scripts on the first page can already reach
            // "native".
            mWebView.addJavascriptInterface(mHmScratchBridge, "native");
            mWebView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        }
    }

    /**
     * param1 becomes the URL the fragment loads; both values survive recreation because they
     * travel in the arguments Bundle.
     */
    public static HmCodeFragment newInstance(String param1, String param2) {
        HmCodeFragment fragment = new HmCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Silently drops the message when there is no WebView.
     */
    private void sendJsMessage(HmScratchMessage msg) {
        if (mWebView != null) {
            HmScratchBridge.onNativeCallJs(mWebView, msg);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an HmCourseActivity; any other host throws ClassCastException here.
        mActivity = (HmCourseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HmLog.d("-x5 onCreateView " + this);
        return inflater.inflate(R.layout.fragment_hm_code, container, false);
    }

    @Override
    public void onDestroy() {
        // The WebView is released here rather than in onDestroyView; "native" is removed first so
        // the pooled instance no longer calls into this fragment's bridge.
        super.onDestroy();
        HmLog.i("-x5 destroy " + this);
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("native");
            HmLog.d("-x5,编辑器退出，回收x5");
            HmX5Manager.clearX5WebView2(mWebView);
            WebPools.getInstance().recycle(mWebView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        HmLog.i("-x5 onDestroyView " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        HmLog.i("-x5 pause " + this);
        isActivityInFront = false; // activtiy前后台切换

        // Stops no-network toasts while the editor is in the background; onResume turns them back
        // on.
        NetChangeReceiver.getNetToastSwitch().disableNoNetToast();
        // Tells the page to pause; skipped if no WebView exists.
        sendJsMessage(new HmScratchMessage("pause"));
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        HmLog.d(" -x5 onResume " + this);
        isActivityInFront = true; // activtiy前后台切换

        NetChangeReceiver.getNetToastSwitch().enableNoNetToast();
        sendJsMessage(new HmScratchMessage("resume"));
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs both the inflated layout and the host set in onAttach.
        initView(view);
        HmLog.d("-x5 onViewCreated " + this);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Converts the JSON to an HmScratchMessage with Gson and forwards it to the page; a parse
     * failure is logged and nothing is sent.
     */
    public void requireExitCodeEditor(JsonObject jsonObject) {
        try {
            sendJsMessage(HmGsonUtils.jsonToBean(jsonObject.toString(), HmScratchMessage.class));
        } catch (Exception e) {
            HmLog.e(TAG,  e);
        }
    }

    /**
     * Mostly logs load progress; only onPageFinished changes state, by reporting the first
     * completed load to the activity.
     */
    private class HmWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            HmLog.d("HmWebViewActivity>>> onLoadResource: " + url);
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            super.onPageCommitVisible(webView, url);
            HmLog.i(TAG, "onPageCommitVisible: " + url);
        }


        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            HmLog.i(TAG, "onPageFinished: " + url);
            if (!pageInit) {
                pageInit = true;
                long endMil = System.currentTimeMillis();
                HmLog.d("-x5加载耗时:" + (endMil - startMil));
                if (mActivity != null) {
                    mActivity.codePageFinish();
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            super.onPageStarted(webView, url, icon);
            HmLog.i(TAG, "onPageStarted:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            HmLog.e(TAG, "onReceivedError: Code:" + errorCode + " " + description + " " + failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Stays empty below Lollipop or if building the message throws, so the log line then
            // carries no details.
            String eMsg = "";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    int statusCode = errorResponse.getStatusCode();
                    String method = request.getMethod();
                    // The response headers are serialized as a JSON map for the log.
                    String resHeaders = new GsonBuilder().create().toJson(errorResponse.getResponseHeaders());
                    eMsg = String.format("url:%s  method:%s statusCode:%d resHeaders:%s", url, method, statusCode, resHeaders);
                }
            } catch (Exception e) {
                HmLog.e(e.toString());
            }
            HmLog.e(TAG, "onReceivedHttpError: " + eMsg);
        }

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            HmLog.i(TAG, "onRenderProcessGone:" + detail);
            // Returns the default result after logging the crash detail.
            return super.onRenderProcessGone(webView, detail);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Logs console output and answers JavaScript dialogs with native AlertDialogs.
     */
    private class HmWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String level = "[" + consoleMessage.messageLevel() + "] ";
            String source = "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
            // Every console level is logged as an error, tagged with its level and source
            // location.
            HmLog.e(TAG, "JS Console: " + level + consoleMessage.message() + source);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // With no host to build a dialog, returning false leaves the alert to the WebView's
            // default handling.
            if (mActivity == null) {
                return false;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            b.setTitle("");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // Non-cancelable so the OK button is the only way out, which guarantees the JsResult
            // is confirmed and the page's script is released.
            b.setCancelable(false);
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (mActivity == null) {
                return false;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            b.setTitle("");
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // Back or outside cancellation also settles the JsResult with cancel, so the page
            // always gets an answer.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The prompt is confirmed at once with no dialog shown to the user.
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            HmLog.i(TAG, "onProgressChanged: " + i + "%");
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            // Every beforeunload is confirmed, so the page leaves without asking the user.
            result.confirm();
            return true;
        }


    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports visibility changes to the analytics helper.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports visibility hint changes to the analytics helper.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
