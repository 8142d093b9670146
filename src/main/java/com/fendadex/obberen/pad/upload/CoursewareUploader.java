/*
 * Finds recorded class-playback folders on disk, zips them, uploads each zip to Tencent COS with a
 * signature issued by the server, then tells the server the upload finished and deletes the local
 * copies. Work enters through a startup scan in the constructor and through three EventBus
 * subscriptions keyed to the activity. These feed folders or zip paths into compressCourseware and
 * handleZipPath, which then run startUpload, startTencentUpload, onSdkUploadResult and
 * onServerNotifyResponse in that order. Each chain runs on RxSchedulers.io and is added to one
 * shared CompositeDisposable that release disposes. Results reach the optional UploadCallback on
 * the UI thread, and paired PreviewBridge/SlsEventLogger start and stop calls time each stage.
 */
package com.fendadex.obberen.pad.upload;

import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.FileMd5;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseTimeBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.SaveRecordDataBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.FileTailUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.helper.bugly.exception.CosSignatureException;
import com.fendadex.obberen.pad.exception.CosUploadException;
import com.fendadex.obberen.pad.exception.FileOperationException;
import com.fendadex.obberen.pad.exception.FileStatusException;
import com.fendadex.obberen.pad.helper.bugly.exception.UploadStatusException;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Playback folders are stored per user under liveCourseDir/<uid>/playback_<channelId>, and every
 * zip goes into the single zipDir. The scanning code relies on these names to tell which folders
 * already have a zip.
 */
public class CoursewareUploader {

    /**
     * Serves as the EventBus subscriber key and, when it implements UploadCallback, as the
     * callback object; release sets it to null.
     */
    private AppCompatActivity activity;
    /**
     * Holds every Rx subscription started here, so release can cancel all pending work in one
     * call.
     */
    private CompositeDisposable disposables;

    /**
     * 上传回调
     */
    private CoursewareUploader.UploadCallback callback;
    /**
     * 课程回放根路径
     */
    private final String liveCourseDir = StorageUtils.getResourceDir().getAbsolutePath() + File.separator + "liveCourseDir";

    /**
     * 压缩文件存放路径
     */
    private final String zipDir = liveCourseDir + File.separator + "zip";

    /**
     * The listeners are registered before the login check, so the subscriptions exist even when no
     * user is logged in at construction; each handler repeats the login check when it fires. The
     * callback field stays null until an event handler assigns it.
     */
    public CoursewareUploader(AppCompatActivity context) {
        this.activity = context;

        this.disposables = new CompositeDisposable();

        registerListeners(context);

        if (!RouterServices.getLoginService().isLoggedIn()) {
            AppLog.verbose("用户未登录");
            return;
        }


        StatusEvent.report(2014,"msg","启动重新上传的检查");

        // The startup scan re-uploads leftover zips and zips finished playback folders; since
        // callback is still null here, this run reports nothing to the UI.
        scanZipFiles();
    }

    /**
     * Error handler of the status-update chain started in onSdkUploadResult. It receives network
     * failures and also the IllegalAccessException that onCosUploadSuccess emits for a non-200
     * reply. It closes tracking steps 6 and 7, both opened in onSdkUploadResult, as failures and
     * reports the channel, uid and file id.
     */
    private void reportUploadStatusFailure(String channelId, String uid, int fileId, Throwable throwable) throws Exception {
        LogUtil.logNativeVerbose("课件上传-上传成功后，后台状态更新失败,mCallback is null?"
                + (callback == null));
        // The notify methods call the callback without checking it, so every caller checks for
        // null before posting to the UI thread.
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> {
                notifyUploadFailed(channelId);
            });
        }

        PreviewBridge.endTrack(
                6,
                "spent_Time",
                "0",
                "Isitsuccessful",
                "失败",
                "reason",
                throwable.getMessage()
        );
        SlsEventLogger.stop("update_file_upload_status")
                .state(0)
                .errorType("E1")
                .errorCode("E100000001")
                .errorMsg(throwable.getMessage())
                .send();

        PreviewBridge.endTrack(
                7,
                "spent_Time",
                "0",
                "Isitsuccessful",
                "失败",
                "reason",
                throwable.getMessage()
        );
        SlsEventLogger.stop("recorded_resources_upload_success")
                .state(0)
                .errorType("E1")
                .errorCode("E100000001")
                .errorMsg(throwable.getMessage())
                .send();


        BuglyUtils.postException(UploadStatusException.createUploadStatusException(channelId, uid, fileId));

        EventInfo eventInfo = new EventInfo();
        eventInfo.name = RouterServices.getLoginService().getUid() + "";
        eventInfo.key = "Service Ttachment Throwable" + throwable.getMessage();
        StatusEvent.report(117, "data", GsonUtils.toJson(eventInfo), "type", "回放");

        StatusEvent.report(2014, "msg", "腾讯云上传成功后，后台状态更新失败,原因是" + throwable.toString());
        LogUtil.logNativeVerbose("课件上传-上传成功后，后台状态更新失败,原因是 "
                + throwable.toString() + "; channelId is " + channelId + ";fileId is " + fileId);
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
    }

    /**
     * 通知签名错误
     *
     * @param channelId 房间号
     */
    private void notifySignatureError(String channelId) {
        // Like every notify method except notifyComplete, this maps its failure to onError2 with
        // the room id.
        callback.onError2(channelId);
    }

    /**
     * 服务器保存失败
     *
     * @param channelId 房间号
     */
    private void notifyServerSaveFailed(String channelId) {
        callback.onError2(channelId);
    }

    private void notifyComplete() {
        // The only success signal; onServerNotifyResponse triggers it after the server answers
        // saveRecordData with code 200.
        callback.onComplete();
    }

    /**
     * 通知状态更新失败
     *
     * @param channelId 房间号
     */
    private void notifyStatusUpdateFailed(String channelId) {
        callback.onError2(channelId);
    }

    /**
     * 通知 上传失败
     *
     * @param channelId 房间号
     */
    private void notifyUploadFailed(String channelId) {
        callback.onError2(channelId);
    }

    private void notifyZipFailed(String channelId) {
        callback.onError2(channelId);
    }

    private void notifyTokenFailed(String channelId) {
        callback.onError2(channelId);
    }

    /**
     * 释放事件监听和订阅
     */
    public void release() {
        // Unregisters by the same activity key used in registerListeners, then disposes all
        // pending chains. A disposed CompositeDisposable disposes anything added to it later, so
        // chains started after this are cancelled at once.
        if (activity != null) {
            EventBus.getInstance().unregister(activity);
            activity = null;
        }
        if (disposables != null)
            disposables.dispose();
    }

    private void registerListeners(AppCompatActivity context) {
        // All three subscriptions use the activity as the key, so release removes them together.
        EventBus.getInstance().subscribe(context, "courseware_upload_key", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String roomId) {
                // Adopts the activity as callback only when none is set, so a callback that is
                // already set is kept.
                if (callback == null) {
                    if (context instanceof UploadCallback) {
                        LogUtil.logNativeVerbose("课件上传 设置 回调 成功");
                        callback = (UploadCallback) context;
                    }
                }
                if (!RouterServices.getLoginService().isLoggedIn()) {
                    AppLog.verbose("用户未登录");
                    return;
                }
                StatusEvent.report(1001, "msg", "启动上传");
                // findPlaybackDir returns null when no folder matches; zipAndUpload then calls
                // onEmpty instead of zipping.
                File playbackDir = findPlaybackDir(roomId);
                LogUtil.logNativeVerbose("课件上传-启动");
                zipAndUpload(playbackDir, roomId);
            }
        });
        EventBus.getInstance().subscribe(context, "courseware_upload_callback_key", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String roomId) {
                LogUtil.logNativeVerbose("课件上传 roomId :" + roomId);
                // Unlike the first handler, this one replaces the callback every time, then runs
                // the same full scan as the constructor.
                if (context instanceof UploadCallback) {
                    callback = (UploadCallback) context;
                }

                if (!RouterServices.getLoginService().isLoggedIn()) {
                    AppLog.verbose("用户未登录");
                    return;
                }
                StatusEvent.report(1001, "msg", "启动上传");
                scanZipFiles();
            }
        });
        // 消息格式为 "原zip路径=目标文件名"，复制到压缩目录后重新上传
        EventBus.getInstance().subscribe(context, "courseware_upload_zip_key", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String msg) {
                // Clearing the callback means the re-upload started by this message reports
                // nothing to the UI.
                callback = null;
                // Both checks must pass before the split. Example:
                // "/sdcard/a.zip=playback_123.zip" copies the file to zipDir/playback_123.zip, and
                // handleZipPath later renames it to playback_123_<uid>.zip before uploading.
                if (!RouterServices.getLoginService().isLoggedIn() || !msg.contains("=")) {
                    AppLog.verbose("用户未登录或者路径不对");
                    return;
                }
                String[] split = msg.split("=");
                // split[1] is the text after the first "="; any text after a second "=" is
                // ignored.
                String s = zipDir + File.separator + split[1];
                AppLog.verbose("启动zip文件重新上传,s is " + s);
                // The source is passed to FileUtils.delete and a rescan starts only when
                // FileUtils.copy reports success. Otherwise the message is only logged.
                if (FileUtils.copy(split[0], s)) {
                    AppLog.verbose("文件复制成功,删除原文件,重新上传");
                    FileUtils.delete(split[0]);
                    scanZipFiles();
                } else {
                    AppLog.verbose("文件复制失败,上传失败");
                }
            }
        });
    }

    private File findPlaybackDir(String channelId) {
        // Searches liveCourseDir/<uid> for the given room's folder, which zipAndUpload then
        // compresses. A missing user folder is also posted to Bugly, while a missing room folder
        // is only reported as status 2001.
        File dir = new File(liveCourseDir, RouterServices.getLoginService().getUid() + "");
        if (!dir.exists()) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            BuglyUtils.postException(
                    FileOperationException.createFileMessageException(channelId, "", "课件上传-本地没有上传的json文件")
            );
            StatusEvent.report(2001, "msg", "课件上传-本地没有找到上传的json文件");
            return null;
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            // The first entry in listFiles order wins. It must be named "playback_" plus the room
            // id, and it must hold a regular file named playback_student.json.
            for (File file : files) {
                // 只取该房间下含有 playback_student.json 的回放文件夹
                if (!("playback_" + channelId).equals(file.getName())) {
                    continue;
                }
                // listFiles is called again on each use; a null result means the path is not a
                // readable directory.
                if (file.listFiles() != null && file.listFiles().length > 0) {
                    for (File jsonFile : file.listFiles()) {
                        if ("playback_student.json".equals(jsonFile.getName())
                                && jsonFile.isFile()) {
                            return file;
                        }
                    }
                }
            }
        }
        StatusEvent.report(2001, "msg", "课件上传-本地没有找到上传的json文件");
        return null;
    }

    private void scanZipFiles() {
        // This list is shared by the two flatMap lambdas: the first fills it with stripped zip
        // names and the second reads it, so the stages must run in this order.
        List<String> fileNames = new ArrayList<>();
        // The first flatMap lists zipDir. The second starts zipping of finished folders and emits
        // each zip that already exists to uploadZip.
        Disposable disposable = Observable.just(zipDir)
                .flatMap(zipDir -> {
                    File zipDirFile = new File(zipDir);
                    ZipFileHolder zipFileHolder = new ZipFileHolder();
                    if (!zipDirFile.exists()) {
                        LogUtil.logCourse("课件上传-本地没有上传的zip文件");
                        StatusEvent.report(2003, "msg", "课件上传-本地没有上传的zip文件");
                        return Observable.just(zipFileHolder);
                    } else {
                        List<File> zipFiles = new ArrayList<>();
                        File[] files = zipDirFile.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file.getName().endsWith(".zip")) {
                                    // Stripping the prefix and extension makes the names
                                    // comparable with folder names in filterUploadDirs. Example:
                                    // playback_123_42.zip becomes 123_42.
                                    fileNames.add(file.getName().replaceAll("playback_", "").replaceAll(".zip", ""));
                                    zipFiles.add(file);
                                }
                            }
                            // When the directory is empty, files stays null, and
                            // uploadFilesAfterScan treats null like an empty list.
                            zipFileHolder.setFiles(zipFiles);
                        }
                        return Observable.just(zipFileHolder);
                    }
                })
                .flatMap(zipFileListHolder -> uploadFilesAfterScan(fileNames, zipFileListHolder))
                .subscribeOn(RxSchedulers.io())
                .subscribe(this::uploadZip, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    /**
     * Runs inside the scan chain. It first removes folders that already have a zip, then starts
     * filterByChannel as its own subscription without waiting for it, and finally returns the zips
     * found by this scan. Zips that filterByChannel creates are not in this emission; they reach
     * handleZipPath through filterByChannel's own subscriber.
     */
    private io.reactivex.ObservableSource<? extends File> uploadFilesAfterScan(List<String> fileNames, ZipFileHolder zipFileGroups) throws Exception {
        List<File> files;
        /**
         * 删除已压缩过的回放文件夹，取出其余含有 json 文件的文件夹
         */
        files = filterUploadDirs(fileNames);

        /**
         * 查询房间状态，补全 json 文件后压缩上传
         */
        filterByChannel(files);

        /**
         * 上传本地已有Zip
         */
        if (zipFileGroups.getFiles() != null
                && zipFileGroups.getFiles().size() > 0) {
            // Each zip is emitted on its own, so uploadZip and every later stage run once per zip,
            // each with its own signature request and upload.
            return Observable.fromIterable(zipFileGroups.getFiles());
        } else {
            return Observable.empty();
        }
    }

    private void uploadZip(File file) throws Exception {
        // A null file is skipped. Any other file goes by absolute path into handleZipPath, the
        // same entry point used right after compression.
        if (file == null) {
            return;
        }
        String targetPath = file.getAbsolutePath();
        handleZipPath(targetPath);
    }

    /**
     * 补全回放 json 文件结尾的 "}}"
     */
    static File completePlaybackJson(File playbackDir) throws Exception {
        // The tail is read with FileTailUtils.readTail and a count of 6, and "}}" is appended
        // unless the tail already ends with "]}}" or ":{}}". Example: a tail ending in "]" gets
        // "}}" and then ends with "]}}", so a second call leaves the file unchanged. The same
        // folder is returned so the method can serve as a map step.
        File studentJson = new File(playbackDir, "playback_student.json");
        String lastString = FileTailUtils.readTail(studentJson, 6, StandardCharsets.UTF_8);
        if (lastString != null && !TextUtils.isEmpty(lastString) && !lastString.endsWith("]}}")
                && !lastString.endsWith(":{}}")) {
            FileTailUtils.appendText(studentJson, "}}", "UTF-8");
        }
        return playbackDir;
    }

    private void onZipError(String channelId, Throwable throwable) throws Exception {
        // Error path of zipAndUpload; it also receives exceptions from completePlaybackJson and
        // compressCourseware, because they run in the same chain.
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> {
                notifyZipFailed(channelId);
            });
        }
        StatusEvent.report(2002, "msg", "课件上传-课件压缩失败！");
        LogUtil.logNativeError("课件上传-课件压缩失败！", throwable);
    }

    /**
     * 删除已压缩过的回放文件夹，返回含有 playback_student.json 的文件夹
     *
     * @param uploadDirs 已压缩的文件名
     */
    private List<File> filterUploadDirs(List<String> uploadDirs) {
        // Example with uid 42: scanZipFiles lists "123_42" for playback_123_42.zip, so folder
        // playback_123 gives dirName "123", matches the "_42" form and is deleted. The plain "123"
        // form matches zips without a uid. A kept folder only needs an entry named
        // playback_student.json; unlike findPlaybackDir, this does not check that the entry is a
        // regular file.
        File dir = new File(liveCourseDir, RouterServices.getLoginService().getUid() + "");
        List<File> uploadZipFiles = new ArrayList<>();
        if (!dir.exists()) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            StatusEvent.report(2001, "msg", "课件上传-本地没有找到上传的json文件");
            return uploadZipFiles;
        }

        File[] files2 = dir.listFiles();
        if (files2 != null && files2.length > 0) {
            for (File file : files2) {
                // A folder whose name without "playback_" is in the scanned zip list already has a
                // zip. It is handed to FileUtils.delete and is not returned for zipping again.
                String dirName = file.getName().replaceAll("playback_", "");
                if (uploadDirs.contains(dirName)
                        || uploadDirs.contains(dirName + "_" + RouterServices.getLoginService().getUid())) {
                    FileUtils.delete(file);
                    continue;
                }

                // 跳过空文件夹
                if (file.listFiles() == null || file.listFiles().length <= 0) {
                    continue;
                }
                // The first matching entry adds the folder once and ends the inner loop.
                for (File jsonFile : file.listFiles()) {
                    if ("playback_student.json".equals(jsonFile.getName()) )  {
                        uploadZipFiles.add(file);
                        break;
                    }
                }
            }
        }
        return uploadZipFiles;
    }

    private void zipAndUpload(File playbackDir, String channelId) {
        // Handles an explicit upload request for one room. A null folder goes straight to onEmpty
        // when a callback exists, with no zipping. Otherwise, on the io scheduler, the JSON tail
        // is completed, the folder is compressed and the path is passed to handleZipPath.
        if (playbackDir == null) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            if (callback != null) {
                callback.onEmpty("本地没有课程回放数据");
            }
            return;
        }

        CoursewareUploader self = this;
        //首先进行文件压缩
        Disposable disposable = Observable
                .just(playbackDir)
                .map(CoursewareUploader::completePlaybackJson)
                .filter(file -> {
                    // Objects.nonNull is only available from API level 24 on Android, so on older
                    // levels every item passes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        return Objects.nonNull(file);
                    } else {
                        return true;
                    }
                })
                .flatMap(self::compressCourseware)
                .subscribeOn(RxSchedulers.io())
                .subscribe(self::handleZipPath, e -> {
                    onZipError(channelId, e);
                });
        disposables.add(disposable);
    }

    /**
     * 判断房间是否已下课，并压缩上传
     */
    private void filterByChannel(List<File> uploadDirList) {
        // 该目录下没有json配置文件，即本地没有上传的课件
        if (uploadDirList.size() == 0) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            StatusEvent.report(2001, "msg", "课件上传-本地没有找到上传的json文件");
            return;
        }
        CoursewareUploader self = this;

        // For each candidate folder, the server is asked for the channel list of the room id taken
        // from the folder name, and Observable.zip pairs the reply with the folder. Folders whose
        // room id appears in the list get their JSON tail completed and go on to
        // compressCourseware and handleZipPath. All other folders become new File(""), which the
        // exists filter drops, so they stay on disk for a later scan.
        Disposable disposable1 = Observable
                .fromIterable(uploadDirList)
                .flatMap(file -> {
                    String name = file.getName();
                    // The room id is the second "_" part: playback_123 gives "123". It is used
                    // both for the request and for matching the returned entries.
                    String[] split = name.split("_");
                    return Observable.zip(
                            Observable.just(file),
                            ApiService.getInstance().getRecordApi().getChannelList(split[1]),
                            (folder, r) -> {
                                JsonObject data = r.getData();
                                JsonElement channelList = data.get("channelList");
                                if (channelList != null && !channelList.isJsonNull()
                                        && channelList.isJsonArray() && channelList.getAsJsonArray().size() != 0) {
                                    JsonArray jsonList = channelList.getAsJsonArray();
                                    boolean isFind = false;
                                    Iterator<JsonElement> it = jsonList.iterator();
                                    while (it.hasNext()) {
                                        JsonElement jsonElement = it.next();
                                        // getAsString throws for an element that is an array or
                                        // object, which sends the whole chain to its error
                                        // handler.
                                        String asString = jsonElement.getAsString();
                                        if (asString.equals(split[1])) {
                                            //填充"}}"
                                            File pcJson = new File(folder, "playback_student.json");
                                            // Same tail rule as completePlaybackJson;
                                            // TextUtils.isEmpty treats a null tail as empty, so
                                            // nothing is appended in that case.
                                            String lastString = FileTailUtils.readTail(pcJson, 6, StandardCharsets.UTF_8);
                                            if (!TextUtils.isEmpty(lastString) && !lastString.endsWith("]}}") &&
                                                    !lastString.endsWith(":{}}")) {
                                                FileTailUtils.appendText(pcJson, "}}", "UTF-8");
                                            }
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        return folder;
                                    } else {
                                        LogUtil.logNativeVerbose("课件上传-房间获取数据为空,该房间" + split[1] + "可能没有下课");
                                        // An empty path never exists, so the exists filter below
                                        // drops this value instead of zipping it.
                                        return new File("");
                                    }
                                } else {
                                    if (KLConfigs.isDebug()) {
                                        ToastHelper.showInfo("房间获取数据为空,该房间" + split[1] + "可能没有下课");
                                    }
                                    LogUtil.logNativeVerbose("课件上传-房间获取数据为空,该房间" + split[1] + "可能没有下课");
                                    return new File("");
                                }
                            }
                    );
                })
                .filter(File::exists)
                .flatMap(file -> self.compressCourseware(file))
                .subscribeOn(RxSchedulers.io())
                .subscribe(self::handleZipPath, e -> {
                    if (KLConfigs.isDebug()) {
                        e.printStackTrace();
                    }
                    StatusEvent.report(2002, "msg", "课件上传-课件压缩失败！");
                    LogUtil.logNativeError("课件上传-课件压缩失败！", e);
                });
        disposables.add(disposable1);
    }

    /**
     * 压缩课件文件
     * @param file 回放文件夹
     * @return 压缩文件路径，压缩失败时为空字符串
     * @throws IOException
     */
    private io.reactivex.ObservableSource<? extends String> compressCourseware(File file) throws IOException {
        // zipDir must exist before ZipUtils writes the archive into it.
        FileUtils.createOrExistsDir(zipDir);
        String uid = RouterServices.getLoginService().getUid() +"";
        // Example with uid 42: folder playback_123 becomes zipDir/playback_123_42.zip. The uid
        // suffix is what filterUploadDirs and handleZipPath match on later.
        String targetPath = zipDir
                + File.separator
                + file.getName().replaceAll(".json", "")
                + "_" + uid + ".zip";
        LogUtil.logNativeInfo("课件上传-压缩文件路径为" + targetPath);
        // The folder is passed to FileUtils.delete only when ZipUtils.zipFile reports success. On
        // failure the folder stays on disk.
        if (ZipUtils.zipFile(file.getAbsolutePath(), targetPath)) {
            FileUtils.delete(file);
            return Observable.just(targetPath);
        } else {
            BuglyUtils.postException(FileOperationException.createFilePathException(file.getName().replaceAll("playback_", ""), file.getAbsolutePath()));
            LogUtil.logNativeVerbose("课件上传-文件压缩失败,路径为:" + file.getAbsolutePath());
            // The empty string contains no separator, so handleZipPath takes its failure branch
            // for it.
            return Observable.just("");
        }
    }

    private void handleZipPath(String targetPath) {
        AppLog.verbose("targetPath :" + ((targetPath == null) ? "null" : targetPath));
        // Both fresh and leftover zips arrive here. A null path, or the "" from a failed
        // compression, counts as a zip failure and is reported with an empty room id through
        // notifyZipFailedNoArg.
        if (targetPath == null || !targetPath.contains("" + File.separator)) {
            ToastHelper.showError("课件压缩失败！");
            LogUtil.logNativeVerbose("课件上传-课件压缩失败！");
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    notifyZipFailedNoArg();
                });
            }
            StatusEvent.report(2002, "msg", "课件上传-课件压缩失败！");
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid() + "";
            eventInfo.key = "课件压缩失败";
            StatusEvent.report(117, "data", GsonUtils.toJson(eventInfo), "type", "回放");
        } else {
            PreviewBridge.startTrack(3, "spent_Time");
            SlsEventLogger.start("start_upload_recorded_resources");
            //开始上传
            String uid = RouterServices.getLoginService().getUid() +"";
            // Room id example with uid 42 and path .../zip/playback_123_42.zip: the part from the
            // last separator is "/playback_123_42.zip". Removing "_42" gives "/playback_123.zip",
            // the last "_" part is "123.zip", and dropping ".zip" leaves "123".
            int i = targetPath.lastIndexOf("" + File.separator);
            String split = targetPath.substring(i);
            split = split.replaceAll("_" + uid, "");
            String[] channel = split.split("_");
            String channelId = channel[channel.length - 1].replaceAll(".zip", "");
            StatusEvent.report(1001, "msg", "发起请求获取腾讯云的id和token");
            LogUtil.logNativeVerbose("课件上传-发起请求获取腾讯云的id和token，"
                    + "channelId is " + channelId + " ; targetPath is " + targetPath);

            File zip = new File(targetPath);
            // A zip without the uid in its name, such as one copied in by the zip-key event, is
            // copied to a name with "_<uid>" before ".zip", and the original is deleted. Example:
            // playback_123.zip becomes playback_123_42.zip. If the copy fails, the original is
            // kept and nothing is uploaded or sent to the callback.
            if (!zip.getName().contains(uid)) {
                String temp = zip.getName().replaceAll(".zip", "") + "_" + uid + ".zip";
                String targetPathNew = targetPath.substring(0, targetPath.lastIndexOf("" + File.separator));
                File zipNew = new File(targetPathNew + "" + File.separator + temp);
                if (!FileUtils.copy(zip,zipNew)) {
                    LogUtil.logNativeVerbose("课件上传-文件复制失败,路径为:" + targetPath);
                    StatusEvent.report(2002, "msg", "课件上传-文件复制失败！");
                    return;
                }
                FileUtils.delete(zip);
                String absolutePath = zipNew.getAbsolutePath();
                // Both branches pass the room id derived before any renaming, so the rename does
                // not change it.
                startUpload(absolutePath, channelId, uid);
            } else {
                String absolutePath = zip.getAbsolutePath();
                startUpload(absolutePath, channelId, uid);
            }
        }
    }

    private void notifyZipFailedNoArg() {
        // Used when no room id could be derived, so onError2 receives "".
        callback.onError2("");
    }

    /**
     * 开始上传
     *
     * @param targetPath 压缩文件路径
     * @param channelId  房间号
     * @param uid        uid
     */
    private void startUpload(String targetPath, String channelId, String uid) {
        // After a 1200 ms delay, the zip is hashed to an upper-case MD5, and its name, size, fixed
        // zip extension and MIME type, the MD5 and a COS object path are sent to getOssSignature.
        // Step 3, opened in handleZipPath, is closed as a success once hashing has finished. Step
        // 4 opens here and closes in onOssTokenReceived or onOssTokenError.
        LogUtil.logNativeInfo("课件上传-上传课程回顾文件start");
        PreviewBridge.startTrack(4, "spent_Time");
        SlsEventLogger.start("get_oss_token");
        Disposable disposable = Observable
                .just(new File(targetPath))
                .delay(1200L, TimeUnit.MILLISECONDS)
                .map(file -> FileMd5.getFileMd5(file).toUpperCase())
                .flatMap(md5 -> {
                    PreviewBridge.endTrack(
                            3,
                            "spent_Time",
                            "0",
                            "Isitsuccessful",
                            "成功",
                            "reason",
                            ""
                    );
                    SlsEventLogger.stop("start_upload_recorded_resources")
                            .state(1)
                            .send();

                    OssNotifySaveBean ossNotifySaveBean = new OssNotifySaveBean();
                    File fileName = new File(targetPath);
                    ossNotifySaveBean.setName(fileName.getName());
                    ossNotifySaveBean.setSize(FileUtils.getLength(fileName));
                    ossNotifySaveBean.setExt("zip");
                    ossNotifySaveBean.setMime("application/zip");
                    // The path is playback_record/playback_<channelId>/playback_student/ followed
                    // by the part of the local path from its last separator onward.
                    String str = "playback_record"
                            + "/" + "playback_" + channelId + "/"
                            + "playback_student" + "/"
                            + targetPath.substring(targetPath.lastIndexOf("" + File.separator));
                    ossNotifySaveBean.setPath(str);
                    ossNotifySaveBean.setDriver("tencent_oss");
                    ossNotifySaveBean.setMd5(md5);

                    return ApiService.getInstance().getRecordApi().getOssSignature(ossNotifySaveBean);
                })
                .subscribeOn(RxSchedulers.io())
                .subscribe(r -> onOssTokenReceived(targetPath, channelId, uid, r), e -> {
                    onOssTokenError(channelId, targetPath, e);
                });
        disposables.add(disposable);
    }

    private void onOssTokenReceived(String targetPath, String channelId, String uid, HttpResponse r) throws Exception {
        // Step 4 is closed as a success even when the data is null. The cast expects getData to
        // hold an OssSignatureBean, and startTencentUpload handles the null case.
        AppLog.debug("腾讯云 返回数据 是否为 null ：" + (r.getData() == null));

        PreviewBridge.endTrack(
                4,
                "spent_Time",
                "0",
                "Isitsuccessful",
                "成功",
                "reason",
                ""
        );
        SlsEventLogger.stop("get_oss_token")
                .state(1)
                .send();

        OssSignatureBean data = (OssSignatureBean) r.getData();
        startTencentUpload(data, targetPath, channelId, uid);
    }

    private void onOssTokenError(String channelId, String targetPath, Throwable e) throws Exception {
        // Every failure before the COS upload starts ends here. The room is sent to the UI as a
        // server-save failure, a CosSignatureException with the zip path is posted, and step 4 is
        // closed as failed.
        AppLog.debug("腾讯云上传失败异常");
        if (KLConfigs.isDebug()) {
            e.printStackTrace();
        }
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> {
                notifyServerSaveFailed(channelId);
            });
        }
        String error = "课件上传-获取腾讯云cos签名失败异常：" + e.getMessage() + "  ";
        BuglyUtils.postException(CosSignatureException.createCosSignatureException(channelId, targetPath, error));

        LogUtil.logNativeVerbose(error);
        EventInfo eventInfo = new EventInfo();
        eventInfo.name = RouterServices.getLoginService().getUid() + "";
        eventInfo.key = "获取腾讯云cos签名失败:" + e.getMessage();
        StatusEvent.report(2004, "data", GsonUtils.toJson(eventInfo), "type", "回放");
        StatusEvent.report(2005, "msg", "获取腾讯云 id 和 token 失败,原因是:" + e.getMessage());

        PreviewBridge.endTrack(
                4,
                "spent_Time",
                "0",
                "Isitsuccessful",
                "失败",
                "reason",
                e.getMessage()
        );
        SlsEventLogger.stop("get_oss_token")
                .state(0)
                .errorType("E1")
                .errorCode("E100000001")
                .errorMsg(e.getMessage())
                .send();
    }

    private void notifySdkFailed(String channelId) {
        callback.onError2(channelId);
    }

    private void startTencentUpload(OssSignatureBean ossSignatureBean, String targetPath, String channelId, String uid) {
        // With a signature, step 5 opens and CosUploader starts with the temporary credentials and
        // time window from getOssToken; step 5 closes in onResult or onError. Without one, status
        // 2006 is reported, the UI gets a token failure and the chain stops.
        if (ossSignatureBean == null) {
            StatusEvent.report(2006, "msg", "获取腾讯云 id 和 token 失败,原因是:返回数据解析失败");
            LogUtil.logNativeWarn("课件上传-获取腾讯云 id 和 token 失败,原因是:返回数据解析失败");
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    notifyTokenFailed(channelId);
                });
            }
        } else {
            StatusEvent.report(2007, "msg", "获取腾讯云 id 和 token 成功,启动腾讯云sdk");
            PreviewBridge.startTrack(5, "spent_Time");
            SlsEventLogger.start("cos_upload");

            OssSignatureBean.OssTokenBean ossToken = ossSignatureBean.getOssToken();
            CosUploader cosUploader = new CosUploader();
            LogUtil.logNativeInfo("课件上传-腾讯云sdk上传参数[cosPath: "
                    + ossSignatureBean.getPath() + "] ");
            LogUtil.logNativeInfo("课件上传-腾讯云sdk上传参数[filePath: "
                    + targetPath + "] ");

            // Bucket, domain and region each fall back on their own to the value stored in
            // OssConfigBeanDoKV when the server sends an empty string, so a reply can override any
            // subset of the three.
            String ossBucket = TextUtils.isEmpty(ossSignatureBean.getBucket()) ? OssConfigBeanDoKV.newInstance().getBucketKey() : ossSignatureBean.getBucket();
            String ossDomain = TextUtils.isEmpty(ossSignatureBean.getOssDomain()) ? OssConfigBeanDoKV.newInstance().getDomainKey() : ossSignatureBean.getOssDomain();
            String ossRegion = TextUtils.isEmpty(ossSignatureBean.getRegion()) ? OssConfigBeanDoKV.newInstance().getRegionKey() : ossSignatureBean.getRegion();
            cosUploader.uploadWithConfig(
                    ossBucket,
                    ossDomain,
                    ossRegion,
                    ossToken.getCredentials().getTmpSecretId(),
                    ossToken.getCredentials().getTmpSecretKey(),
                    ossToken.getCredentials().getSessionToken(),
                    ossToken.getStartTime(),
                    ossToken.getExpiredTime(),
                    ossSignatureBean.getPath(),
                    targetPath,
                    new CosUploader.ErrorCallback() {
                        @Override
                        public void onResult(boolean state, String ossKey) {
                            // A false state is handled like an error: step 5 closes as failed and
                            // the room gets onError2. onSdkUploadResult is reached only after this
                            // check.
                            if (!state) {
                                LogUtil.logNativeWarn("课件上传-腾讯云sdk上传失败了:state == TransferState.FAILED");
                                PreviewBridge.endTrack(
                                        5,
                                        "spent_Time",
                                        "0",
                                        "Isitsuccessful",
                                        "失败",
                                        "reason",
                                        "state == TransferState.FAILED"
                                );
                                SlsEventLogger.stop("cos_upload")
                                        .state(0)
                                        .errorMsg("state == TransferState.FAILED")
                                        .send();

                                BuglyUtils.postException(CosUploadException.createCosUploadException(channelId, ossBucket, ossSignatureBean.getPath(), "state == TransferState.FAILED"));
                                if (callback != null) {
                                    ThreadUtils.runOnUiThread(() -> {
                                        notifyChannelError(channelId);
                                    });
                                }
                                return;
                            }
                            PreviewBridge.endTrack(
                                    5,
                                    "spent_Time",
                                    "0",
                                    "Isitsuccessful",
                                    "成功",
                                    "reason",
                                    ""
                            );
                            SlsEventLogger.stop("cos_upload")
                                    .state(1)
                                    .send();

                            // The file id issued with the signature is passed on, and
                            // updateUploadStatus and saveRecordData both use it to identify this
                            // upload.
                            onSdkUploadResult(state, ossSignatureBean.getId(), channelId, targetPath, uid);
                        }

                        @Override
                        public void onError(String error) {
                            LogUtil.logNativeWarn("课件上传-腾讯云sdk上传失败了:" + error);
                            PreviewBridge.endTrack(
                                    5,
                                    "spent_Time",
                                    "0",
                                    "Isitsuccessful",
                                    "失败",
                                    "reason",
                                    error
                            );
                            SlsEventLogger.stop("cos_upload")
                                    .state(0)
                                    .errorType("E1")
                                    .errorCode("E100000001")
                                    .errorMsg(error)
                                    .send();
                            BuglyUtils.postException(CosUploadException.createCosUploadException(channelId, ossBucket, ossSignatureBean.getPath(), error));
                            if (callback != null) {
                                ThreadUtils.runOnUiThread(() -> {
                                    notifyUploadError(channelId);
                                });
                            }
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Progress values go unchanged to the UI thread; notifyProgress checks
                            // callback again because it runs later, on that thread.
                            if (callback != null) {
                                ThreadUtils.runOnUiThread(() -> {
                                    notifyProgress(progress);
                                });
                            }
                        }

                        private void notifyUploadError(String channelId) {
                            callback.onError2(channelId);
                        }

                        private void notifyChannelError(String channelId) {
                            callback.onError2(channelId);
                        }

                        private void notifyProgress(float progress) {
                            if (callback != null) {
                                callback.onProgress(progress);
                            }
                        }
                    });
        }
    }

    /**
     * Opens steps 6 and 7, then chains updateUploadStatus(fileId, 1), saveRecordData and
     * onServerNotifyResponse. Any error along the way, including a non-200 reply to the status
     * update, reaches reportUploadStatusFailure, which closes both steps as failures.
     */
    private void onSdkUploadResult(boolean state, int fileId, String channelId, String targetPath, String uid) {
        if (!state) {
            StatusEvent.report(2008, "msg", "课件上传-腾讯云sdk上传失败了");
            LogUtil.logNativeVerbose("课件上传-腾讯云sdk上传失败了 ");
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    notifySdkFailed(channelId);
                });
            }
            return;
        }
        PreviewBridge.startTrack(6, "spent_Time");
        SlsEventLogger.start("update_file_upload_status");
        PreviewBridge.startTrack(7, "spent_Time");
        SlsEventLogger.start("recorded_resources_upload_success");
        StatusEvent.report(2009, "msg", "课件上传-腾讯云sdk上传成功了");
        Disposable disposable = ApiService
                .getInstance()
                .getRecordApi()
                .updateUploadStatus(fileId, 1)
                .flatMap(response -> onCosUploadSuccess(channelId, uid, fileId, response))
                .subscribeOn(RxSchedulers.io())
                .subscribe(response -> onServerNotifyResponse(fileId, channelId, targetPath, uid, response), e -> {
                    reportUploadStatusFailure(channelId, uid, fileId, e);
                });
        disposables.add(disposable);
    }

    /**
     * Runs between the two server calls. On code 200 it sends saveRecordData with the course
     * timing values stored for this room in CourseTimeBean. Otherwise it notifies the UI, posts a
     * FileStatusException and returns an error Observable, so the chain goes to
     * reportUploadStatusFailure instead of onServerNotifyResponse.
     */
    private io.reactivex.ObservableSource<? extends HttpResponse> onCosUploadSuccess(String channelId, String uid, int fileId, HttpResponse response) throws Exception {
        if (response.getCode() == 200) {
            StatusEvent.report(2010, "msg", "前端上传腾讯云成功，告知服务器上传文件成功");
            LogUtil.logNativeWarn("课件上传-前端上传腾讯云成功，告知服务器上传文件成功");
            SaveRecordDataBean courseTimeData = CourseTimeBean.getSaveRecordDataBean(channelId);
            return ApiService
                    .getInstance()
                    .getRecordApi()
                    .saveRecordData(
                            uid,
                            channelId,
                            fileId,
                            courseTimeData.getStart_record_time(),
                            courseTimeData.getUrl_course_version(),
                            courseTimeData.getUrl_course_share(),
                            courseTimeData.getUrl_course_sdk(),
                            courseTimeData.getUrl_course(),
                            courseTimeData.getCourse_code(),
                            courseTimeData.getCpb_use(),
                            courseTimeData.getCourse_type(),
                            courseTimeData.getIs_big_live()
                    );
        }
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> {
                notifySignatureError(channelId);
            });
        }

        BuglyUtils.postException(FileStatusException.createFileStatusException(channelId, 1, fileId));

        StatusEvent.report(2011, "msg", "课件上传-前端上传腾讯云成功，告知服务器上传文件没有成功");
        return Observable.error(new IllegalAccessException("课件上传-前端上传腾讯云成功，告知服务器上传文件没有成功!"));
    }

    /**
     * Handles the saveRecordData reply. On 200 it sends completion, deletes the uploaded zip,
     * removes the stored course timing for the room, deletes
     * liveCourseDir/<uid>/playback_<channelId> and closes steps 6 and 7 as successes. Any other
     * code deletes nothing, so the zip stays in zipDir for the next scan, and both steps close as
     * failures.
     */
    private void onServerNotifyResponse(int fileId, String channelId, String targetPath, String uid, HttpResponse response) throws Exception {
        LogUtil.logNativeInfo("课件上传-腾讯云sdk上传成功了,已告知服务器上传文件的fileId:"
                + fileId + ",channelId is " + channelId);
        if (response.getCode() == 200) {
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    notifyComplete();
                });
            }
            StatusEvent.report(2012, "msg", "前端上传腾讯云成功，已告知服务器上传文件的id");
            AppLog.verbose("课件上传-删除压缩文件：filePath is " + targetPath);
            File targetFile = new File(targetPath);
            FileUtils.delete(targetFile);
            CourseTimeBean.remove(channelId);
            String replaceStr = liveCourseDir + File.separator + uid + File.separator + "playback_" + channelId;
            AppLog.verbose("课件上传-删除原文件：s is " + replaceStr);
            File originFile = new File(replaceStr);
            FileUtils.delete(originFile);
            PreviewBridge.endTrack(
                    6,
                    "spent_Time",
                    "0",
                    "Isitsuccessful",
                    "成功",
                    "reason",
                    ""
            );
            SlsEventLogger.stop("update_file_upload_status")
                    .state(1)
                    .send();

            PreviewBridge.endTrack(
                    7,
                    "spent_Time",
                    "0",
                    "Isitsuccessful",
                    "成功",
                    "reason",
                    ""
            );
            SlsEventLogger.stop("recorded_resources_upload_success")
                    .state(1)
                    .send();
        } else {
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    notifyStatusUpdateFailed(channelId);
                });
            }

            StatusEvent.report(2013, "msg", "上传成功后，后台状态更新失败是网络请求失败");
            LogUtil.logNativeInfo("课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败 ");
            PreviewBridge.endTrack(
                    6,
                    "spent_Time",
                    "0",
                    "Isitsuccessful",
                    "失败",
                    "reason",
                    "课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败"
            );
            SlsEventLogger.stop("update_file_upload_status")
                    .state(0)
                    .errorMsg("课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败")
                    .send();

            PreviewBridge.endTrack(
                    7,
                    "spent_Time",
                    "0",
                    "Isitsuccessful",
                    "失败",
                    "reason",
                    "课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败"
            );
            SlsEventLogger.stop("recorded_resources_upload_success")
                    .state(0)
                    .errorMsg("课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败")
                    .send();
        }
    }

    /**
     * 上传回调
     */
    public interface UploadCallback {
        /**
         * Called only from zipAndUpload, when no playback folder was found for the requested room.
         */
        void onEmpty(String message);

        /**
         * The single failure signal for every stage; the argument is the room id, or "" when it
         * could not be derived from the zip path.
         */
        void onError2(String channelId);

        /**
         * Fired only after the server answers saveRecordData with code 200.
         */
        void onComplete();

        /**
         * Receives the raw value from CosUploader.ErrorCallback.onProgress, delivered on the UI
         * thread.
         */
        void onProgress(float progress);
    }

    /**
     * Carries the zip list out of the first scan stage. files stays null when zipDir is missing or
     * empty, and uploadFilesAfterScan checks for that.
     */
    public static class ZipFileHolder {
        private List<File> files;

        public List<File> getFiles() {
            return files;
        }

        public void setFiles(List<File> files) {
            this.files = files;
        }
    }
}
