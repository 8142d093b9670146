/*
 * Wraps one SLS LogProducerClient for a single logstore and buffers logs in memory until the
 * client exists. initProducer builds the config and client from credentials supplied by
 * SlsLogManager, resetToken swaps credentials on an existing config, and write either buffers or
 * sends. Buffered logs are sent only by the first write after the client is created, ahead of that
 * write's own log, so their order is kept.
 */
package com.fendadex.obberen.pad.alilog;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SlsLogProducer {

    private final List<SLSLog> cachedLogs = new ArrayList<>();
    private String project;
    private LogProducerCallback callback;
    private LogProducerConfig producerConfig;
    private LogProducerClient producerClient;

    public SlsLogProducer(String logStore, LogProducerCallback callback) {
        // The logStore value kept here is passed to LogProducerConfig after the configured
        // endpoint and project.
        this.project = logStore;
        this.callback = callback;
    }

    public synchronized void write(SLSLog log) {
        try {
            if (producerClient == null) {
                cachedLogs.add(log);
                JSONObject jsonObject = new JSONObject(log.getContent());
                LogUtil.logInfo("slsLog", jsonObject.toString());
                LogUtil.debugLog("slsLog", "---先缓存起来---" + cachedLogs.size());
            } else {
                // Cached logs go out with 0 as the second argument, while the current log gets 1
                // only in debug builds.
                if (cachedLogs.size() > 0) {
                    for (SLSLog l : cachedLogs) {
                        if (KLConfigs.isDebug()) {
                            JSONObject j = new JSONObject(l.getContent());
                            LogUtil.debugLog("slsLog", "---发送缓存日志---" + j.toString());
                        }
                        producerClient.addLog(l, 0);
                    }
                    // Clearing after the loop means the buffer is emptied only when every cached
                    // log was added without an exception.
                    cachedLogs.clear();
                }
                JSONObject jsonObject = new JSONObject(log.getContent());
                LogUtil.logInfo("slsLog", jsonObject.toString());
                producerClient.addLog(log, KLConfigs.isDebug() ? 1 : 0);
            }
        } catch (Exception e) {
            LogUtil.logError("slsLog", "slsLog---" + e.getMessage());
        }
    }

    public void initProducer(String accessKeyId, String accessKeySecret, String securityToken) {
        try {
            // If anything here throws, producerClient stays as it was, so a first failed setup
            // leaves the producer not ready and writes keep buffering.
            producerConfig = new LogProducerConfig(AppConfigHolder.getConfig().getEndpoint(), AppConfigHolder.getConfig().getProject(), project, accessKeyId, accessKeySecret, securityToken);

            producerConfig.setTopic(AppConfigHolder.getConfig().getTopic());
            producerConfig.addTag("tag", AppConfigHolder.getConfig().getTopic());
            // 每个包的日志大小上限
            producerConfig.setPacketLogBytes(1024 * 1024);
            // 每个包的日志条数上限
            producerConfig.setPacketLogCount(1024);
            // 规定 LogProducerClient 每次上传的最大间隔
            producerConfig.setPacketTimeout(5000);
            // 本地可以缓存日志的最大大小
            producerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            // 同时发起日志发送的最大线程数
            producerConfig.setSendThreadCount(1);
            // 开启本地日志持久化并设置存储文件
            producerConfig.setPersistent(1);
            // The persistence file is placed in the app's internal files directory.
            producerConfig.setPersistentFilePath(Utils.getApp().getFilesDir() + "/log.dat");
            producerConfig.setPersistentForceFlush(1);
            // 设置持久化日志的最大文件数
            producerConfig.setPersistentMaxFileCount(10);
            // 设置持久化日志最大文件大小
            producerConfig.setPersistentMaxFileSize(1024 * 1024);
            // 设置本地持久化缓存的日志最大数
            producerConfig.setPersistentMaxLogCount(65536);
            producerClient = new LogProducerClient(producerConfig, this.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are needed: a config that was set before a later step threw still counts as not
     * ready.
     */
    public boolean isReady() {
        return producerClient != null && producerConfig != null;
    }

    public void resetToken(String accessKeyId, String accessKeySecret, String securityToken) {
        // Before initProducer has made a config this does nothing, which is why SlsLogManager
        // calls initProducer instead when the producer is not ready.
        if (producerConfig != null) {
            producerConfig.resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
        }
    }
}
