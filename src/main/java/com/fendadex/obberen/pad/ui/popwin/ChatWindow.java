/*
 * Shows a dialog that hosts a web chat page, with a link fetched from the backend for the given
 * type. The first super.show() runs onCreate, which sizes the window, binds the views and starts
 * requestRobotLink asynchronously; show() then builds a fresh WebView. The url field and the
 * webView field are shared by show() and the network callback, so whichever of the two runs second
 * loads the page. dismiss() destroys the WebView, so the next show() builds a new one. The window
 * is also resized for the soft keyboard, dragged by touch, and can pass file-chooser results from
 * the activity back to the page.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.Robot;
import com.fendadex.obberen.pad.bean.RobotRequest;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.view.LollipopFixedWebView;

import java.util.Objects;

public class ChatWindow extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private WebView webView;
    /**
     * Height of the card before the keyboard opened; 0 means nothing is saved.
     */
    private int savedHeight = 0;

    private CardView contentCard;
    private TextView titleView;
    private FrameLayout webContainer;

    private String url;
    private int type;

    public ChatWindow(@NonNull Activity context, int type) {
        super(context);
        this.activity = context;
        this.type = type;
    }


    /**
     * The height is saved only on the first non-zero keyboard height, so repeated keyboard size
     * changes never overwrite the original. A zero height restores the saved value and clears it,
     * so the next keyboard opening saves afresh.
     */
    private void adjustHeight(int keyboardHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentCard.getLayoutParams();
        if (keyboardHeight != 0) {
            if (savedHeight == 0) {
                savedHeight = params.height;
            }
            // Leaves a 100 px margin above the keyboard. Example: 1200 from
            // ScreenUtils.getScreenHeight() and a 500 px keyboard give a 600 px card.
            params.height = ScreenUtils.getScreenHeight() - keyboardHeight - 100;
        } else {
            if (savedHeight != 0) {
                params.height = savedHeight;
                savedHeight = 0;
            }
        }
        contentCard.setLayoutParams(params);
    }

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> uploadCallback;

    /**
     * Turns a chooser result into the Uri array the page's callback expects. A non-empty data
     * string gives one Uri; otherwise each ClipData item gives one Uri. A cancelled or empty
     * result passes null. The callback is cleared after use so it receives only one value.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int resultCode, Intent intent) {
        if (uploadCallback == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString)) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
            } else {
                results = new Uri[]{ Uri.parse(dataString) };
            }
        }

        uploadCallback.onReceiveValue(results);
        uploadCallback = null;
    }

    /**
     * Only works when the host is a BaseActivity; otherwise no chooser opens and any pending
     * callback stays unanswered. The chooser asks for any MIME type that can be opened as a
     * stream.
     */
    private void openFileChooser() {
        if (activity instanceof BaseActivity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            ((BaseActivity) activity).startActivityForResult(Intent.createChooser(intent, "上传文件"), new BaseActivity.ActivityResultCallback() {
                @Override
                public void onResult(int resultCode, @Nullable Intent data) {
                    // uploadCallback takes priority, and its result goes through
                    // onFileChooserResult. filePathCallback gets only the single data Uri.
                    if (filePathCallback != null || uploadCallback != null) {
                        Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
                        if (uploadCallback != null) {
                            onFileChooserResult(resultCode, data);
                        } else if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(result);
                            filePathCallback = null;
                        }
                    }
                }
            });
        }
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float touchDownX;
    private float touchDownY;

    /**
     * Skips the window-manager call when the position has not changed. Gravity START|TOP makes x
     * and y offsets from the screen's top-left corner.
     */
    private void moveWindow(int x, int y) {
        if (layoutParams.x != x || layoutParams.y != y) {
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            try {
                windowManager.updateViewLayout(getWindow().getDecorView(), layoutParams);
            } catch (IllegalArgumentException ignored) {
                // The decor view may not be attached to the window manager
            }
        }
    }


    private void initView() {
        // Called from onCreate after setContentView, so these lookups find the inflated layout.
        // Later code assumes that contentCard and webContainer are present.
        this.contentCard = (CardView) findViewById(R.id.cv_chat_content);
        this.webContainer = (FrameLayout) findViewById(R.id.fl_chat_web);
        View close = findViewById(R.id.iv_chat_close);
        if (close != null) {
            close.setOnClickListener(this);
        }
        this.titleView = (TextView) findViewById(R.id.tv_title);
        if (type == 15) {
            this.titleView.setText("星星客服正在为您服务...");
        } else {
            this.titleView.setText("小星星正在为您服务...");
        }
        // With cancelable off, neither the back key nor a touch outside the window closes the
        // dialog for these types. Only the close view can close it.
        if (this.type == 10 || this.type == 15) {
            setCancelable(false);
        }

        // 监听键盘变化
        KeyboardUtils.registerSoftInputChangedListener(activity, keyboardHeight -> adjustHeight(keyboardHeight));
    }

    /**
     * Applies the settings, the SSL dialog and the file-chooser bridge to every new WebView that
     * show() creates.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void configureWebView(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        //设置Webview支持访问文件
        webSetting.setAllowFileAccess(true);
        //设置webview支持地址定位
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);

        webSetting.setDomStorageEnabled(true);
        //Android 5.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some HTTP subresources load on an HTTPS page from API 21 on.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        //处理网页的文件选择
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app will deliver the selection through
                // this callback. The callback is kept until openFileChooser's result arrives.
                uploadCallback = filePathCallback;
                ChatWindow.this.openFileChooser();
                return true;
            }
        });
    }

    public boolean isWindowShowing() {

        return isShowing();
    }

    /**
     * Returns null before show() and after dismiss().
     */
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public void dismiss() {
        // The WebView is detached from its parent before destroy(). Nulling the field makes the
        // network callback skip loading and makes show() build a new one.
        if (null != webView) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Saves the live window parameters, which moveWindow edits. This requires that the dialog
        // be attached before any drag.
        layoutParams = (WindowManager.LayoutParams) Objects.requireNonNull(getWindow()).getDecorView().getLayoutParams();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat_close) {
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_chat);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Window window = this.getWindow();
        if (window != null) {
            Display d = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Sizes the window to 60% of the default display's width and 80% of its height.
            // Example: a 1920×1200 display gives a 1152×960 window.
            p.width = (int) (d.getWidth() * 0.6);
            p.height = (int) (d.getHeight() * 0.8);
            window.setAttributes(p);
        }

        initView();
        // Type 15 sends a lockServer of 2. Any other type sends null. The current login name goes
        // with the request.
        Integer lockServer = null;
        if (type == 15) {
            lockServer = 2;
        }
        requestRobotLink(type, lockServer, RouterServices.getLoginService().getName());
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // On a press, the position inside the window is recorded. On a move, that offset is
        // subtracted from the raw screen position so the window keeps its grab point. Example: a
        // press at (50, 20), then a finger at raw (400, 300), moves the window to (350, 280).
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) (event.getRawX() - touchDownX);
                int moveY = (int) (event.getRawY() - touchDownY);
                moveWindow(moveX, moveY);
                break;
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    public void show() {
        super.show();
        // Created after super.show() so that onCreate has already bound webContainer. If the url
        // is still empty here, the network callback loads it once it arrives.
        webView = new LollipopFixedWebView(activity);
        configureWebView(webView);
        webContainer.addView(webView);

        if (null != webView && !TextUtils.isEmpty(url)) {

            webView.loadUrl(url);

        }

    }

    public void requestRobotLink(final int type, Integer lockServer, String name) {
        RobotRequest informationRequest = new RobotRequest(type, lockServer, name);

        // The cast requires that the host be a BaseActivity. autoDispose ties the request to that
        // activity's lifecycle. The callbacks run on the main thread, where the WebView must be
        // used.
        ApiService.getInstance().getBaseApi().getRobotLink(informationRequest).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(((BaseActivity) activity).autoDispose()).subscribe(
                new HttpObserver<HttpResponse<Robot>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtil.logError("ChatWindow", "---getRobotLink 错误---" + e.getMessage());

                        // The fallback URL carries the login uid. It is stored and loaded only
                        // when a WebView exists at the time of the error.
                        if (null != webView) {
                            url = "https://helpdesk.example/chat/h5/v2/index.html?sysnum=YOUR_SYSNUM&channelid=13&partnerid=" + RouterServices.getLoginService().getUid();

                            webView.loadUrl(url);

                        }
                    }

                    @Override
                    public void onNext(HttpResponse<Robot> response) {
                        LogUtil.debugLog("ChatWindow", "---getRobotLink---" + response.toString());
                        // A non-200 code or a null data value leaves url unchanged and loads
                        // nothing. An empty URL from the server is replaced by the fallback.
                        // Without a WebView, only url is stored, and show() loads it later.
                        if (response.getCode() == 200 && null != response.getData()) {
                            url = response.getData().getUrl();
                            if (TextUtils.isEmpty(url)) {
                                url = "https://helpdesk.example/chat/h5/v2/index.html?sysnum=YOUR_SYSNUM&channelid=13&partnerid=" + RouterServices.getLoginService().getUid();

                            }
                            if (null != webView) {

                                webView.loadUrl(url);

                            }
                        }
                    }
                });
    }
}
