/*
 * Decides whether CDN speed testing runs and turns test results into ordered host lists for
 * requests. fetchTestConfigs reads the app config, sets the static enabled flag from the test
 * switch and, when all needed values are present, builds a TestConfig that startSpeedTest or
 * startDeviceSpeedTest pass to SpeedTester. holderCache keeps per-key HostHolders built by
 * applyCdnInfos or loaded by getBestHolder, and ResetOnFinish clears it when a test finishes.
 * Public getters return empty or null while the flag is off, and the flag only changes inside
 * fetchTestConfigs.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.cdn.host.HostStorage;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper.EnvironmentHelper;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CDN测速结果处理
 */
public class SpeedTestManager {
    //测速开关
    private static boolean enabled = false;

    /**
     * key-hostName | value-HostStorage.HostHolder
     */
    private static Map<String, HostStorage.HostHolder> holderCache;

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Clears only the holder cache; the enabled flag and the results held by SpeedTester stay as
     * they are.
     */
    public static void reset() {
        clearCache();
    }

    /**
     * Reorders the hosts of each incoming CDN info bean by the current speed-test ranking and
     * caches the result under the bean's origin. The ranking comes from the test result for the
     * service URL chosen by environment. CDN names link the two sides: CDN_GAMEOSS entries map a
     * formatted tested host to a name, and each bean maps names to its own hosts. Nothing is
     * cached when infos, the test result, its results or the module config are missing.
     */
    private static void applyCdnInfos(List<PbCdnInfoBean> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        CdnTestResult result = SpeedTester.getResult2(ServiceHosts.getServiceUrl(
                EnvironmentHelper.getEnvironment2() == 0 ? 7 : 13));
        if (result == null) {
            return;
        }
        List<CdnTestResult.HostResult> rs = result.getResults();
        AppConfigBean.ModuleConfigBean moduleConfigBean = AppConfigBeanDoKV
                .newInstance().getModule_config();
        if (rs == null || rs.isEmpty() || moduleConfigBean == null) {
            return;
        }

        //请求头域名与CDN名称对应MAP
        Map<String, String> map = NullableValue.ofNullable(
                moduleConfigBean.getCDN_GAMEOSS())
                .map(AppConfigBean.ListValueConfig::getValue)
                .map(v -> {
                    // Each config string is a JSON object whose first key is the CDN name and
                    // whose value is the host, stored here as formatted host to name. A parse
                    // error ends the loop but keeps the entries already read.
                    Map<String, String> rt = new ArrayMap<>();
                    try {
                        for (String s : v) {
                            JSONObject object = new JSONObject(s);
                            String key = (String) object.names().get(0);
                            rt.put(HostFormatter.formatHost(object.getString(key)),
                                    key);
                        }
                    } catch (JSONException e) {
                        ApiException.from(e);
                    }
                    return rt;
                })
                .get();
        if (map == null) {
            return;
        }
        for (PbCdnInfoBean bean : infos) {
            JsonObject obj = bean.getValue();
            //key -> CDN NAME | Value -> Hosts String
            Map<String, String> values = new ArrayMap<>();
            // Only entries whose host is not StringUtils.isEmpty are kept, giving CDN name to host
            // for this bean.
            Set<String> keys = obj.keySet();
            for (String k : keys) {
                String host = JsonUtils.getString(obj, k);
                if (!StringUtils.isEmpty(host)) {
                    values.put(k, host);
                }
            }
            //Hosts in the order of the test results
            List<String> hosts = new LinkedList<>();
            for (CdnTestResult.HostResult hr : rs) {
                // Walks the results in stored order. Example: results [hostB, hostA], map hostA->x
                // and hostB->y, and bean values {x:h1, y:h2, z:h3} give [h2, h1] here, with h3
                // appended afterwards.
                String name = map.get(HostFormatter.formatHost(hr.getHost()));
                if (StringUtils.isEmpty(name)) {
                    continue;
                }
                String host = values.get(name);
                if (!StringUtils.isEmpty(host)) {
                    hosts.add(host);
                    // Removing the used name keeps a CDN from being added twice when two tested
                    // hosts map to the same name. It also leaves only the unranked names for the
                    // append step.
                    values.remove(name);
                }
            }
            //Append missing name hosts only after sort.
            if (values.size() > 0) {
                for (String k : values.keySet()) {
                    String host = values.get(k);
                    if (!StringUtils.isEmpty(host)) {
                        hosts.add(host);
                    }
                }
            }
            // The cache is created lazily here; until this runs, getBestHolder finds no cache and
            // returns null.
            if (holderCache == null) {
                holderCache = new ArrayMap<>();
            }
            holderCache.put(bean.getOrigin(), new HostStorage.HostHolder(
                    HostFormatter.normalize(bean.getOrigin()),
                    hosts));
        }
    }

    /**
     * 拉取远程测速配置项
     */
    private static void fetchTestConfigs(Consumer<TestConfig> callback) {

        //拉取全局配置
        NullableValue.ofNullable(GlobalState.getAppConfig())
                .map(AppConfigBean::getModule_config)
                .ifPresent(mcb -> {

                    //获取测速开关
                    NullableValue.ifAllPresent(
                            NullableValue.of(mcb).map(
                                    AppConfigBean.ModuleConfigBean::getTest_CDN)
                                    .map(AppConfigBean.IntValueConfig::getValue)
                                    .ifPresent(new Consumer<Integer>() {
                                        // Runs while the first argument is being evaluated, so
                                        // enabled is already updated when the combining callback
                                        // below executes. Switching off also calls
                                        // SpeedTester.clear().
                                        @Override
                                        public void accept(Integer value) {
                                            enabled = value == 1;
                                            if (isEnabled()) {
                                                LogFacade.info("测速管理", "开启测速");
                                            } else {
                                                LogFacade.info("测速管理", "未开启测速");
                                                SpeedTester.clear();
                                            }
                                        }
                                    }),

                            //测速包路径
                            NullableValue.of(mcb).map(
                                    AppConfigBean.ModuleConfigBean::getGame_oss_probe_speed)
                                    .map(AppConfigBean.ListValueConfig::getValue),

                            //用于测速的CDN信息
                            NullableValue.of(mcb)
                                    .map(EnvironmentHelper.getEnvironment2() == 0
                                            ? AppConfigBean.ModuleConfigBean::getCdn_game
                                            : AppConfigBean.ModuleConfigBean::getCdn_gameOSS_test),

                            (enable, hosts, cdnConfig) -> {
                                // The callback fires only when the switch is 1, both the
                                // probe-path list and the CDN list are non-empty, and the first
                                // probe path is non-empty. Otherwise nothing is passed on and no
                                // test starts.
                                if (enable == 1 && !hosts.isEmpty() && !cdnConfig.getValue().isEmpty()) {
                                    String path = hosts.get(0);
                                    if (!TextUtils.isEmpty(path)) {
                                        //CDN域名与名称对应MAP
                                        HashMap<String, String> cdnMap = buildCdnMap(mcb);
                                        // Forces a leading slash: "probe/a.bin" becomes
                                        // "/probe/a.bin", while "/probe/a.bin" is left as is.
                                        if (!path.startsWith("/")) {
                                            path = "/" + path;
                                        }
                                        // The CDN config's name, formatted as a host, becomes the
                                        // base host that shouldRetest and getCachedResult later
                                        // use to find earlier results.
                                        callback.accept(new TestConfig(
                                                HostFormatter.formatHost(
                                                        cdnConfig.getName()),
                                                cdnConfig.getValue(),
                                                cdnMap,
                                                path));
                                    }
                                }
                            });
                });
    }

    /**
     * Returns false only when a stored result exists for the base host and its CDN list holds the
     * same entries as the new one, order ignored. A changed list removes the old result first and
     * returns true; having no old result also returns true.
     */
    private static boolean shouldRetest(TestConfig tc) {
        CdnTestResult oldResult = getCachedResult(tc.getBaseHost());
        if (oldResult != null) {
            TestConfig oldCfg = oldResult.getConfig();
            if (!TestConfig.isSameList(tc.getCdns(), oldCfg.getCdns())) {
                LogFacade.info("测速管理", "测速配置变化,清除测速结果");
                SpeedTester.removeResult(tc.getBaseHost());
            } else {
                LogFacade.info("测速管理", "测速配置未变,无需重新测速");
                LogFacade.info("测速管理", oldResult.buildReport());
                return false;
            }
        }
        return true;
    }

    private static void clearCache() {
        if (null != holderCache) {
            holderCache.clear();
        }
    }

    /**
     * 获取服务器地址
     *
     * @param key 请求KEY
     */
    @Nullable
    public static HostStorage.HostHolder getBestHolder(String key) {
        // Looks in the cache first, then asks SpeedTester and caches any non-null answer. Returns
        // null when the switch is off or no cache has been created yet.
        if (!isSpeedTestOn()) {
            return null;
        }
        if (null != holderCache) {
            //Get from cache
            HostStorage.HostHolder holder = holderCache.get(key);
            if (holder == null) {
                holder = SpeedTester.getSpeedInfo(key);
                if (holder != null) {
                    holderCache.put(key, holder);
                }
            }
            if (holder != null) {
                LogUtil.logInfo("测速管理", "已获取测速优选CDN Holder:" + holder.toString());
                // Returns a copy made by a Gson serialize and deserialize round trip, so a caller
                // that changes it does not alter the cached holder.
                return com.blankj.utilcode.util.GsonUtils.fromJson(
                        com.blankj.utilcode.util.GsonUtils.toJson(holder),
                        HostStorage.HostHolder.class);
            }
        }
        return null;
    }

    /**
     * Builds a host-to-name map from the same CDN_GAMEOSS strings as applyCdnInfos, but keeps the
     * host unformatted. A parse error ends the loop and keeps the earlier entries.
     */
    private static HashMap<String, String> buildCdnMap(AppConfigBean.ModuleConfigBean mcb) {
        HashMap<String, String> cdnSet = new HashMap<>();
        List<String> testCdnList = null;
        if (null != mcb.getCDN_GAMEOSS()) {
            testCdnList = mcb.getCDN_GAMEOSS().getValue();
        }
        if (null != testCdnList) {
            try {
                for (String s : testCdnList) {
                    JSONObject obj = new JSONObject(s);
                    String key = (String) obj.names().get(0);
                    String value = obj.getString(key);
                    cdnSet.put(value, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cdnSet;
    }

    /**
     * 获取优选域名，无则返回空字符串
     *
     * @return host
     */
    public static String getCurrentHost() {
        // Empty when the switch is off, when no CDN config name is found, or when SpeedTester has
        // no result or no first host for that name.
        if (!isSpeedTestOn()) {
            return "";
        }
        String cdnName = getCurrentCdnName();
        return getFirstHost(cdnName);
    }

    @Nullable
    public static CdnTestResult getCurrentResult() {
        if (!isSpeedTestOn()) {
            return null;
        }
        return SpeedTester.getResult2(getCurrentCdnName());
    }

    private static String getCurrentCdnName() {
        // Which config is read depends on the environment: getCdn_game when getEnvironment2 is 0,
        // otherwise getCdn_gameOSS_test. Any missing step gives an empty name.
        return NullableValue.ofNullable(GlobalState.getAppConfig())
                .map(AppConfigBean::getModule_config)
                .map(EnvironmentHelper.getEnvironment2() == 0 ? AppConfigBean.ModuleConfigBean::getCdn_game
                        : AppConfigBean.ModuleConfigBean::getCdn_gameOSS_test)
                .map(AppConfigBean.ListValueConfig::getName)
                .orElseGet(() -> "");
    }

    public static String getFirstHost(String cdnName) {
        if (!isSpeedTestOn()) {
            return "";
        }
        CdnTestResult result = SpeedTester.getResult2(cdnName);
        if (result == null) {
            return "";
        }
        return result.getFirstHost();
    }

    /**
     * 根据类型获取优选CDN Holder
     *
     * @return holder
     */
    @Nullable
    public static HostStorage.HostHolder getBestHolderByType(int type) {
        if (!isSpeedTestOn()) return null;
        // Unlike getBestHolder, this neither reads nor fills holderCache; it asks SpeedTester on
        // every call and returns a Gson copy.
        HostStorage.HostHolder holder = SpeedTester.getSpeedInfo(ServiceHosts.getServiceUrl(type));
        if (holder != null) {
            LogUtil.logInfo("测速管理", "已获取测速优选CDN Holder:" + holder.toString());
            return com.blankj.utilcode.util.GsonUtils.fromJson(
                    com.blankj.utilcode.util.GsonUtils.toJson(holder),
                    HostStorage.HostHolder.class);
        }
        return null;
    }

    @Nullable
    private static CdnTestResult getCachedResult(String baseHost) {
        // Results are keyed by the short form of the base host, so the lookup converts the host
        // first.
        HashMap<String, CdnTestResult> results = SpeedTester.getResults();
        if (results != null) {
            return results.get(HostFormatter.toShortHost(baseHost));
        }
        return null;
    }

    public static void cancelTest() {
        if (isSpeedTestOn()) {
            SpeedTester.getInstance().dispose();
        }
    }

    public static boolean isSpeedTestOn() {
        return enabled;
    }

    public static void updateCdnInfos(List<PbCdnInfoBean> infos) {
        // While the switch is off, incoming CDN infos are dropped rather than kept for later.
        if (!isSpeedTestOn()) {
            return;
        }
        applyCdnInfos(infos);
    }

    /**
     * 启动测速逻辑
     */
    public static void startSpeedTest() {
        try {
            // Starts a test only when shouldRetest reports a changed or missing result, clearing
            // the holder cache first so no holder from the old ranking is served. Exceptions
            // raised while reading config or starting are passed to ApiException.from and not
            // rethrown.
            fetchTestConfigs(testConfig -> {
                if (!isSpeedTestOn()) {
                    return;
                }
                if (shouldRetest(testConfig)) {
                    LogFacade.info("测速管理", "开始测速");
                    //Not thread safe.
                    clearCache();
                    SpeedTester.getInstance()
                            .startTest(testConfig, "启动测速", new ResetOnFinish());
                }
            });
        } catch (Exception e) {
            ApiException.from(e);
        }
    }

    /**
     * 设备检测时启动测速逻辑
     */
    public static void startDeviceSpeedTest() {
        try {
            fetchTestConfigs(testConfig -> {
                if (!isSpeedTestOn()) {
                    return;
                }
                // Unlike startSpeedTest, this ignores whether the CDN list changed and checks only
                // age. Outside debug mode, a stored result younger than two hours (7,200,000 ms)
                // skips the test; for example, one taken 90 minutes ago does.
                CdnTestResult result = getCachedResult(testConfig.getBaseHost());
                if (result != null) {
                    //Compare time
                    long lastTestTime = result.getTimestamp();
                    if (!KLConfigs.isDebug()) {
                        //两小时内不重复测速
                        boolean intervalLimited = System.currentTimeMillis()
                                - lastTestTime < (2 * 60 * 60 * 1000);
                        if (intervalLimited) {
                            LogFacade.info("测速管理", "测速缓存中,无需重新测速");
                            return;
                        }
                    }
                }
                LogFacade.info("测速管理", "开始测速");
                //Not thread safe.
                clearCache();
                SpeedTester.getInstance()
                        .startTest(testConfig, "设备检测测速", new ResetOnFinish());
            });
        } catch (Exception e) {
            ApiException.from(e);
        }
    }

    /**
     * Clears the holder cache once a test finishes, so the next getBestHolder call asks
     * SpeedTester again instead of serving holders from before the test.
     */
    static class ResetOnFinish implements SpeedTester.FinishListener {

        @Override
        public void onFinish(CdnTestResult result) {
            reset();
        }
    }
}
