package com.fendadex.obberen.pad.arouter;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Hands out the shared services through ARouter. ARouter builds each provider once, calls its
 * init(Context) and keeps the instance, so every call returns the same object.
 */
public final class RouterServices {

    private RouterServices() {
    }

    public static RouterService.ILogin getLoginService() {
        return (RouterService.ILogin) ARouter.getInstance().build("/mainpage/loginimpl").navigation();
    }

    public static RouterService.IApp getAppService() {
        return (RouterService.IApp) ARouter.getInstance().build("/app/mainImpl").navigation();
    }

    /** Looked up by its interface; null while no module registers it. */
    public static RouterService.Mmears getMmearsService() {
        return ARouter.getInstance().navigation(RouterService.Mmears.class);
    }
}
