/*
 * Hosts a web page with a JavaScript bridge and handles messages coming back from its view model.
 * The link and portrait flag come from intent extras. initView finds the wrapper, its inner bridge
 * view and the progress bar. initData then connects the view model's LiveData to handleLiveData,
 * wires the back button, adds a share interface and loads the link. A payment flag on the wrapper
 * changes what back does: the flag is cleared, a close-payment message is sent, and the activity
 * leaves. WeChatShare's static success flag is shared by the share popup, its dismiss listener and
 * onResume.
 */
package com.fendadex.think.mainpage.other;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.webset.CustomWebView;
import com.fendadex.think.mainpage.other.webset.ShareInterface;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.popwin.SharePopupWindow;
import com.fendadex.obberen.pad.view_model.WebActivityViewModel;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/mainpage/web")
public class WebActivity extends BasePageActivity {

    /**
     * The link goes under the key "url", which initData reads. This differs from the link key that
     * ActWebActivity uses.
     */
    public static Intent createIntent(String link, boolean portrait) {
        Intent intent = new Intent(Utils.getApp(), WebActivity.class);
        intent.putExtra("url", link);
        intent.putExtra("params_full_portrait", portrait);
        return intent;
    }

    private BridgeWebView bridgeWebView;
    private ContentLoadingProgressBar progressBar;
    private CustomWebView customWebView;
    private WebActivityViewModel viewModel;
    private SharePopupWindow shareDialog;

    /**
     * Key 0 carries a Boolean value for the progress bar. Key 1 carries a String value for a
     * toast. Key 2 carries a share bean in its data field. A null key or any other key is ignored.
     */
    private void handleLiveData(LiveDataKey dataKey) {
        if (dataKey == null) return;
        switch (dataKey.getKey()) {
            case 0:
                final Boolean visible = (Boolean) dataKey.getValue();
                // Goes through the UI-thread helper. The public async method can also be called
                // from off the main thread.
                setProgressVisibleAsync(visible);
                break;
            case 1:
                final String message = (String) dataKey.getValue();
                showToast(message);
                break;
            case 2:
                // Unlike the other cases, this one reads getData, not getValue.
                final WeChatShareBean weChatShareBean = (WeChatShareBean) dataKey.getData();
                shareToWeChat(weChatShareBean);
                break;
            default:
                break;
        }

    }

    public void setProgressVisibleAsync(boolean visible) {
        ThreadUtils.runOnUiThread(() -> setProgressVisible(visible));
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getStubLayoutId() {
        return BasePageActivity.BackgroundLayouts.leafBackgroundLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mainpage_activity_web;
    }

    public void shareToWeChat(final WeChatShareBean bean) {
        // With WeChat missing, the user only gets a short toast and no popup is created.
        if (!WeChatShare.isWeChatInstalled(this)) {
            ToastUtils.showShort(R.string.share_no_we_chat);
            return;
        }

        // No popup is shown for an activity that is already finishing.
        if (this.isFinishing()) {
            return;
        }
        shareDialog = new SharePopupWindow(this);
        shareDialog.setCallback(new SharePopupWindow.SharePopupCallback() {
            @Override
            public void onWeChatShare() {
                // The chat option sets the timeline flag to false. The success flag is raised as
                // the share is handed off, before WeChat reports anything.
                bean.setTimeLineCb(false);
                WeChatShare.setShareSuccess(true);
                WeChatShare.shareToWeChat(WebActivity.this, bean);
            }

            @Override
            public void onFriendCircleShare() {
                // The friend-circle option differs from the chat option only in setting the
                // timeline flag to true.
                bean.setTimeLineCb(true);
                WeChatShare.setShareSuccess(true);
                WeChatShare.shareToWeChat(WebActivity.this, bean);
            }
        });
        shareDialog.setOnDismissListener(() -> {
            // Closing the popup clears the static success flag, so the next share starts from
            // false.
            if (WeChatShare.getShareSuccess()) {
                LogUtils.d("分享成功了");
                WeChatShare.setShareSuccess(false);
            }
        });
        shareDialog.showWithAnimation();
    }


    public void showToast(final String message) {
        ToastHelper.showInfo(message);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept local here because this activity's layout does not depend on the flag, only the
        // orientation request does.
        boolean fullPortrait = getIntent().getBooleanExtra("params_full_portrait", false);
        if (fullPortrait && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientationParam(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate, because ContentHeightFixer reads the content frame's
        // first child straight away.
        ContentHeightFixer.attach(this);
    }

    @Override
    protected void initData() {
        viewModel = new BaseViewModelProvider(this).get(WebActivityViewModel.class);
        final LiveData<LiveDataKey> resultObserver = viewModel.getResultLiveData();
        // The observer is tied to this activity's lifecycle, so messages arrive only while it is
        // active.
        resultObserver.observe(this, (dataKey) -> handleLiveData(dataKey));

        //返回按钮
        final View backButton = getBackButton();
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // While the page is in payment, back skips the page history. It clears the
                    // flag, tells the app service the payment page closed, and finishes.
                    if (customWebView.isGotoPay()) {
                        customWebView.setGotoPay(false);
                        RouterServices.getAppService().sendH5Message(H5Message.create("resp_closepayment_page").getJson());
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (bridgeWebView.canGoBack()) {
                        bridgeWebView.goBack();
                    } else {
                        finish();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // A long press finishes at once. It skips the page history and sends no payment
            // message.
            backButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    finish();
                    return true;
                }
            });
        }

        //js交互 分享
        bridgeWebView.addJavascriptInterface(new ShareInterface(this), "shareAndroid");

        //加载url
        String url = getIntent().getStringExtra("url");

        // The link is loaded through the wrapper, not the inner bridge view.
        customWebView.loadUrl(url);
    }


    @Override
    protected void initView() {
        customWebView = findViewById(R.id.wb_web);
        // Both fields must be set here, before initData and the lifecycle methods use them.
        bridgeWebView = customWebView.getWebView();
        progressBar = findViewById(R.id.pb_load);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from WeChat with the success flag set, the popup is closed. Its dismiss
        // listener then clears the flag.
        if (WeChatShare.getShareSuccess() && shareDialog != null && !this.isFinishing()) {
            shareDialog.dismissWithAnimation();
        }
        // Resume and pause are passed on to the inner view so the page follows the activity's
        // lifecycle.
        bridgeWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridgeWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wrapper is destroyed after the base class's own teardown.
        customWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the back button, the key does not call finish itself. After clearing the flag
            // and sending the message, it hands the key to the default handling.
            if (customWebView.isGotoPay()) {
                customWebView.setGotoPay(false);
                RouterServices.getAppService().sendH5Message(H5Message.create("resp_closepayment_page").getJson());
                return super.onKeyDown(keyCode, event);
            }
            if (bridgeWebView.canGoBack()) {
                bridgeWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Messages that arrive before initData has created the view model are dropped.
     */
    public void dispatchMessage(String obbeRenOrder) {
        if (viewModel != null) {
            viewModel.saveImage(obbeRenOrder);
        }
    }
}
