/*
 * A frame layout that offers three customer-service entries: an in-app chat window that toggles, a
 * phone popup that dials the configured number, and a WeChat popup whose QR code comes from a
 * server request. Every click first needs the view's context to be an Activity, and the popups
 * also cast it to FragmentActivity. While the chat window is showing, the phone and WeChat entries
 * only close it. The number and the anchor edge come from setters that should be called before the
 * user clicks.
 */
package com.fendadex.obberen.pad.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Consumer;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.bean.GetUserIsSubscribe;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ServiceView extends FrameLayout implements View.OnClickListener {

    /**
     * Created on the first chat click and kept, so later clicks toggle the same window and the
     * other entries can close it.
     */
    private ChatWindow chatWindow;
    /**
     * Assigned only after a successful subscription response, so until then each WeChat click
     * sends a new request.
     */
    private BaseDialog wechatDialog;
    /**
     * Shown in the phone popup and used in the tel: URI. If setNumber was never called, string
     * concatenation shows "null".
     */
    private String number;

    // Chooses whether the popups are anchored to the top or the bottom of the clicked view
    private boolean mShowTag;

    public ServiceView(Context context) {
        this(context, null);
    }

    public ServiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and registers this view as the click listener of all
     * three entries, which onClick tells apart by id.
     */
    public ServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_service, this);
        findViewById(R.id.tv_service_artificial).setOnClickListener(this);
        findViewById(R.id.tv_service_phone).setOnClickListener(this);
        findViewById(R.id.tv_service_wechat).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        // Without an Activity no window or dialog can be built, so the click is only reported with
        // a toast and tracked.
        if (!(getContext() instanceof Activity)) {
            ToastHelper.showError("参数不正确");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_service_artificial) {
            // Tapping outside hides the keyboard and closes the chat window
            ((ViewGroup) getParent().getParent()).setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (chatWindow != null) {
                        if (chatWindow.getWebView() != null)
                            KeyboardUtils.hideSoftInput(chatWindow.getWebView());
                        if (chatWindow.isWindowShowing())
                            chatWindow.cancel();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (chatWindow == null) {
                chatWindow = new ChatWindow((Activity) getContext(), 7);
            }
            if (chatWindow.isWindowShowing()) {
                chatWindow.cancel();
            } else {
                chatWindow.show();
            }
        } else if (id == R.id.tv_service_phone) {
            // An early return skips the tracking call at the end, so the click is tracked here.
            if (chatWindow != null && chatWindow.isWindowShowing()) {
                chatWindow.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            View phoneView = View.inflate(getContext(), R.layout.popup_service_phone, null);
            TextView number_tv = phoneView.findViewById(R.id.tv_number);
            // Measuring with zero (UNSPECIFIED) specs gives the popup a measured width before it
            // is shown, which the X offset below needs.
            phoneView.measure(0, 0);
            number_tv.setText("客服：" + this.number);
            // The X offset puts the popup to the left of the entry. For example, rect.left 500,
            // popup width 300 and entry width 90 give 500 - 300 - 30 = 170. The Y offset uses the
            // entry's top or bottom edge, depending on mShowTag.
            new BaseDialogFragment.Builder<>((FragmentActivity) getContext())
                    .setContentView(phoneView)
                    .setOnClickListener(R.id.fl_service_root, new BaseDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            try {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // places no call. If no app can handle it, the exception becomes a
                                // toast.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                ToastHelper.showError("设备不支持电话服务");
                            }
                        }
                    })
                    .setCancelable(false)
                    .setGravity(Gravity.START | Gravity.TOP)
                    .setXOffset(rect.left - phoneView.getMeasuredWidth() - v.getWidth() / 3)
                    .setYOffset(mShowTag ? rect.top : rect.bottom)
                    .buildAndShow();
        } else if (id == R.id.tv_service_wechat) {
            if ((chatWindow != null && chatWindow.isWindowShowing())) {
                chatWindow.cancel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            View wechatView = View.inflate(getContext(), R.layout.popup_service_wechat, null);
            wechatView.measure(0, 0);
            // A reused dialog shows at the offsets and content it was built with.
            if (wechatDialog != null) {
                wechatDialog.show();
            } else {
                ApiService.getInstance().getBaseApi().getUserIsSubscribe()
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(new Consumer<HttpResponse<GetUserIsSubscribe>>() {
                            @Override
                            public void accept(final HttpResponse<GetUserIsSubscribe> getUserIsSubscribeHttpResponse) throws Exception {
                                // observeOn moves this callback to the main thread, where the
                                // dialog can be built and shown.
                                wechatDialog = new BaseDialogFragment.Builder<>((FragmentActivity) getContext())
                                        .setContentView(wechatView)
                                        .setCancelable(false)
                                        .setGravity(Gravity.START | Gravity.TOP)
                                        .setXOffset(rect.left - wechatView.getMeasuredWidth() - v.getWidth() / 3)
                                        .addOnShowListener(new BaseDialog.OnShowListener() {
                                            @Override
                                            public void onShow(BaseDialog dialog) {
                                                // Every show loads the QR image from the captured
                                                // response, so reopening sends no new request.
                                                Glide.with(getContext()).load(getUserIsSubscribeHttpResponse.getData().getQrcodeUrl()).into((ImageView) dialog.findViewById(R.id.iv_service_qrcode));
                                            }
                                        })
                                        .setYOffset(mShowTag ? rect.top : rect.bottom)
                                        .buildAndShow();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure wechatDialog stays null, so the next WeChat click
                                // sends the request again.
                                ToastHelper.showError("网络请求失败");
                            }
                        });
            }
        }
        // Tracking for every path that did not return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * true anchors the popups at the entry's top edge, false at its bottom edge.
     */
    public void setShowTag(boolean mShowTag) {
        this.mShowTag = mShowTag;
    }
}
