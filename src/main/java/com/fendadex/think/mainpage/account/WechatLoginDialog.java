/*
 * Shows a WeChat QR-code login dialog and drives it through three steps. When attached, it fetches
 * an access token, exchanges it for an SDK ticket, then starts a diff-device OAuth session signed
 * with SHA-1. The SDK callbacks either show the QR bitmap or show an expired state with a refresh
 * button, and each callback is forwarded to the caller's OAuthListener. A refresh click resets the
 * view to loading and repeats the whole chain, and onDetach detaches the latest session. Tip text
 * set before the views exist is kept and applied in afterInit.
 */
package com.fendadex.think.mainpage.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.Sha1Hasher;
import com.fendadex.obberen.pad.ui.dialog2.ElfBaseDialog;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录弹窗
 */

public class WechatLoginDialog extends ElfBaseDialog implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Holds the session from the most recent request; replaced on every refresh and detached in
     * onDetach.
     */
    private IDiffDevOAuth wechatAuth;

    private ImageView qrImage, refreshButton;
    private ProgressBar progressBar;
    private TextView tipsText;
    private View coverView;

    /**
     * The caller's listener; may be null, and every forward checks for that.
     */
    private OAuthListener authListener;

    /**
     * Kept so a tip set before createContent can still be applied in afterInit.
     */
    private String tipText;

    public WechatLoginDialog(Context context, FragmentManager fragmentManager, OAuthListener authListener) {
        super(fragmentManager);
        this.authListener = authListener;
        // Starts non-cancelable; setMore turns cancelling back on for the built dialog.
        setCancelable(false);
    }

    //step1: 请求ACCESS_TOKEN
    //step2: 请求TICKET
    //step3: 登录
    private void requestQrCode() {
        // The token URL carries the app id and secret from AppConfigHolder. The token then
        // flatMaps into the ticket request; the network work subscribes on the io scheduler and
        // results are observed on the main thread, and AutoDispose ends the chain at the dialog
        // fragment's ON_DESTROY, so later results no longer reach the views.
        String accessTokenPath = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + AppConfigHolder.getConfig().getWeChatAppId() + "&secret=" + AppConfigHolder.getConfig().getWechatAppSecret();
        //step1
        requestJsonField(accessTokenPath, "access_token")
                //step2
                .flatMap(accessToken -> requestTicket(accessToken))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getDialogFragment(), Lifecycle.Event.ON_DESTROY)))
                //step3
                .subscribe(new HttpObserver<String>() {
                    // Receives the SDK ticket from the second request and starts the OAuth
                    // session.
                    @Override
                    public void onNext(String value) {
                        // A new instance for every QR request, not DiffDevOAuthFactory.getDiffDevOAuth(): that one is
                        // shared, and its listeners from earlier refreshes would be called again.
                        wechatAuth = new com.tencent.mm.opensdk.diffdev.a.a();

                        // Milliseconds; the same value must go into both the signature and the
                        // auth call.
                        long timestamp = System.currentTimeMillis();

                        String appId = AppConfigHolder.getConfig().getWeChatAppId();
                        // Keys are in alphabetical order; with app id "wx1", ticket "t" and
                        // timestamp 1000 the string reads "appid=wx1&noncestr=<fixed
                        // nonce>&sdk_ticket=t&timestamp=1000" before hashing.
                        String signature = "appid=" + appId + "&noncestr=" + "qazwsxedcrfv123" + "&sdk_ticket=" + value + "&timestamp=" + timestamp;

                        // The nonce, timestamp string and hash passed here must match the values
                        // used in the signature above.
                        wechatAuth.auth(appId, "snsapi_userinfo", "qazwsxedcrfv123", timestamp + "", Sha1Hasher.sha1(signature, null), new OAuthListener() {
                            @Override
                            public void onAuthGotQrcode(String s, byte[] bytes) {
                                LogUtil.logNativeInfo("QRCode获取成功");
                                // Decodes the SDK's image bytes and swaps the progress bar for the
                                // QR code.
                                Bitmap qrBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                progressBar.setVisibility(View.GONE);
                                qrImage.setVisibility(View.VISIBLE);
                                qrImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), qrBitmap));

                                if (authListener != null) {
                                    authListener.onAuthGotQrcode(s, bytes);
                                }
                            }

                            @Override
                            public void onQrcodeScanned() {
                                LogUtil.logNativeInfo("onQrcodeScanned running");
                                if (authListener != null) {
                                    authListener.onQrcodeScanned();
                                }
                            }

                            @Override
                            public void onAuthFinish(OAuthErrCode oAuthErrCode, String s1) {
                                LogUtil.logNativeWarn("用户点击授权:errCode is " + oAuthErrCode + " authCode is " + s1);
                                // Any code other than OK shows the expired overlay with the
                                // refresh button; an OK result leaves the view as it is. The
                                // caller's listener is notified in both cases.
                                if (oAuthErrCode != OAuthErrCode.WechatAuth_Err_OK) {
                                    setElfImage(ELF_IMAGE_2);
                                    coverView.setVisibility(View.VISIBLE);
                                    refreshButton.setVisibility(View.VISIBLE);
                                    tipsText.setText("二维码已过期，点击刷新");
                                    EventTracker3.track(7, "reason", "微信SDK errorCode:" + oAuthErrCode);
                                }

                                if (authListener != null) {
                                    authListener.onAuthFinish(oAuthErrCode, s1);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either HTTP step, or an empty field, leads to the same
                        // refresh state; the progress bar is also hidden because no QR code
                        // arrived.
                        super.onError(e);
                        setElfImage(ELF_IMAGE_2);
                        progressBar.setVisibility(View.GONE);
                        coverView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        tipsText.setText("二维码已过期，点击刷新");
                    }
                });
    }

    /**
     * Requests the type=2 ticket; declared to throw Exception so it fits flatMap's function.
     */
    private ObservableSource<String> requestTicket(String accessToken) throws Exception {
        String ticketPath = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?type=2&access_token=" + accessToken;
        //请求到ticket
        return requestJsonField(ticketPath, "ticket");
    }

    /**
     * Each subscription sends a new request; the source emits one value or one error and never
     * completes.
     */
    private Observable<String> requestJsonField(String path, String fieldName) {
        return Observable.create(emitter -> {
            fetchJsonField(path, fieldName, emitter);
        });
    }

    /**
     * Builds a new client for each call and enqueues the request, so the callbacks run on an
     * OkHttp thread and report through the emitter.
     */
    private void fetchJsonField(String path, String fieldName, ObservableEmitter<String> emitter) throws Exception {
        Request request = new Request.Builder() //
                .url(path) //
                .build();

        // the stand-in's host mapping (ServiceHosts) holds for WeChat's host too
        new OkHttpClient.Builder().addInterceptor(com.fendadex.obberen.pad.net.listener.HttpClientFactory::toStandIn).build().newCall(request) //
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures go straight to onError.
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            //响应的字符串
                            JSONObject obj = new JSONObject(response.body().string());
                            // optString returns "" for a missing field, so a missing field and an
                            // empty one both become an IOException whose message is the whole
                            // JSON, such as an error object from the API.
                            String value = obj.optString(fieldName);
                            if (StringUtils.isEmpty(value)) {
                                emitter.onError(new IOException(obj.toString()));
                                return;
                            }

                            emitter.onNext(value);
                        } catch (JSONException e) {
                            // A body that is not JSON is reported as an error.
                            e.printStackTrace();
                            emitter.onError(e);
                        } catch (Exception ex) {
                            // Any other failure, such as reading the body, is also reported as an
                            // error.
                            emitter.onError(ex);
                        }
                    }
                });
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        // Re-enables cancelling that the constructor turned off.
        setCancelable(true);
    }

    @Override
    protected void afterInit() {
        //设置持久化的提示信息
        if (tipsText != null && !StringUtils.isEmpty(tipText)) {
            // Applies a tip stored by setTipText before the views existed.
            tipsText.setText(tipText);
        }
    }

    @Override
    protected View createContent(Context context) {
        // Uses the pad or phone layout and binds the views the callbacks update.
        View contentView = LayoutInflater.from(context).inflate(DeviceUtils2.isPad() ? R.layout.dialog_content_wechat_login : R.layout.dialog_content_wechat_login_phone, null);
        qrImage = contentView.findViewById(R.id.iv_qrCode);
        tipsText = contentView.findViewById(R.id.tv_tips);
        progressBar = contentView.findViewById(R.id.progress);
        coverView = contentView.findViewById(R.id.v_cover);
        refreshButton = contentView.findViewById(R.id.iv_refresh);

        // A long press on the QR code is a debug entry point; the refresh icon restarts the
        // request.
        qrImage.setOnLongClickListener(this);
        refreshButton.setOnClickListener(this);

        return contentView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Opens the environment dialog only in debug builds; returning false leaves the long click
        // unconsumed.
        if (KLConfigs.isDebug()) {
            EnvironmentDialog dialog = new EnvironmentDialog(getContext(), mManager);
            dialog.show();
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The QR request starts as soon as the dialog is attached.
        requestQrCode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null until a request has reached onNext and created a session.
        if (wechatAuth != null) {
            wechatAuth.detach();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Resets the view to loading, undoing what onError or onAuthFinish showed, before
        // requesting a new code.
        setElfImage(ELF_IMAGE_1);
        coverView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        tipsText.setText("微信扫码登录星光学堂学生端");
        tipsText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        qrImage.setVisibility(View.GONE);

        requestQrCode();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stores the tip for afterInit and applies it at once if the views already exist.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
        if (tipsText != null) {
            tipsText.setText(tipText);
        }
    }
}
