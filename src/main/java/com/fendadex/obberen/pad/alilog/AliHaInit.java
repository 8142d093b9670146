/*
 * Configures and starts the AliHa monitoring SDK for the application. Its config gets the app
 * version, the channel id, and the app key, secret and RSA public key from AppConfigHolder. The
 * APM plugin is registered and debug output is turned off before start receives the completed
 * config, and no user nick is set.
 */
package com.fendadex.obberen.pad.alilog;

import android.app.Application;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.sensorsdata.analytics.android.sdk.util.AppInfoUtils;

public class AliHaInit {

    public static void init(Application application){

        AliHaConfig config = new AliHaConfig();
        config.appVersion = AppInfoUtils.getAppVersionName(application);
        config.channel = ChannelHelper.getChannelId(application);

        config.userNick = null;
        config.application = application;
        config.context = application.getApplicationContext();
        config.isAliyunos = false;

        config.appKey = AppConfigHolder.getConfig().getAppKey();
        config.appSecret = AppConfigHolder.getConfig().getAppSecret();
        config.rsaPublicKey = AppConfigHolder.getConfig().getRsaPublicKey();

        AliHaAdapter.getInstance().addPlugin(Plugin.apm);
        AliHaAdapter.getInstance().openDebug(false);
        AliHaAdapter.getInstance().start(config);

    }
}
