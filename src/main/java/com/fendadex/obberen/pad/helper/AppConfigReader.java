/*
 * Reads values from the app configuration held by GlobalState and turns a missing configuration,
 * section or entry into a fixed fallback instead of a null dereference. The ObbeRen and domain
 * getters return null when the config or its url section is absent. The module-switch getters go
 * through getModuleConfig, which substitutes an empty ModuleConfigBean, so each getter only
 * null-checks its own entry. getConfigValue does the same through a NullableValue chain with a
 * caller-supplied default.
 */
package com.fendadex.obberen.pad.helper;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.util.Supplier;

import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper2.NullableValue;

public class AppConfigReader {

    public static AppConfigBean.ObbeRen getObbeRenConfig() {
        if (GlobalState.getAppConfig() != null)
            return GlobalState.getAppConfig().getObberen();
        return null;
    }

    /**
     * Each map step reads one level deeper: the config's module_config, then the entry picked by
     * func, then that entry's value. defaultV supplies the result when the chain yields nothing.
     */
    public static <T> T getConfigValue(Function<AppConfigBean.ModuleConfigBean, AppConfigBean.IValue<T>> func, @NonNull Supplier<T> defaultV) {
        return NullableValue.ofNullable(GlobalState.getAppConfig())
                .map(AppConfigBean::getModule_config)
                .map(func)
                .map(AppConfigBean.IValue::getValue)
                .orElseGet(defaultV);
    }

    public static String getEduDomain() {
        if (GlobalState.getAppConfig() != null && GlobalState.getAppConfig().getUrl_data() != null)
            return GlobalState.getAppConfig().getUrl_data().getEdu_domain();
        return null;
    }

    public static String getGameDomain() {
        if (GlobalState.getAppConfig() != null && GlobalState.getAppConfig().getUrl_data() != null)
            return GlobalState.getAppConfig().getUrl_data().getGame_domain();
        return null;
    }

    public static int getH5UpdateAlertSizeLimit() {
        // Yields -1 when the entry is null, for example when no config is loaded and
        // getModuleConfig hands back an empty bean.
        return getModuleConfig().getH5_update_alert_size_limit() == null ? -1 : getModuleConfig().getH5_update_alert_size_limit().getValue();
    }

    /**
     * 视频讲解|小老师辅导
     */
    public static boolean isVideoLittleTeacherGuidance() {
        // On only when the entry exists and its value is exactly 1; 0, 2 or any other value counts
        // as off.
        return getModuleConfig().getVideo_little_teacher_guidence() != null
                && getModuleConfig().getVideo_little_teacher_guidence().getValue() == 1;
    }

    public static boolean isLtTeachingVideo() {
        return getModuleConfig().getLt_teachingvideo() != null && getModuleConfig().getLt_teachingvideo().getValue() == 1;
    }

    /**
     * Never returns null. A fresh empty bean is built on every call without a loaded module
     * config, and getters that call this twice read the global state twice.
     */
    private static AppConfigBean.ModuleConfigBean getModuleConfig() {
        if (GlobalState.getAppConfig() != null && GlobalState.getAppConfig().getModule_config() != null)
            return GlobalState.getAppConfig().getModule_config();
        return new AppConfigBean.ModuleConfigBean();
    }

    /**
     * logs_oss_type 日志输出类型，未配置时为 1
     */
    public static int getLogsOssType() {
        return getModuleConfig().getLogs_oss_type() == null ? 1 : getModuleConfig().getLogs_oss_type().getValue();
    }

    public static int getParentElfHome() {
        // Falls back to 1 when absent, the same default as getLogsOssType.
        return getModuleConfig().getParent_elfhome() == null ? 1 : getModuleConfig().getParent_elfhome().getValue();
    }

    public static boolean isAliArmsLogEnabled() {
        return getModuleConfig().getAli_arms_log_switch() != null && getModuleConfig().getAli_arms_log_switch().getValue() == 1;
    }

}
