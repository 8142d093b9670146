/*
 * Caches host-to-IP results from the HTTP DNS resolver and re-resolves them when the network type
 * changes. The single instance subscribes to network events in its constructor, so the refresh
 * listener is active from the first getInstance call. getIpByName answers from the cache and
 * resolves synchronously on a miss, so the first lookup for a host blocks the calling thread.
 */
package com.hm.kids.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.api.dns.TencentHttpDns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HmTencentDnsUtil{

    private HmTencentDnsUtil() {
        EventBus.getInstance().subscribe(this, new EventBus.EventListener<NetworkInfoHolder>() {
            @Override
            public void onEvent(NetworkInfoHolder holder) {
                refreshDns(holder);
            }
        });
    }

    private static HmTencentDnsUtil instance;
    /**
     * A synchronized map, because lookups run on request threads while refreshes run on an IO
     * thread.
     */
    private final Map<String, String> dnsCache = Collections.synchronizedMap(new HashMap<String, String>());
    
    public static HmTencentDnsUtil getInstance() {
        if(instance == null) {
            synchronized (HmTencentDnsUtil.class) {
                if (instance == null) {
                    instance = new HmTencentDnsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The last network type seen; a refresh runs only when the current type differs from it.
     */
    NetworkUtils.NetworkType mNetworkType;

    /**
     * 获取httpDns，并加入缓存
     */
    private String getIpByTencentDns(String url) {
        String ipv = TencentHttpDns.resolveAddress(url);
        if (ipv != null) {
            String[] ipvs = ipv.split(";");
            // The resolver's answer is accepted only when it splits on ';' into exactly two parts
            // and the first is not "0". Example: "a;b" caches and returns "a", while "a" or "0;b"
            // returns null and leaves any cached entry in place.
            if (2 == ipvs.length && !"0".equals(ipvs[0])) {
                String hostIp = ipvs[0];
                dnsCache.put(url, hostIp);
                return hostIp;
            }
        }
        return null;
    }

    /**
     * 网络监听
     */
    private void refreshDns(NetworkInfoHolder holder) {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        if (holder != null && holder.networkInfo != null && holder.networkInfo.isConnected()
                && type != NetworkUtils.NetworkType.NETWORK_NO) {
            // Limited to type changes while connected, so repeated connectivity events on the same
            // network do not re-resolve every host.
            if(mNetworkType == null || mNetworkType != type) {
                mNetworkType = type;

                // The keys are copied first, so the background loop does not iterate the live map
                // while lookups add entries.
                final ArrayList<String> urls = new ArrayList<>(dnsCache.keySet());
                ThreadUtils.executeByIoWithDelay(new ThreadUtils.SimpleTask<Object>() {
                    @Override
                    public Object doInBackground() {
                        for (int i = 0; i < urls.size(); i++) {
                            // Results are written straight into the cache; a failed lookup keeps
                            // the old IP.
                            getIpByTencentDns(urls.get(i));
                        }
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result) {

                    }
                }, 10, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * 通过url，从缓存中取出httpDns
     */
    public String getIpByName(String url) {
        String hostIp = dnsCache.get(url);
        // An empty cached value is treated as a miss.
        if(TextUtils.isEmpty(hostIp)) {
          return   getIpByTencentDns(url);
        }else {
            return hostIp;
        }
    }

}
