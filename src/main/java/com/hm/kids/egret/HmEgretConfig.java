/*
 * Sets fixed options on the Egret runtime config before use: FPS display follows the log build
 * flag, native rendering stays on, the cache is kept, loading timeout is 0, immersive mode and
 * cutout are off, and GL batching is on. A null argument is ignored.
 */
package com.hm.kids.egret;

import com.hm.kids.BuildConfig;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class HmEgretConfig {
    public static void initConfig(EgretNativeAndroid config) {
        if (config == null) {
            return;
        }
        // fpsLogTime follows showFPS: -1 when the log build flag is on, 0 otherwise.
        config.config.showFPS  = BuildConfig.HM_LOG_ENABLE;
        if (config.config.showFPS) {
            config.config.fpsLogTime = -1;
        } else {
            config.config.fpsLogTime = 0;
        }

        config.config.disableNativeRender = false;
        config.config.clearCache = false;

        config.config.loadingTimeout = 0;
        config.config.immersiveMode = false;
        config.config.useCutout = false;
        config.config.enableGLBatch = true;
    }
}
