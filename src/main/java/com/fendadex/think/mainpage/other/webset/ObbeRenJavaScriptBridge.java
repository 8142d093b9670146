/*
 * Registers sixteen JavaScript bridge handlers on one BridgeWebView as soon as an instance is
 * constructed. Each handler is keyed by its class's simple name, so page scripts call a handler by
 * that exact name. Every handler receives the same Context and web view.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;

public class ObbeRenJavaScriptBridge {

    public ObbeRenJavaScriptBridge(Context context, BridgeWebView jsb) {

        // Keys come from getSimpleName(), so renaming a handler class changes the name page
        // scripts must call.
        jsb.registerHandler(AppWechatPay.class.getSimpleName(), new AppWechatPay(context, jsb));

        jsb.registerHandler(OpenPage.class.getSimpleName(), new OpenPage(context, jsb));

        jsb.registerHandler(SaveLocalPicture.class.getSimpleName(), new SaveLocalPicture(context, jsb));

        jsb.registerHandler(Share.class.getSimpleName(), new Share(context, jsb));

        jsb.registerHandler(SaveImg.class.getSimpleName(), new SaveImg(context, jsb));

        jsb.registerHandler(BackToAppLogin.class.getSimpleName(), new BackToAppLogin(context, jsb));

        jsb.registerHandler(ChoosePicture.class.getSimpleName(), new ChoosePicture(context, jsb));

        jsb.registerHandler(FinishWebview.class.getSimpleName(), new FinishWebview(context, jsb));

        // Registered as "getDeviceTopHeight", lowercase first letter included, because the key is
        // the class name exactly as written.
        jsb.registerHandler(getDeviceTopHeight.class.getSimpleName(), new getDeviceTopHeight(context, jsb));

        jsb.registerHandler(GetH5SaveDataFromApp.class.getSimpleName(), new GetH5SaveDataFromApp(context, jsb));

        jsb.registerHandler(GetSystemEnvInfo.class.getSimpleName(), new GetSystemEnvInfo(context, jsb));

        jsb.registerHandler(OpenWebLink.class.getSimpleName(), new OpenWebLink(context, jsb));

        jsb.registerHandler(SaveH5dataToApp.class.getSimpleName(), new SaveH5dataToApp(context, jsb));

        jsb.registerHandler(SetScreenShot.class.getSimpleName(), new SetScreenShot(context, jsb));

        jsb.registerHandler(StartMiniProgram.class.getSimpleName(), new StartMiniProgram(context, jsb));

        jsb.registerHandler(VideoFullScreen.class.getSimpleName(), new VideoFullScreen(context, jsb));
    }
}
