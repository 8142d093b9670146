package com.fendadex.downloader;

import android.content.Context;

import com.fendadex.downloader.action.DownloadAction;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public interface Downloader {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * set. CopyOnWriteArraySet lets listeners be added or removed while a dispatch loop iterates.
     */
    Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * 取消下载
     */
    void cancel();

    /**
     * enqueue下载单个url
     *
     * @param url 要下载的url
     */
    void enqueueUrl(String url);

    /**
     * 移除下载回调
     *
     * @param listener 下载回调
     */
    void removeListener(DownloadListener listener);

    /**
     * 初始化
     *
     * @param context {@link Context}
     */
    void init(Context context);

    /**
     * 添加下载回调
     *
     * @param listener 下载回调
     */
    void addListener(DownloadListener listener);

    /**
     * enqueue下载多个link
     *
     * @param urls 要下载的urls
     */
    void enqueue(Set<DownloadAction> urls);

    /**
     * 开始
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * 添加到下载队列
     *
     * @param actions 下载的action
     * @param dir     文件保存路径
     */
    void addToQueue(Set<DownloadAction> actions, File dir);

    /**
     * 是否已经开始下载了
     *
     * @return 是否已开始下载
     */
    boolean isStarted();
}
