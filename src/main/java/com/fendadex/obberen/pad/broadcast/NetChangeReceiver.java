/*
 * Reacts to connectivity broadcasts. When NetworkUtils reports a connection, it looks up the
 * public IP on a new thread, trying each lookup URL in order and falling back to the Wi-Fi
 * address, and posts the result as a TextHolder on the event bus; it also posts the active
 * NetworkInfo and logs the network type. Otherwise it posts a NetworkInfoHolder with null info and
 * shows a toast unless NetToastSwitch has turned that off.
 */
package com.fendadex.obberen.pad.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.function.network.TextHolder;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Lazily created holder of the no-network toast flag, kept in a multi-process MMKV store so
     * every process of the app reads and writes the same value.
     */
    public static class NetToastSwitch{
        private static volatile  NetToastSwitch instance;
        private static String NO_NET_TOAST_KEY ="no_net_toast_open";
        private MMKV store;
        private NetToastSwitch() {
            try {
                store = MMKV.mmkvWithID("id_net_switcher",MMKV.MULTI_PROCESS_MODE);
            }catch (Exception e){
                // A failure to open leaves store null; each method below then reads the flag as
                // enabled and ignores changes.
                LogFacade.errorNative(e.toString());
            }

        }

        public static NetToastSwitch getInstance(){
            if(null == instance){
                instance= new NetToastSwitch();
            }
            return instance;
        }


        // 禁用无网提示
        public void disableNoNetToast(){
            if(null ==store){return;}
            store.putBoolean(NO_NET_TOAST_KEY,false);
        }

        // 是否启用无网提示
        public boolean isNoNetToastEnabled(){
            if(null ==store){return  true;}
            // Defaults to true, so the toast shows until disableNoNetToast has stored false.
            return  store.getBoolean(NO_NET_TOAST_KEY,true);
        }

        // 启用无网提示
        public void enableNoNetToast(){
            if(null ==store){return;}
            store.putBoolean(NO_NET_TOAST_KEY,true);
        }


    }

    /**
     * Tried in array order by fetchIpAddress: for indexes 0 and 1 the body is cut to its first
     * {...} block and the address read from cip, for index 2 the whole body is JSON with the
     * address in query. An added URL with no matching branch gets its 200 reply ignored and the
     * next URL is tried.
     */
    private static String[] IP_QUERY_URLS = new String[]{
             "https://pv.sohu.com/cityjson","https://pv.sohu.com/cityjson?ie=utf-8","https://ip-api.com/json/?lang=zh-CN"
    };
    /**
     * 获取Wifi 状态下的ip 方法
     *
     * @param context
     * @return String ip地址
     */
    public static String getWifiIp(Context context) {
        // The check is only whether Wi-Fi is switched on; the address from getConnectionInfo comes
        // packed into an int and is decoded by formatIp.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        return formatIp(wifiManager.getConnectionInfo().getIpAddress());

    }

    // 依次尝试各查询地址获取公网ip，全部失败时退回Wifi ip
    public static String fetchIpAddress(Context context,int index) {
        // A non-200 reply or any exception retries with index+1; past the last URL the Wi-Fi
        // address is returned, which may be empty.
        // With the backend stand-in set, no public lookup host is called: the Wi-Fi address is used.
        if(index <IP_QUERY_URLS.length && ServiceHosts.getStandIn() == null){
            // Both handles start null and are closed in finally, so each failed attempt releases
            // its connection before the recursive call tries the next URL.
            HttpsURLConnection connection = null;
            BufferedReader reader = null;
            try {
                if(KLConfigs.isDebug()){
                    AppLog.error("IP测试:"+IP_QUERY_URLS[index]);
                }
                URL url = new URL(IP_QUERY_URLS[index]);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Each attempt may wait up to 5 s to connect and 5 s per read, so if all three
                // URLs time out the lookup can take around 30 s before the Wi-Fi fallback.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    InputStream is = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    connection.disconnect();
                    if(index == 0 || index== 1){
                        // If the body has no braces, start is -1 and end is 0, so substring throws
                        // and the catch moves on to the next URL.
                        String json = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(json);
                        String cip = jsonObject.getString("cip");
                        // When StringUtils.isEmpty rejects cip, query from the same object is
                        // returned; if query is absent, getString throws and the next URL is tried.
                        if(StringUtils.isEmpty(cip)){
                            return jsonObject.getString("query");
                        }
                        return cip;
                    }else if(index==2){
                        // A missing query key throws here and, since this is the last URL, the
                        // Wi-Fi address is returned instead.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        return jsonObject.getString("query");
                    }
                }
            }catch(Exception e){
             e.printStackTrace();
            }finally{
                if(reader != null){
                    try { reader.close(); } catch (Exception ignored) { }
                }
                if(connection != null){
                    connection.disconnect();
                }
            }

            return fetchIpAddress(context,index+1);
        }
        return getWifiIp(context);
    }

    /**
     * 将获取的int转为真正的ip地址
     */
    private static String formatIp(int i) {
        // The int keeps the first octet in its low byte: 0x0100A8C0 gives 192.168.0.1. The >>
        // shift may copy the sign bit in, but each & 0xFF keeps every part within 0..255.
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "."
                + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static NetToastSwitch getNetToastSwitch(){return NetToastSwitch.getInstance();}
    @Override
    public void onReceive(Context context, Intent intent) {
        // This test picks the branch; the NetworkInfo read below can still say not connected, and
        // that is what gets logged as the state.
        if (NetworkUtils.isConnected()) {
            //有网
            boolean isNetConnected = true;
            //获取ip
            Observable.just(1).subscribeOn(Schedulers.newThread()).
             observeOn(Schedulers.newThread()).
             subscribe(new HttpObserver<Integer>() {
                 @Override
                 public void onNext(Integer integer) {
                     // Runs on the new thread because onReceive runs on the main thread, where
                     // HttpsURLConnection would throw NetworkOnMainThreadException; the posted
                     // text is empty when every lookup fails and Wi-Fi is off.
                     String ipAddress = fetchIpAddress(context,0);
                     EventBus.getInstance().post(new TextHolder(ipAddress));
                     if (LogManager.isInitialized()) {
                         LogUtil.logNativeInfo("IP地址获取成功:" + ipAddress);
                     }
                 }

                 @Override
                 public void onError(Throwable e) {

                 }
             });


            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Posted even when getActiveNetworkInfo returns null, so bus subscribers must handle a
            // holder whose networkInfo is null.
            NetworkInfoHolder holder = new NetworkInfoHolder(mNetworkInfo);
            EventBus.getInstance().post(holder);

            if (holder.networkInfo != null && holder.networkInfo.isConnected()) {
                isNetConnected = true;
            } else {
                isNetConnected = false;
            }

            if (LogManager.isInitialized()) {
                LogUtil.logNativeInfo("网络连接状态:" + isNetConnected);
            }


            //获取当前网络类型
            NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType();
            // Each case only logs the type name; nothing else in this method depends on it.
            switch (netType) {

                case NETWORK_ETHERNET:
                    LogFacade.infoNative("以太网");
                    break;
                case NETWORK_2G:
                    LogFacade.infoNative("2G网络");
                    break;
                case NETWORK_3G:
                    LogFacade.infoNative("3G网络");
                    break;
                case NETWORK_4G:
                    LogFacade.infoNative("4G网络");
                    break;
                case NETWORK_WIFI:
                    LogFacade.infoNative("WIFI网络");
                    break;
                case NETWORK_NO:
                    LogFacade.infoNative("NO网络");
                    break;
                case NETWORK_UNKNOWN:
                    LogFacade.infoNative("未知网络");
                    break;

            }

        } else {
            LogUtil.logNativeInfo("网络未连接或者访问异常");
            // The null holder tells bus subscribers the device is offline, the same shape the
            // connected branch posts when no network is active.
            EventBus.getInstance().post(new NetworkInfoHolder(null));

            if (getNetToastSwitch().isNoNetToastEnabled()) {
                // The toast is posted to the UI thread through ThreadUtils, and skipped once
                // disableNoNetToast has stored false.
                ThreadUtils.runOnUiThread(() -> ToastUtils.showLong("网络未连接"));
            }

        }
    }


}
