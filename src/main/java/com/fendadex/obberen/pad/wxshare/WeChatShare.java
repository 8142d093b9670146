/*
 * Static helpers that build WeChat OpenSDK requests to launch a mini program, pay or share; each
 * creates its own IWXAPI and calls sendReq. Results arrive later and asynchronously:
 * WXEntryActivity writes the login code and the share outcome into the static fields here.
 * isWeChatInstalled registers the configured app id before checking for the app, and the payment
 * and mini-program paths call it before sending anything.
 */
package com.fendadex.obberen.pad.wxshare;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.bean.ShareMiniProgramBean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
    /**
     * 微信登录code
     */
    private static String authCode;
    /**
     * 记录分享是否成功
     */
    private static boolean shareSuccess;

    /**
     * 设置微信登录成功后获取的code
     */
    public static void setAuthCode(String authCode) {
        // Called from WXEntryActivity when an auth response has ERR_OK, with the code taken from
        // SendAuth.Resp.
        WeChatShare.authCode = authCode;
    }

    /**
     * 是否分享成功
     */
    public static boolean getShareSuccess() {
        // Starts false. WXEntryActivity sets it true on a successful share and false on any cancel
        // or denial, while other error codes leave the last value in place.
        return shareSuccess;
    }

    /**
     * 设置微信分享结果
     */
    public static void setShareSuccess(boolean shareSuccess) {
        WeChatShare.shareSuccess = shareSuccess;
    }

    /**
     * 跳转第三方小程序
     *
     * @param shareMiniProgramBean intro 原始id、path 拉起的小程序页面、miniProgramType 小程序版本类型，其中0 表示"正式"版本；1 表示"测试"版本；2 表示"预览"版本
     */
    public static void launchMiniProgram(Context context, ShareMiniProgramBean shareMiniProgramBean) {
        // Returns silently, with no toast, when WeChat is not installed, unlike payWithWeChat.
        if (!isWeChatInstalled(context)) {
            return;
        }
        if (context == null || shareMiniProgramBean == null) {
            ToastUtils.show("获取参数失败,请重试");
            return;
        }
        String username = shareMiniProgramBean.getUsername();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show("获取小程序原始id失败，请重试");
            return;
        }
        int miniprogramType = shareMiniProgramBean.getMiniprogramType();
        // Only 0, 1 and 2 pass, the release, test and preview types listed in the Javadoc; a value
        // such as 3 shows a toast and sends nothing.
        if (miniprogramType != 0 && miniprogramType != 1 && miniprogramType != 2) {
            ToastUtils.show("获取渠道版本失败，请重试");
            return;
        }
        // The username and type are read from the bean again after validation, and path is passed
        // through unchecked.
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfigHolder.getConfig().getWeChatAppId());
        String path = shareMiniProgramBean.getPath();
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = shareMiniProgramBean.getUsername();
        req.path = path;
        req.miniprogramType = shareMiniProgramBean.getMiniprogramType();
        api.sendReq(req);
    }

    /**
     * 跳转支付
     */
    public static void payWithWeChat(Context context, WeChatBean weChatBean) {
        // Each payment parameter is copied from the bean as is, including sign; nothing is
        // computed or checked here.
        if (isWeChatInstalled(context)) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            PayReq req = new PayReq();
            req.appId = weChatBean.getAppid();//appid
            req.partnerId = weChatBean.getPartnerid();//商户号
            req.prepayId = weChatBean.getPrepayid();//预付款ID
            req.packageValue = weChatBean.getPackages();//扩展字段
            req.nonceStr = weChatBean.getNoncestr();//随机字符串
            req.timeStamp = weChatBean.getTimestamp();//时间戳
            req.sign = weChatBean.getSign();//签名
            api.sendReq(req);
        } else {
            ToastUtils.show(R.string.global_no_we_chat);
        }
    }

    /**
     * 微信可用
     */
    public static boolean isWeChatInstalled(Context context) {
        // Registering the configured app id here means any caller that checks for the app first
        // also has the app registered before it sends a request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(AppConfigHolder.getConfig().getWeChatAppId());
        return api.isWXAppInstalled();
    }

    /**
     * 微信分享
     */
    public static void shareToWeChat(Context context, WeChatShareBean shareBean) {
        // The share result is reported later through WXEntryActivity, which sets shareSuccess.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfigHolder.getConfig().getWeChatAppId(), true);
        // Image shares decode the file at getImgPath into a bitmap; all other shares send a web
        // page link.
        if (shareBean.getIsImgShare()) {
            WXImageObject wxImageObject = new WXImageObject(BitmapFactory.decodeFile(shareBean.getImgPath()));
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = wxImageObject;
            mediaMessage.setThumbImage(shareBean.getThumbData());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "img" followed by the current millisecond clock value.
            req.transaction = appendTimestamp("img");
            req.message = mediaMessage;
            // isTimeLineCb chooses between Moments (the timeline) and a chat session.
            req.scene = shareBean.isTimeLineCb() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = shareBean.getMainUrl();
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            // Timeline shares use the description as the title, so the same text fills both
            // fields; chat shares use the real title.
            wxMediaMessage.title = shareBean.isTimeLineCb() ? shareBean.getDecribe() : shareBean.getTitle();
            wxMediaMessage.description = shareBean.getDecribe();
            // A bitmap thumbnail takes precedence over raw bytes; with neither, the message has no
            // thumbnail.
            if (shareBean.getThumbData() != null) {
                wxMediaMessage.setThumbImage(shareBean.getThumbData());
            } else if (shareBean.getThumbByteData() != null) {
                wxMediaMessage.thumbData = shareBean.getThumbByteData();
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //WXSceneSession表示分享给好友。WXSceneTimeline表示分享到朋友圈
            req.scene = shareBean.isTimeLineCb() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            req.message = wxMediaMessage;
            // Link shares use the plain millisecond time as the transaction id, without the "img"
            // prefix.
            req.transaction = String.valueOf(System.currentTimeMillis());
            api.sendReq(req);
        }
    }

    /**
     * Returns s followed by the current millisecond time, or only the time when s is null.
     */
    private static String appendTimestamp(String s) {
        if (s == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        s += System.currentTimeMillis();
        return s;
    }

}
