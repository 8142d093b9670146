/*
 * Installs H5 zip packages bundled in the app's assets "h5_resource" folder and reports which
 * resources still need downloading. applyLocalResources picks a source through resolveResources:
 * either the whole bundled set via loadLocalResources and extractResources, or named zips via
 * unzipResources and copyResourceToLocal. Each copied zip lands in the cache "localResource"
 * folder, is extracted into StorageUtils.getH5Dir(), and is recorded in the persisted
 * LocalResourceBean. Work runs on the io scheduler and results are handled on the main thread,
 * where a list is pushed into resultSubject on both success and error.
 */
package com.fendadex.think.mainpage.splash;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ZipExtractor;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.bean.LocalResourceBean;
import com.fendadex.obberen.pad.bean.LocalResourceBeanDoKV;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解压一些内置的H5资源
 */
public class LocalResourceViewModel extends BaseViewModel {

    /**
     * PublishSubject keeps no replay, so a subscriber has to attach before applyLocalResources
     * delivers or it misses that call's list.
     */
    private PublishSubject<List<ResourceConfigBean>> resultSubject = PublishSubject.create();

    /**
     * 一段复制方法
     */
    private boolean copyAssetFile(String dir, String file) {
        FileUtils.createOrExistsDir(dir);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dir + File.separator + file));
             BufferedInputStream bis = new BufferedInputStream(Utils.getApp().getAssets().open("h5_resource" + File.separator + file))) {

            byte[] buffer = new byte[2048];
            int length;

            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.logNativeError("本地资源应用失败:", e);
            return false;
        }
    }

    /**
     * Emits one absolute path per file found in the cache "localResource" folder after
     * extractResources has rebuilt it.
     */
    private Observable<String> loadLocalResources() {
        return Observable
                // 使用app内assets 资源
                .just(StorageUtils.getCacheDirPath() + File.separator + "localResource")
                .map(this::extractResources)
                .flatMap(Observable::fromArray);
    }

    /**
     * Copies each named zip out of the assets in list order, emitting its cached path, or an empty
     * string when the copy failed.
     */
    private Observable<String> unzipResources(List<String> zips) {
        return Observable
                .fromIterable(zips)
                .map(this::copyResourceToLocal);
    }

    private String[] extractResources(String path) throws Exception {
        // Starts from an empty directory: a plain file at the path is deleted, a missing directory
        // is created, and old contents are removed, so only files copied in this run are returned.
        File localFile = new File(path);
        if (localFile.exists() && localFile.isFile()) {
            localFile.delete();
        }
        if (!localFile.exists()) {
            localFile.mkdir();
        }

        if (localFile.list().length != 0) {
            FileUtils.deleteAllInDir(localFile);
        }

        // 1、查询app支持的资源
        ArrayList<ResourceConfigBean> resourceConfigLists = GlobalState.getAppConfig().getResourceConfigLists();
        // 2、复制assets 中的资源到文件夹
        String[] list = Utils.getApp().getAssets().list("h5_resource");
        if (null != list) {
            for (ResourceConfigBean resourceConfigBean : resourceConfigLists) {
                String resourceKey = resourceConfigBean.getResourceKey();
                // Matching is by substring, so an asset matching several keys is copied once per
                // key onto the same target. For example, keys "math" and "read" with assets
                // "math_1.zip", "read.zip" and "art.zip" copy the first two and return their two
                // paths.
                for (String file : list) {
                    if (file.contains(resourceKey)) {
                        // 2、复制资源到指定目录
                        copyAssetFile(path, file);
                    }
                }
            }
            // Paths come from listing the directory after copying, not from copyAssetFile's return
            // values.
            File fileDir = new File(path);
            File[] files = fileDir.listFiles();

            // 3、返回资源文件路径
            String[] zipPaths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                zipPaths[i] = files[i].getAbsolutePath();
            }
            return zipPaths;
        }
        // With no asset listing, no paths are emitted, so nothing is extracted and the run ends
        // with result true.
        return new String[0];
    }

    private String copyResourceToLocal(String resource) throws Exception {
        // 拷贝h5zip到cache
        String path = StorageUtils.getCacheDirPath();

        // The zip name is looked up under the assets "h5_resource" folder. The empty string
        // returned on failure makes the extraction step count this zip as false.
        if (copyAssetFile(path + File.separator + "localResource", resource)) {
            return StorageUtils.getCacheDirPath() + File.separator + "localResource" + File.separator + resource;
        }
        return "";
    }

    private void emitEmptyResult(ArrayList needDownLoadList, Integer ignored) throws Exception {
        getResultSubject().onNext(null == needDownLoadList ? new ArrayList<>() : needDownLoadList);
    }

    /**
     * Built-in flag first. Otherwise, with no zips, nothing is copied and the subscriber emits the
     * needed-download list.
     * Otherwise each given zip is copied into the cache.
     */
    private ObservableSource<String> resolveResources(boolean flowLocal, List<String> zips, ArrayList needDownLoadList, Integer upDate) throws Exception {
        if (flowLocal) {
            return loadLocalResources();
        } else if (null == zips || zips.size() == 0) {
            return Observable.empty();
        } else {
            return unzipResources(zips);

        }
    }

    public PublishSubject<List<ResourceConfigBean>> getResultSubject() {
        return resultSubject;
    }

    /**
     * 应用本地资源，并通过结果Subject发出需下载的资源列表
     *
     * @param needLoadLocalRes 是否使用内置资源
     * @param zipPaths         使用内置资源的解压包地址
     */
    public void applyLocalResources(boolean needLoadLocalRes,
                                    List<String> zipPaths,
                                    ArrayList<ResourceConfigBean> needDownLoadList,
                                    ArrayList<ResourceConfigBean> list) {
        LogUtil.logNativeInfo("本地资源:" + (zipPaths == null ? "" : zipPaths.toString()));
        LogUtil.logNativeInfo("需下载资源:" + (needDownLoadList == null ? "" : needDownLoadList.toString()));
        LogUtil.logNativeInfo("全部下载资源:" + (list == null ? "" : list.toString()));
        LocalResourceBean localResourceBean = LocalResourceBeanDoKV.newInstance().getLocalResourceBean();

        // 先清除
        if (localResourceBean == null) {
            localResourceBean = new LocalResourceBean();
        } else {
            // Clearing the stored list means the bean saved later holds only zips extracted by
            // this call.
            localResourceBean.getLocalResourceList().clear();
        }

        // Effectively final alias so the map lambda and the observer fill and save the same bean.
        LocalResourceBean finalLocalResourceBean = localResourceBean;

        Observable
                .just(1)
                // 根据情况处理加载资源
                .concatMap(code -> resolveResources(needLoadLocalRes, zipPaths, needDownLoadList, code))

                .map(zip -> {
                    // An empty path from a failed copy counts as a failure and no extraction is
                    // attempted.
                    if (StringUtils.isEmpty(zip)) {
                        return false;
                    }
                    LogUtil.logNativeInfo("解压本地资源：" + zip);
                    new ZipExtractor().extract(zip, StorageUtils.getH5Dir());
                    // Only zips that extracted without throwing are recorded. An exception from
                    // ZipExtractor goes to onError instead.
                    finalLocalResourceBean.getLocalResourceList().add(zip);
                    return true;
                })
                .toList()
                .toObservable()
                .map(successStatus -> {
                    // Any false makes the whole run false. An empty list, for example when
                    // Observable.empty() was chosen, yields true.
                    for (Boolean res : successStatus) {
                        if (!res) {
                            return false;
                        }
                    }
                    return true;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error the full resource list, or an empty list if it is null, is
                        // emitted, and the bean is not saved.
                        getResultSubject().onNext(null == list ? new ArrayList<>() : list);
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // 本地资源信息入库
                        LocalResourceBeanDoKV.newInstance().setLocalResourceBean(finalLocalResourceBean);

                        // Runs after the bean has been saved, whether or not every zip succeeded.
                        ClassReminder.getInstance().cancelCountdown(true);

                        // With bundled resources, success emits an empty list and failure emits
                        // the full list. Otherwise the caller's needed-download list is passed on.
                        // In every case a null list becomes an empty one.
                        if (needLoadLocalRes) {
                            if (result) {
                                LogUtil.logNativeInfo("本地资源应用成功");
                                getResultSubject().onNext(new ArrayList<>());
                            } else {
                                LogUtil.logNativeWarn("本地资源应用失败");
                                getResultSubject().onNext(null == list ? new ArrayList<>() : list);
                            }
                        } else {
                            getResultSubject().onNext(null == needDownLoadList ? new ArrayList<>() : needDownLoadList);
                        }
                    }

                });
    }
}
