/*
 * Resolves host names for OkHttp through either the Tencent HTTP DNS resolver or Dns.SYSTEM. Two
 * static flags drive the choice, and both are filled from app config by the static initializer
 * when the class is first used. httpDnsEnabled comes from the close switch and whiteListed from
 * the uid list. init2 configures the Tencent resolver and re-runs the uid check on each login
 * event. Single hosts are opted in through addWhiteHost, which DelayMonitorInterceptor calls for
 * routes the connection pool has marked as failed.
 */
package com.fendadex.obberen.pad.api.dns;

import android.app.Application;

import androidx.annotation.NonNull;

import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.Singleton;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.tencent.msdk.dns.MSDKDnsResolver;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 原理：http dns，使用腾讯sdk进行域名解析
 */
public class TencentHttpDns implements Dns {

    /**
     * getInstance returns whatever this holder's get() yields, built by create(); how often
     * create() runs is decided by Singleton.
     */
    private static Singleton<TencentHttpDns> instance = new Singleton<TencentHttpDns>() {
        @Override
        protected TencentHttpDns create() {
            return new TencentHttpDns();
        }
    };

    /**
     * 记录是否是白名单用户
     */
    private static boolean whiteListed = false;

    /**
     * 记录httpDns的开关状态：默认是开启httpDns的
     */
    private static boolean httpDnsEnabled = true;

    public static TencentHttpDns getInstance() {
        return instance.get();
    }

    static {
        // Runs once, at class initialization, so both flags reflect the config as it stood on
        // first use of the class; only checkUidWhitelist is re-run later, on login events.
        checkUidWhitelist();
        loadHttpDnsSwitch();
    }

    /**
     * Sets whiteListed only when the current uid is found in the configured list, and never sets
     * it back to false, so one match lasts for the rest of the process. When no list is
     * configured, the empty ArrayList default matches nothing.
     */
    public static void checkUidWhitelist() {
        if (AppConfigReader.getConfigValue(
                AppConfigBean.ModuleConfigBean::getHttpDnsWhiteList,
                ArrayList::new
        ).contains(RouterServices.getLoginService().getUid())) {
            whiteListed = true;
        }
    }

    /**
     * For example, close = 1 sets httpDnsEnabled to false, so every lookup goes to Dns.SYSTEM;
     * close = 0 keeps HTTP DNS on.
     */
    public static void loadHttpDnsSwitch() {
        /**
         * 默认是开启的，
         * {@link AppConfigBean.ModuleConfigBean#getHttpdnsClose()}表示，非0 是关闭，为0或null是开启。
         */
        int close = AppConfigReader.getConfigValue(
                AppConfigBean.ModuleConfigBean::getHttpdnsClose,
                () -> 0
        );

        //这里，false表示关闭
        httpDnsEnabled = close == 0;
        LogFacade.info("TencentDNS", "httpdns 开启状态：" + httpDnsEnabled);
    }


    /**
     * 初始化腾讯 httpDns sdk，登录状态变化时重新检查白名单
     *
     * @param appId        dns平台的appId
     * @param dnsID        dns平台的dnsId
     * @param dnsKey       dns平台的dnsKey
     * @param encryptId    dns平台的配置参数
     * @param isEncrypt    dns平台的配置开关
     * @param timeOutMills dns平台的timeOutMills
     */
    public static void init2(Application application, String appId, String dnsID, String dnsKey, String encryptId, boolean isEncrypt, int timeOutMills) {
        // The login listener is registered under TencentHttpDns.class and calls checkUidWhitelist
        // for every LoginState event it receives.
        MSDKDnsResolver.getInstance().init(application, appId, dnsID, dnsKey, encryptId, isEncrypt, timeOutMills);
        RouterServices.getLoginService().requestLogin(
                TencentHttpDns.class,
                new EventBus.EventListener<RouterService.ILogin.LoginState>() {
                    @Override
                    public void onEvent(RouterService.ILogin.LoginState event) {
                        TencentHttpDns.checkUidWhitelist();
                    }
                }
        );
    }


    /**
     * The checks run in order: the off switch, then a proxy, then the uid whitelist, then the host
     * whitelist. A whitelisted user or host still falls back to Dns.SYSTEM when the switch is off
     * or a proxy is set.
     */
    @Override
    @NonNull
    public List<InetAddress> lookup(@NonNull String hostName) throws UnknownHostException {
        //1. 检测是否开启httpDns
        if (!httpDnsEnabled) {
            return Dns.SYSTEM.lookup(hostName);
        }

        //2. 使用代理的时候，所有网络请求走系统默认的dns解析
        String httpProxyHost = System.getProperty("http.proxyHost");
        String httpProxyPort = System.getProperty("http.proxyPort");
        // Both proxy properties must be present; a proxy host without a port does not force system
        // DNS.
        if (httpProxyHost != null && httpProxyPort != null) {
            return Dns.SYSTEM.lookup(hostName);
        }

        //3. 使用 httpDns进行解析
        if (whiteListed) {
            //说明是白名单用户，直接使用HttpDns
            return resolveViaHttpDns(hostName);
        }

        // The match is exact string equality on the name OkHttp passes in, and contains locks
        // through the synchronized set wrapper.
        if (HostWhitelist.hosts.contains(hostName)) {
            //白名单域名
            return resolveViaHttpDns(hostName);
        }

        //4. 非Http Dns的解析走系统默认dns解析
        return Dns.SYSTEM.lookup(hostName);
    }

    /**
     * Returns the resolver's raw string for the host, with no splitting, filtering or system DNS
     * fallback.
     */
    public static String resolveAddress(String hostName) {
        return MSDKDnsResolver.getInstance().getAddrByName(hostName);
    }

    private List<InetAddress> resolveViaHttpDns(String hostName) throws UnknownHostException {
        /**
         * 解析结果以 ; 分隔，结果为 0 的项跳过，全部无效时走默认的系统dns解析
         */
        String[] resultsList = MSDKDnsResolver.getInstance().getAddrByName(hostName).split(";");

        LogFacade.info("TencentDNS", String.format("httpDns解析 hostName:%s dnsResult:%s", hostName, Arrays.toString(resultsList)));


        // split drops trailing empty strings, so only a result made entirely of ';' characters
        // gives zero entries; an empty result gives one empty entry, which is skipped below.
        if (resultsList.length == 0) {
            return Dns.SYSTEM.lookup(hostName);
        }

        List<InetAddress> ipv4List = new ArrayList<>(resultsList.length);

        for (String ip : resultsList) {
            if ("0".equals(ip) || ip.isEmpty()) {
                continue;
            }
            try {
                // For an IP literal, getByName only parses the text; an entry that throws
                // UnknownHostException is dropped without a log line.
                InetAddress inetAddress = InetAddress.getByName(ip);
                ipv4List.add(inetAddress);
            } catch (UnknownHostException ignored) {
            }
        }

        //如果没有解析成功，再走系统默认dns解析
        if (ipv4List.isEmpty()) {
            return Dns.SYSTEM.lookup(hostName);
        }

        return ipv4List;
    }

    /**
     * 添加走 httpDns 解析的域名
     */
    public synchronized static void addWhiteHost(String host) {
        // The backing HashSet ignores duplicates, so adding a host that is already present changes
        // nothing.
        HostWhitelist.hosts.add(host);
    }

    /**
     * The set is created when this holder class is first touched.
     */
    private static class HostWhitelist {
        static Set<String> hosts = Collections.synchronizedSet(new HashSet<>());
    }

}
