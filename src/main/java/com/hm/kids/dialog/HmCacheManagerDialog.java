/*
 * Asks for confirmation to clear downloaded course and common-library resources, deletes them off
 * the main thread, then prunes the stored download records. show measures the two directories and
 * shows a toast straight away when they hold nothing; otherwise it builds an HmMessageDialog whose
 * confirm button calls doConfirmCleanAction. That method deletes the files on the io scheduler.
 * Back on the main thread, it drops each resource config whose download key is in the recorded key
 * set, empties that set and saves both. autoDispose ties the chain to the activity's lifecycle.
 */
package com.hm.kids.dialog;

import android.text.Spanned;

import io.reactivex.Observable;

import com.blankj.utilcode.util.FileUtils;
import com.hm.kids.constant.HmCommonConfig;
import com.hm.kids.egret.HmCourseHandler;
import com.hm.kids.egret.HmEgretMessageHandler;
import com.hm.kids.utils.HmEgretToast;
import com.hm.kids.utils.HmTextUtil;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class HmCacheManagerDialog {

    private HmEgretMessageHandler messageHandler;
    private LottieAnimationActivity activity;


    public HmCacheManagerDialog(HmEgretMessageHandler messageHandler, LottieAnimationActivity activity) {
        this.messageHandler = messageHandler;
        this.activity = activity;
    }

    /**
     * Always returns true, whatever the two FileUtils.deleteAllInDir calls do. The value only feeds the chain in
     * doConfirmCleanAction.
     */
    private static boolean clearBusinessCache() {
        FileUtils.deleteAllInDir(HmCourseHandler.getCourseDir());
        FileUtils.deleteAllInDir(HmCourseHandler.getCommonLibDir());
        return true;
    }

    /**
     * Sums what FileUtils.getLength reports for the course directory and the common library
     * directory. For example, 120 MB plus 30 MB gives 150 MB, which is then formatted by
     * StorageUtils.formatFileSize.
     */
    private static long getBusinessCacheSize() {
        long courseDirSize = FileUtils.getLength(HmCourseHandler.getCourseDir());
        long commonLibDirSize = FileUtils.getLength(HmCourseHandler.getCommonLibDir());
        return courseDirSize + commonLibDirSize;
    }

    /**
     * Kept so that calling show while the previous dialog is still showing returns without
     * stacking a second dialog.
     */
    private HmMessageDialog lastHmMessageDialog;

    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (lastHmMessageDialog != null && lastHmMessageDialog.isShowing()) {
            return;
        }
        long size = getBusinessCacheSize();
        // A total of zero or less means there is nothing to clear, so the success toast appears
        // without asking.
        if (size <= 0) {
            showClearFinishToast();
            return;
        }
        String sizeStr = StorageUtils.formatFileSize(size);
        Spanned message = HmTextUtil.htmlText()
                .addSpan("已缓存")
                .addSpan(sizeStr, "#ffff00")
                .addSpan("编程课程资源")
                .create();
        lastHmMessageDialog = HmMessageDialog.newBuild(activity)
                .setTitle("清理缓存")
                .setMessage(message)
                .setCancelable(true)
                .setCancelText("取消")
                .setConfirmText("确认清理")
                .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        doConfirmCleanAction(dialog);
                    }
                }).setOnCancelClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        lastHmMessageDialog.show();
    }

    /**
     * The deletion result is not inspected: clearBusinessCache returns true, and onNext runs the
     * record cleanup either way.
     */
    private void doConfirmCleanAction(HmMessageDialog dialog) {
        // clearBusinessCache() runs inside the chain, on the io scheduler.
        Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return clearBusinessCache();
                    }
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(activity.autoDispose())
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        // 删除记录信息
                        ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                        HashMap<String, ResourceConfigBean> publicLiveConfigMap = resourceBean.getPublicLiveConfigMap();
                        // 删除记录集合
                        Set<String> downloadKeySet = MmkvStore.getInstance().getStringSet(HmCommonConfig.DownloadKey.CODE_DOWNLOAD_RES_KEY_RECORD, new TreeSet<String>());
                        // Entries are removed through the iterator so the map can change while it
                        // is walked. For example, map entries with keys A and B and a record of
                        // {B} leave only A's entry.
                        Iterator<Map.Entry<String, ResourceConfigBean>> iterator = publicLiveConfigMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, ResourceConfigBean> next = iterator.next();
                            ResourceConfigBean resourceConfigBean = next.getValue();
                            if (downloadKeySet.contains(resourceConfigBean.getDownloadKey())) {
                                // 删除配置
                                iterator.remove();
                            }
                        }
                        // 清空信息
                        downloadKeySet.clear();
                        // Writing back the emptied set means the next cleanup starts with no
                        // recorded keys.
                        MmkvStore.getInstance().putSet(HmCommonConfig.DownloadKey.CODE_DOWNLOAD_RES_KEY_RECORD, downloadKeySet);
                        // 保存
                        ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                        // Dismissing the dialog and showing the toast happen only in onNext, so
                        // neither happens if the chain ends without emitting.
                        dialog.dismiss();
                        showClearFinishToast();
                    }
                });

    }


    private void showClearFinishToast() {
        HmEgretToast.showSuccess(messageHandler, "缓存已清理");
    }
}
