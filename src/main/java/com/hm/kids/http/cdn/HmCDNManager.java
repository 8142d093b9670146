/*
 * Turns the app's remote config into CDN routing for one code host and starts the speed test for
 * it. init reads the test file path and looks for the CDN list whose key equals the short host of
 * ServiceHosts.getServiceUrl(17). It registers that list in HostStorage through addHolder, turns
 * the CDN flag on and hands over to HmSpeedTestManager. The flag lives in a volatile static that
 * other threads read through isCDNEnable.
 */
package com.hm.kids.http.cdn;

import androidx.annotation.Nullable;

import com.hm.kids.http.speed.HmSpeedTestManager;
import com.hm.kids.taskbar.bean.AppCommonConfig;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.cdn.host.HostStorage;

import java.util.List;

public class HmCDNManager {

    /**
     * Default test file path; init overwrites it from config, and HmSpeedTestManager reads it when
     * building the TestConfig, so init has to run before a speed test starts.
     */
    public static String testUrl = "/s/platform/interactive/common/interactiveTemplate/wdProj/moduleRelease/nettest.zip";

    /**
     * Starts true, so when init finds no matching CDN list the flag keeps its earlier value; only
     * an exception in init or a call to reset clears it.
     */
    private static volatile boolean CDNEnable = true;

    public static void init(AppCommonConfig.DataEntity dataEntity, HmSpeedTestManager.TestCallBack callBack) {

        try{
            testUrl = dataEntity.getCdnCodeComTestUrl().getValue();
            List<AppCommonConfig.ListValueConfig> listValueConfigList = dataEntity.getCdn();

            String codeComHostName = HostFormatter.toShortHost(ServiceHosts.getServiceUrl(17));
            if(listValueConfigList != null && listValueConfigList.size() > 0) {
                for (AppCommonConfig.ListValueConfig listValueConfig : listValueConfigList) {
                    HmLog.i("CDN模式初始化ing: key= " + listValueConfig.getKey() + "   hostName="+codeComHostName);
                    String key = listValueConfig.getKey();
                    // Only the first entry whose key matches is used, and the method returns right
                    // after starting the test, so the no-match callback below does not fire on
                    // success.
                    if (codeComHostName.equals(key)) {
                        List<String> cdnUrlList = listValueConfig.getValue();
                        addHolder(codeComHostName, cdnUrlList);
                        setIsOpenCDN(true);
                        HmLog.i("CDN模式初始化成功");

                        HmSpeedTestManager.startTestIfChanged(callBack);
                        return;
                    }
                }
            }

            // Reached when the list is null, empty or has no matching key; the callback receives
            // null instead of a test result.
            if(callBack != null){
                HmLog.e("CDN初始化失败1 因为没有匹配的cdn数组");
                callBack.onFinish(null);
            }

        }catch(Exception e){
            // Any exception, such as a null config entry, turns CDN off; the callback is not
            // invoked on this path.
            HmLog.e("CDN初始化失败2", e);
            setIsOpenCDN(false);
        }

    }

    public static void reset() {
        CDNEnable = false;
    }

    public static boolean isCDNEnable() {
        return CDNEnable;
    }

    private static void setIsOpenCDN(boolean opened) {
        CDNEnable = opened;
    }

    public static void removeHolder(String shortHostName) {
        HostStorage.getInstance().removeHolder(shortHostName);
    }

    public static void addHolder(@Nullable String shortHostName, List<String> codeComCDNUrlList) {
        // Converts the short host back to full form with HostFormatter before wrapping the URL
        // list in a holder.
        String hostName = HostFormatter.formatHost(shortHostName);
        HostStorage.HostHolder holder = new HostStorage.HostHolder(hostName, codeComCDNUrlList);
        HostStorage.getInstance().addHolder(holder);
    }
}
