/*
 * Opens a share popup that sends a WeChatShareBean to WeChat chat or timeline. It tells the web
 * side through the callback once the popup closes after a share was chosen.
 */
package com.fendadex.think.mainpage.util;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.ui.popwin.SharePopupWindow;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;

public class WeChatShareUtil {

    public static void shareToWeChat(AppCompatActivity activity, String imgContent, WeChatShareBean wxShareBean, CallBackFunction callBackFunction) {
        // Without WeChat installed only a toast is shown; the popup never opens and the callback
        // is never called.
        if (!WeChatShare.isWeChatInstalled(activity)) {
            ToastUtils.showShort(R.string.share_no_we_chat);
            return;
        }
        // A finishing activity gets no popup.
        if (activity.isFinishing()) {
            return;
        }

        boolean noEmpty = !TextUtils.isEmpty(imgContent);
        SharePopupWindow popupWindow = new SharePopupWindow(activity);

        popupWindow.setCallback(new SharePopupWindow.SharePopupCallback() {
            @Override
            public void onWeChatShare() {
                // The timeline flag chooses the target: false for a chat and true for the timeline
                // in onFriendCircleShare.
                wxShareBean.setTimeLineCb(false);
                // Sets the shared success flag before sharing; the dismiss listener reads and
                // clears it.
                WeChatShare.setShareSuccess(true);
                WeChatShare.shareToWeChat(activity, wxShareBean);
                popupWindow.dismissWithAnimation();
            }

            @Override
            public void onFriendCircleShare() {
                wxShareBean.setTimeLineCb(true);
                WeChatShare.setShareSuccess(true);
                WeChatShare.shareToWeChat(activity, wxShareBean);
                popupWindow.dismissWithAnimation();
            }
        });
        // The callback fires only while the static flag is true, and it is reset so a later
        // dismiss does not fire it again. Closing without choosing an option leaves the flag
        // unchanged.
        popupWindow.setOnDismissListener(() -> {
            if (WeChatShare.getShareSuccess()) {
                LogUtils.d("分享成功了");
                WeChatShare.setShareSuccess(false);
                //分享给web
                if (callBackFunction != null) {
                    callBackFunction.onCallBack("");
                }
            }
        });
        popupWindow.showWithAnimation();
    }

}
