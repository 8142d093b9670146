package com.hm.kids.egret;

import com.hm.kids.BuildConfig;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class HmEgretConfig {
    public static void initConfig(EgretNativeAndroid config) {
        if (config == null) {
            return;
        }
        // b.b follows b.a: -1 when the log build flag is on, 0 otherwise.
        config.b.a  = BuildConfig.HM_LOG_ENABLE;
        if (config.b.a) {
            config.b.b = -1;
        } else {
            config.b.b = 0;
        }

        config.b.c = false;
        config.b.e = false;

        config.b.f = 0;
        config.b.j = false;
        config.b.k = false;
        config.b.i = true;
    }
}
