/*
 * Reads and switches the stored environment type. Switching saves a new EnvironmentBean, then
 * resets the API service, disables CdnManager and logs the user out, in that order, so the API
 * service is reset only after the new value is stored.
 */
package com.fendadex.obberen.pad.helper;

import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cdn.host.CdnManager;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.EnvironmentBean;
import com.fendadex.obberen.pad.bean.EnvironmentBeanDoKV;

public class EnvironmentHelper {

    /**
     * 读取当前的环境
     */
    public static int getEnvironment2() {
        return EnvironmentBeanDoKV.newInstance().getEnvironment();
    }

    /**
     * 设置当前的环境
     */
    public static void setEnvironment(int type) {
        EnvironmentBean environmentBean = new EnvironmentBean(type);
        EnvironmentBeanDoKV.newInstance().setEnvironmentBean(environmentBean);
        ApiService.getInstance().resetApi();

        CdnManager.disable();

        RouterServices.getLoginService().logout();
    }

}
