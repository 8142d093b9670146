package com.fendadex.obberen.pad.cdn.host;

import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.AppConfigBean;

/**
 * CDN 管理: with cdn_enable on in app_config, each service host gets its CDN hosts from the
 * module config as a HostStorage holder, which the retry chain (DomainSwitchHandler,
 * CdnRetryHandler) uses. disable() drops them (environment switch).
 */
public class CdnManager {

    public static void init(AppConfigBean appConfig) {
        disable();
        AppConfigBean.ModuleConfigBean module = appConfig == null ? null : appConfig.getModule_config();
        if (module == null || module.getCdn_enable() == null || module.getCdn_enable().getValue() != 1) {
            return;
        }
        add(1, module.getCdn_edu());
        add(12, module.getCdn_aicGw());
        add(7, module.getCdn_game());
        add(13, module.getCdn_gameOSS_test());
        add(4, module.getCdn_pbOSS());
        add(8, module.getCdn_photo());
        add(6, module.getCdn_playbackRes());
    }

    public static void disable() {
        HostStorage.getInstance().clear();
    }

    private static void add(int serviceType, AppConfigBean.ListValueConfig cdnHosts) {
        String host = ServiceHosts.getServiceUrl(serviceType);
        if (cdnHosts != null && cdnHosts.getValue() != null && !cdnHosts.getValue().isEmpty() && !host.isEmpty()) {
            HostStorage.getInstance().addHolder(new HostStorage.HostHolder(host, cdnHosts.getValue()));
        }
    }
}
