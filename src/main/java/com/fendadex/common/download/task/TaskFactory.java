/*
 * Lazily created singleton that turns download parameters into a list task. Each createTask call
 * builds a new OkListTask and passes the arguments straight through, so no two calls share a task.
 */
package com.fendadex.common.download.task;

import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.download.callback.ErrorReporter;
import com.fendadex.common.download.callback.ResourceResultListener;

/**
 * 资源下载任务生成工厂
 */
public class TaskFactory {

    //全局持有的任务生成工厂对象
    private static TaskFactory instance;


    /**
     * Private, so getInstance is the only way to get the factory.
     */
    private TaskFactory(){

    }

    public static TaskFactory getInstance(){
        // The outer null check skips locking once the instance exists; the inner one stops two
        // threads that both saw null from each creating a factory.
        if (instance == null) {
            synchronized (TaskFactory.class) {
                if (instance == null) {
                    instance = new TaskFactory();
                }
            }
        }
        return instance;
    }


    /**
     * 创建下载任务
     * @param resourceType  资源类型
     * @param url           下载链接
     * @param filePath      文件保存路径
     * @param downloadListener   下载状态回调监听
     * @param resultListener    下载结果回调监听
     * @param errorReporter    错误上报
     * @return 下载任务
     */
    public BaseListTask createTask(ResourceType resourceType, String url, String filePath,
                                   DownloadListener downloadListener,
                                   ResourceResultListener resultListener,
                                   ErrorReporter errorReporter) {
        return new OkListTask(resourceType, url, filePath, downloadListener, resultListener, errorReporter);
    }
}
