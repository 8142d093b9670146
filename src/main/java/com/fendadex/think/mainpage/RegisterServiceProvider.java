/*
 * Looks up the provider routed at "/mainpage/registerimpl" through ARouter and casts it to
 * RouterService.IRegister for the caller.
 */
package com.fendadex.think.mainpage;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fendadex.obberen.pad.arouter.RouterService;

public class RegisterServiceProvider {

    public static RouterService.IRegister getRegisterService(){
        return (RouterService.IRegister) ARouter.getInstance().build("/mainpage/registerimpl").navigation();
    }
}
