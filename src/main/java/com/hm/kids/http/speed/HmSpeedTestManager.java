/*
 * Decides whether the CDN speed test has to run, and starts it. startTestIfChanged builds a
 * TestConfig from the CDN list that HmCDNManager registered in HostStorage plus
 * HmCDNManager.testUrl. It runs HmSpeedTestCore only when there is no stored result, the CDN list
 * changed, or the stored result is too old; otherwise the callback receives null. An outdated or
 * stale entry is cleared from the store before the new test.
 */
package com.hm.kids.http.speed;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.hm.kids.http.cdn.HmCDNManager;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.cdn.host.HostStorage;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;
import com.fendadex.obberen.pad.http.tool.speed.TestConfig;
import com.fendadex.obberen.pad.ui.dialog2.TestSpeedReportDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HmSpeedTestManager {

    public static final String TAG = "测速管理";

    /**
     * 1000 × 60 × 60 × 2 = 7,200,000 ms, which is two hours.
     */
    private static final long DUA_TIMEOUT = 1000L * 60 * 60 * 2;

    /**
     * Only checkAppConfigEnable sets it, to true, just before handing over the config, so the
     * isEnable guard passes on that path.
     */
    private static boolean enable;

    /**
     * Nothing is shown unless the top activity is a FragmentActivity, because the dialog needs its
     * fragment manager.
     */
    public static void showTestResultDialog(CdnTestResult record) {
        final Activity top = ActivityUtils.getTopActivity();
        if (top instanceof FragmentActivity) {
            new TestSpeedReportDialog(top, ((FragmentActivity) top).getSupportFragmentManager(), record.buildReport()).show();
        }

    }

    /**
     * Exceptions while building or checking the config are passed to ApiException.from, and the
     * callback is then not invoked.
     */
    public static void startTestIfChanged(TestCallBack callBack){
        try{
            checkAppConfigEnable(config -> {
                if (!isEnable()) return;
                if (checkCDNChangeAndTimeOut(config)) {
                    LogFacade.info(TAG, "开始测速");
                    HmSpeedTestCore.getInstance().startTest(config, "启动测速", callBack);
                } else {
                    if (callBack != null) {
                        callBack.onFinish(null);
                    }
                }
            });

        }catch (Exception e) {
            ApiException.from(e);
        }

    }

    private static void checkAppConfigEnable(Consumer<TestConfig> testConfigConsumer) {
        enable = true;
        // Needs HmCDNManager.addHolder to have registered the holder beforehand, because
        // getHostList on a null holder throws.
        HostStorage.HostHolder codeHostHolder = HostStorage.getInstance().getHolder(ServiceHosts.getServiceUrl(17));
        String hostName = HostFormatter.toShortHost(ServiceHosts.getServiceUrl(17));

        testConfigConsumer.accept(new TestConfig(hostName, codeHostHolder.getHostList(), null, HmCDNManager.testUrl));
    }


    /**
     * Returns true when a test should run: no stored record, a changed CDN list, or a record for
     * which isAfterDayOffset(timestamp, -1) is false. Only an unchanged list with a recent record
     * returns false.
     */
    private static boolean checkCDNChangeAndTimeOut(TestConfig config) {

        CdnTestResult record = getRecord(config.getBaseHost());
        if (record != null) {

            TestConfig preRecord = record.getConfig();
            if (TestConfig.isSameList(config.getCdns(), preRecord.getCdns())) {

                LogFacade.info(TAG, "测速配置未变,无需重新测速");
                LogFacade.info(TAG, record.buildReport());
                if (!DateUtils.isAfterDayOffset(new Date(record.getTimestamp()), -1)) {
                    LogFacade.info(TAG, "测速缓存超过1天,清除测速结果");

                    HmSpeedTestCore.clearSaveResultArray(config.getBaseHost());
                    return true;
                } else {
                    return false;
                }
            } else {

                LogFacade.info(TAG, "测速配置变化,清除测速结果");
                HmSpeedTestCore.clearSaveResultArray(config.getBaseHost());
            }
        }

        return true;
    }

    @Nullable
    private static CdnTestResult getRecord(String fullUrl) {
        HashMap<String, CdnTestResult> arry = HmSpeedTestCore.getSaveResultArray();
        if(arry != null){
            return arry.get(fullUrl);
        }
        return null;
    }

    /**
     * Each list entry is a JSON object string whose first key is the name and whose value is the
     * host, so the entry {"a":"h1"} maps h1 to a. A malformed entry stops parsing there and keeps
     * earlier entries; a missing config yields an empty map.
     */
    private static HashMap<String, String> getCDNOSSHost_NameHashMap(AppConfigBean.ModuleConfigBean appConfigBean) {
        HashMap<String, String> map = new HashMap<>();
        AppConfigBean.ListValueConfig listValueConfig = appConfigBean.getCDN_GAMEOSS();
        List<String> list = null;
        if(listValueConfig != null){
            list = listValueConfig.getValue();
        }

        if(list != null){
            try{
                for(String listValue : list){
                    JSONObject jsonObject = new JSONObject(listValue);
                    String name = (String) jsonObject.names().get(0);
                    String host = jsonObject.getString(name);
                    map.put(host, name);
                }
            }catch (JSONException jsonException){
                jsonException.printStackTrace();
            }

        }

        return map;
    }

    public static boolean isEnable() {
        return enable;
    }

    /**
     * 测速结果回调
     */
    public static class TestCallBack implements HmSpeedTestCore.CallBack {
        @Override
        public void onFinish(CdnTestResult record) {

        }
    }
}
