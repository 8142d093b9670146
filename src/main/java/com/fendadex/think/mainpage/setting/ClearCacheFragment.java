/*
 * Shows how much storage the app's cached resources use, grouped into four categories, and lets
 * the user clear each category separately. After initData2 obtains the two storage permissions,
 * loadCacheItems measures every category on the io scheduler and keeps only those at or above the
 * 10 KB threshold. It then either fills the list or shows the cleared image, and finally calls
 * updateStorageInfo to fill the summary text and the two-level progress bar. Tapping a row's clear
 * button opens a confirmation dialog; on confirm, clearCache deletes that row's directories, runs
 * its cleanAction, and re-measures the row and the summary. The wait dialog is shared through
 * loadingDialog2 and is shown and hidden by the helpers below.
 */
package com.fendadex.think.mainpage.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import com.blankj.utilcode.util.FileUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.helper.FeatureGate;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;
import com.fendadex.obberen.pad.ui.view.NoPaddingTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheFragment extends KlzzBaseFragment<CommonActivity> {

    private NoPaddingTextView currentTipsView;
    private NoPaddingTextView memoryView;
    private ContentLoadingProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageView clearedImageView;

    /**
     * Holds only the categories that passed the size filter in loadCacheItems, so an adapter
     * position need not match the category number used by createItem. For example, if category 0
     * is empty, adapter position 0 holds category 1.
     */
    private ClearCacheListAdapter listAdapter;
    /**
     * Created lazily by showLoading2 and then reused. It is hidden by dismissLoading3 when
     * clearing finishes or fails, and again in onDestroyView.
     */
    private BaseDialog loadingDialog2;

    /**
     * The position is an adapter position taken from the row click. Deletion and cleanAction run
     * on the io scheduler, and the callbacks run on the main thread. If an error occurs, the wait
     * dialog is closed and the error is handed to BaseObserver; the row and the summary are not
     * updated in that case.
     */
    private void clearCache(int position) {
        showLoading2();
        // getItem is evaluated here on the calling (main) thread, before subscribeOn takes effect,
        // so the stream carries the item that was visible when the user confirmed.
        Observable.fromArray(listAdapter.getItem(position))
                .doOnNext(new Consumer<CacheItem>() {
                    @Override
                    public void accept(CacheItem cacheItem) throws Exception {
                        // Every path is handed to FileUtils.deleteAllInDir before cleanAction runs. The stored resource
                        // config is cleared only once the file pass has finished without throwing.
                        for (String p : cacheItem.paths) {
                            FileUtils.deleteAllInDir(p);
                        }
                        cacheItem.cleanAction.run();
                    }
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new BaseObserver<CacheItem>() {
                    @Override
                    public void onComplete() {
                        dismissLoading3();
                        // Replaces the row with a freshly measured copy of the same category and
                        // refreshes only that row. It then recomputes the totals shown at the top
                        // of the screen.
                        CacheItem cleared = listAdapter.getItem(position);
                        // The rebuilt row keeps the same title, icon, action and paths, but its
                        // size is measured again. If what remains is under the 10 KB threshold,
                        // isEmpty becomes true and the adapter shows the disabled cleared state.
                        // The row stays in the list instead of being removed.
                        listAdapter.getItems().set(position, buildItem(cleared.title, cleared.iconRes, cleared.cleanAction, cleared.paths));
                        listAdapter.notifyItemChanged(position);
                        updateStorageInfo();
                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissLoading3();
                        super.onError(t);
                    }
                });
    }

    /**
     * Maps a category number to its title, icon, clean action and directories: 1, 2 and 3 have
     * their own cases, and 0 or any other value falls to the default case. Each clean action reads
     * the stored ResourceBean, empties the config maps for its category and writes the bean back,
     * and it does nothing when no bean is stored. Case 3 has a no-op action because it only covers
     * directories.
     */
    private CacheItem createItem(int position) {
        switch (position) {
            case 1: {
                return buildItem(
                        "录播课资源",
                        R.drawable.ic_clear_recorded,
                        () -> {
                            // This lambda runs later, inside clearCache on the io scheduler, and
                            // only after all of the category's directories have been passed to
                            // deleteAllInDir.
                            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                            if (resourceBean != null) {
                                resourceBean.getPublicRecordConfigMap().clear();
                                resourceBean.getCourseRecordConfigMap().clear();
                                resourceBean.getCourseRecordLibsConfigMap().clear();
                                ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                            }
                        },
                        StorageUtils.getRecordCourseDir(),
                        StorageUtils.getBoutiqueDirPath(),
                        StorageUtils.getCourseCodeDir());
            }
            case 2: {
                return buildItem(
                        "回放资源",
                        R.drawable.ic_clear_playback,
                        () ->{
                            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                            if (resourceBean != null) {
                                resourceBean.getCourseReplayConfigMap().clear();
                                ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                            }
                        },
                        StorageUtils.getPlaybackDir());
            }
            case 3: {
                return buildItem(
                        "其他资源",
                        R.drawable.ic_clear_other,
                        () -> {
                        },
                        StorageUtils.getCacheDirPath(),
                        StorageUtils.getDownloadDir());
            }
            default: {
                return buildItem(
                        "直播资源",
                        R.drawable.ic_clear_live,
                        () -> {
                            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                            if (resourceBean != null) {
                                resourceBean.getPublicLiveConfigMap().clear();
                                resourceBean.getCourseLiveConfigMap().clear();
                                ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                            }
                        },
                        StorageUtils.getCommonCourseDir());
            }
        }
    }

    /**
     * Example: a path holding 6 KB (6144 bytes) and another holding 30 KB give 0 + 30720 = 30720,
     * which is not under 10240, so the row shows the formatted 30720 and isEmpty is false. A
     * single path of 8 KB gives 0, so isEmpty is true and loadCacheItems filters the row out.
     */
    private CacheItem buildItem(String title, @DrawableRes int iconRes, Runnable action, String... paths) {
        long size = calcTotalSize(paths);
        // anything under 10 KB counts as already cleared
        if (size < 10240L) {
            size = 0;
        }
        return new CacheItem(title, StorageUtils.formatFileSize(size), iconRes, size == 0, paths, action);
    }

    /**
     * Paths that do not exist are skipped. Each existing path under 10240 bytes counts as 0, so
     * several small leftovers cannot add up past the threshold in buildItem. An empty paths array
     * yields 0.
     */
    private long calcTotalSize(String... paths) {
        long size = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                long len = FileUtils.getLength(file);
                if (len < 10240L) {
                    len = 0;
                }
                size += len;
            }
        }
        return size;
    }

    public static ClearCacheFragment newInstance() {
        return new ClearCacheFragment();
    }

    /**
     * Does the disk measurement on the io scheduler and updates the views on the main thread. The
     * cache figure here comes from the resource, cache and download directories rather than from
     * the per-row paths, and it is not filtered by the 10 KB threshold. Total and free space add
     * together the system and external StatFs values.
     */
    private void updateStorageInfo() {
        Observable.just(1)
                .map(integer -> {
                    long cacheSize = 0;
                    cacheSize += FileUtils.getLength(StorageUtils.getResourceDir());
                    cacheSize += FileUtils.getLength(StorageUtils.getCacheDirPath());
                    cacheSize += FileUtils.getLength(StorageUtils.getDownloadDir());
                    String cacheSizeValue = StorageUtils.formatFileSize(cacheSize);

                    StatFs phoneStat = StorageUtils.getSystemStatFs();
                    StatFs tfStat = StorageUtils.getExternalStatFs();
                    long totalSize = phoneStat.getTotalBytes() + tfStat.getTotalBytes();
                    long usedSize = totalSize
                            - phoneStat.getFreeBytes()
                            - tfStat.getFreeBytes();

                    String totalSizeValue = StorageUtils.formatSizeCoarse(totalSize);
                    String usedSizeValue = StorageUtils.formatSizeCoarse(usedSize);

                    // The used bar shows non-cache usage, and the secondary bar ends at
                    // used-plus-cache. Example: total 100 GB, used 40 GB, cache 0.5 GB gives 0.395
                    // and 0.005. The cache share is raised to 0.01 below, so the ints are 39 and
                    // (0.395 + 0.01) × 100 = 40.5, truncated to 40.
                    float usedProgressValue = (usedSize - cacheSize) * 1f / totalSize;
                    float secondaryProgressValue = cacheSize * 1f / totalSize;
                    // keep a small cache visible on the progress bar
                    if (secondaryProgressValue < 0.01 && cacheSize > 100L) {
                        secondaryProgressValue = 0.01f;
                    }
                    return new CacheSizeInfo(
                            cacheSizeValue,
                            usedSizeValue,
                            totalSizeValue,
                            (int) (usedProgressValue * 100),
                            (int) ((usedProgressValue + secondaryProgressValue) * 100)
                    );
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<CacheSizeInfo>() {
                    @Override
                    public void onNext(CacheSizeInfo cacheSizeInfo) {
                        currentTipsView.setText(String.format("当前缓存大小：%s", cacheSizeInfo.cacheText));
                        memoryView.setText(String.format("已使用%s/%s", cacheSizeInfo.usedText, cacheSizeInfo.totalText));

                        progressBar.setProgress(cacheSizeInfo.usedProgress);
                        progressBar.setSecondaryProgress(cacheSizeInfo.secondaryProgress);
                    }
                });
    }

    /**
     * The first call builds a WaitDialog and keeps the instance returned by show(). Later calls
     * re-show that same instance only if it is currently hidden, so repeated calls never stack
     * dialogs.
     */
    private void showLoading2() {
        if (loadingDialog2 == null) {
            loadingDialog2 = new WaitDialog(getBaseActivity()).show();
        } else if (!loadingDialog2.isShowing()) {
            loadingDialog2.show();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden, so onComplete,
     * onError and onDestroyView can all call it unconditionally.
     */
    private void dismissLoading3() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    /**
     * createItem runs inside flatMap on the io scheduler, so the file-size scans stay off the main
     * thread. Rows arrive on the main thread and are collected in the local list, which is handed
     * to the adapter in one step. On error, only BaseObserver handles it: neither the list nor
     * updateStorageInfo is touched.
     */
    public void loadCacheItems() {
        final List<CacheItem> items = new ArrayList<>();

        // Each inner Observable is a synchronous just, so the categories come out in the order 0,
        // 1, 2, 3 and the list keeps that order.
        Observable
                .fromArray(0, 1, 2, 3)
                .flatMap(new Function<Integer, Observable<CacheItem>>() {
                    @Override
                    public Observable<CacheItem> apply(Integer integer) throws Exception {
                        return Observable.just(createItem(integer));
                    }
                })
                .filter(new Predicate<CacheItem>() {
                    @Override
                    public boolean test(CacheItem cacheItem) throws Exception {
                        return !cacheItem.isEmpty;
                    }
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new BaseObserver<CacheItem>() {
                    @Override
                    public void onNext(CacheItem cacheItem) {
                        items.add(cacheItem);
                    }

                    @Override
                    public void onComplete() {
                        if(items.isEmpty()) {
                           recyclerView.setVisibility(View.GONE);
                           clearedImageView.setVisibility(View.VISIBLE);
                        }else {
                            listAdapter.setItems(items);
                        }
                        updateStorageInfo();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_clear_cache;
    }

    @Override
    @SuppressLint("AutoDispose")
    protected void initData2() {
        new RxPermissions(getBaseActivity())
                .requestEachCombined(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            loadCacheItems();
                        } else {
                            new DeviceTipDialog(
                                    getChildFragmentManager(),
                                    getBaseActivity(),
                                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.STORAGE_PERMISSION_DIALOG)).show();
                        }
                    }
                });
    }

    @Override
    protected void initView2() {
        View rootView = getView();

        currentTipsView = rootView.findViewById(R.id.tv_currentTips);
        memoryView = rootView.findViewById(R.id.tv_currentMemory);
        progressBar = rootView.findViewById(R.id.progress);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        clearedImageView = rootView.findViewById(R.id.iv_cleared);
        if (FeatureGate.isTestOriginalEnabled()) {
            TextView titleUse = rootView.findViewById(R.id.tv_titleUse);
            titleUse.setText("使用明细");
        }

        listAdapter = new ClearCacheListAdapter(getBaseActivity());
        listAdapter.setOnChildClickListener(R.id.tv_clear, new BaseRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                new MessageDialog(getBaseActivity())
                        .setTitle("提醒")
                        .setMessage(String.format("确定清除%s，这将会导致下次观看资源需要重新加载", listAdapter.getItem(position).title))
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                clearCache(position);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        })
                        .show();
            }
        });
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onDestroyView() {
        // Closes the wait dialog so it does not stay on screen after the fragment's view is gone,
        // for example when clearing is still running.
        super.onDestroyView();
        dismissLoading3();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Value holder passed from the io-side map step to onNext on the main thread. The two ints are
     * already scaled by 100 for the progress bar.
     */
    static class CacheSizeInfo {
        String cacheText;
        String usedText;
        String totalText;
        int usedProgress;
        int secondaryProgress;

        public CacheSizeInfo(String cacheText, String usedText, String totalText, int usedProgress, int secondaryProgress) {
            this.cacheText = cacheText;
            this.usedText = usedText;
            this.totalText = totalText;
            this.usedProgress = usedProgress;
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * One row of the list. isEmpty is true when the measured size fell under the 10 KB threshold.
     * paths and cleanAction are kept so clearCache can delete the directories and rebuild the row
     * with buildItem.
     */
    public static class CacheItem {
        public String title;
        public String sizeText;
        public int iconRes;
        public boolean isEmpty;
        public String[] paths;
        public Runnable cleanAction;

        public CacheItem(String title, String sizeText, int iconRes, boolean isEmpty, String[] paths, Runnable cleanAction) {
            this.title = title;
            this.sizeText = sizeText;
            this.iconRes = iconRes;
            this.isEmpty = isEmpty;
            this.paths = paths;
            this.cleanAction = cleanAction;
        }
    }
}
