/*
 * Handles the two buttons of the low-storage dialog that
 * CourseResourceDownloader.checkStorageThenDownload shows. It keeps every argument of the pending
 * download. The confirm button wipes the cached course files and stored resource configs on an IO
 * thread, and ClearCacheObserver then reruns the download with the same values on the main thread.
 * The cancel button starts no download and navigates to the main page instead.
 */
package com.fendadex.obberen.pad.helper2;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import com.blankj.utilcode.util.FileUtils;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

import java.util.List;

final class ClearCacheListener implements DialogButtonListener {
    final CourseResourceDownloader.CacheClearCallback cacheCallback;
    final FragmentActivity activity;
    final ActionType actionType;
    final ResourceType resourceType;
    final String courseId;
    final String tips;
    final List resources;
    final Runnable onComplete;
    final Runnable onFail;
    final DownloadListener listener;
    final Integer eventType;

    /**
     * The caller's values arrive under other names: courseId receives courseWareTag, tips receives
     * replayInfo, resources receives configs, onComplete receives onFallbackToAssignments and
     * onFail receives onFallback.
     */
    ClearCacheListener(CourseResourceDownloader.CacheClearCallback cacheCallback,
            FragmentActivity activity,
            ActionType actionType,
            ResourceType resourceType,
            String courseId,
            String tips,
            List resources,
            Runnable onComplete,
            Runnable onFail,
            DownloadListener listener,
            Integer eventType) {
        this.cacheCallback = cacheCallback;
        this.activity = activity;
        this.actionType = actionType;
        this.resourceType = resourceType;
        this.courseId = courseId;
        this.tips = tips;
        this.resources = resources;
        this.onComplete = onComplete;
        this.onFail = onFail;
        this.listener = listener;
        this.eventType = eventType;
    }

    @Override
    public void onConfirm(Dialog dog) {
        dog.dismiss();
        if (cacheCallback != null) {
            cacheCallback.onClearStart();
        }
        // Observable.just emits a single TRUE, so the deletion block runs once on the io scheduler
        // and ClearCacheObserver.onNext runs once on the main thread after it.
        Observable.just(Boolean.TRUE).doOnNext(it -> {
            FileUtils.deleteAllInDir(StorageUtils.getCourseRoot().getAbsolutePath());
            FileUtils.deleteAllInDir(StorageUtils.getCacheDirPath());
            // The six config maps are cleared and the bean is written back, so the stored resource
            // records are dropped along with the files. If no bean is stored, only the files are
            // deleted.
            ResourceBean app = ResourceBeanDoKV.newInstance()
                    .getResourceBean();
            if (app != null) {
                app.getPublicRecordConfigMap()
                        .clear();
                app.getCourseRecordConfigMap()
                        .clear();
                app.getCourseRecordLibsConfigMap()
                        .clear();
                app.getCourseReplayConfigMap()
                        .clear();
                app.getPublicLiveConfigMap()
                        .clear();
                app.getCourseLiveConfigMap()
                        .clear();
                ResourceBeanDoKV.newInstance()
                        .setResourceBean(app);
            }
        })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new ClearCacheObserver(this));
    }

    @Override
    public void onCancel(Dialog dog) {
        // Navigates to main page tab index 2 and resets ClassReminder's suppressed flag; no
        // download is started on this path.
        KlzzNavigator.getInstance(activity).toMainPageTabIndex(2);
        ClassReminder.getInstance().suppressed = false;
    }
}
