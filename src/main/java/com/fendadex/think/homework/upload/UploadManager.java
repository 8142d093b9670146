/*
 * Runs a multi-step upload job for a list of pictures or videos while a progress dialog shows how
 * far it has got. Pictures are compressed, and once all are done the compressed paths are uploaded
 * as one batch. Each video is transcoded or kept as it is, and a cover is found for it; all covers
 * are uploaded, then all videos, and each cover's id and url are copied into the matching video
 * result. Every batch goes through uploadToOss and startUploading, where the main-thread handler
 * sends files to the cloud one at a time. onUploadFinished hands the final list to the
 * UploadCallback, and cancel stops pending steps.
 */
package com.fendadex.think.homework.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FileUtils;
import com.fendadex.think.homework.file.FileResultBean;
import com.fendadex.think.homework.file.FileUploadBean;
import com.fendadex.think.homework.file.UploadListener;
import com.fendadex.think.homework.util.MediaUtils;
import com.fendadex.think.homework.util.NameUtils;
import com.fendadex.think.homework.util.VideoTranscoder;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.upload.OssUploadService;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.ImageUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.UploadFilesException;
import com.fendadex.obberen.pad.ui.dialog2.UploadFileDialog;
import com.linkedin.android.litr.TransformationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import top.zibin.luban.OnCompressListener;

public class UploadManager {

    /**
     * Created anew by each video job; released on video errors, at the end of a job and on cancel.
     */
    private VideoTranscoder transcoder;
    /**
     * Progress runs from 0 to 100: transcoding fills the first 30, the cover upload the next 2 and
     * the video upload the last 68; picture jobs use the whole range.
     */
    private UploadFileDialog progressDialog;
    /**
     * Set by each upload call; it receives the final results, and onCancel when the dialog reports
     * a re-upload.
     */
    private UploadCallback callback;
    private OssUploadService cloudUploader;
    private Context context;
    // 4097 默认，4098 图片，4099 视频
    private int uploadType;

    // 要上传的文件列表
    private List<FileUploadBean> files;

    /**
     * Number of files in the current job. Every progress formula divides by it, and uploadToCloud
     * compares positions with it to decide whether to send the next step.
     */
    private int totalCount;

    private int currentIndex;

    // 经过转码处理、待上传的视频文件路径
    private List<String> processedPaths;

    /**
     * Maps each transcode id to its output path, so onCompleted can find the file for the id it
     * receives; upload never clears it.
     */
    private HashMap<String, String> transcodeOutputs;

    // 云端上传目录前缀
    private String cloudFolder;
    /**
     * Listener of the batch started by the last startUploading call; the handler and the cloud
     * callbacks report each file to it.
     */
    private UploadListener listener;

    // 待上传文件的路径（压缩后的图片或视频封面）
    private List<String> uploadPaths;
    /**
     * Holds the listener made for the latest video. Each transform call gets its own instance, so
     * overwriting the field leaves earlier transforms unchanged.
     */
    private TransformationListener transcodeListener;
    /**
     * Message 1 moves to the next file. Since startUploading sets currentIndex to -1, its first
     * message starts at index 0. Past the last index, or once the job is cancelled, nothing
     * happens.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                currentIndex++;
            }

            if (cancelled || files == null || currentIndex >= files.size()) {
                return;
            }
            // result is replaced for every file and read in the cloud callbacks, so a file must
            // not start before the previous file's callback; only a finished upload or a missing
            // file sends the next message.
            FileUploadBean bean = files.get(currentIndex);
            result = new FileResultBean();
            result.setFileType(bean.getFileType());
            result.setPosition(bean.getPosition());
            boolean exists = FileUtils.isFileExists(bean.getFilePath());
            // A missing file is reported as failed with status 0 and the batch moves on, so it
            // still collects one result per file and can finish.
            if (listener != null && !exists) {
                result.setStatus(0);
                listener.onFailure(bean.getPosition(), "文件不存在！", result);
                // 消息处理时会把下标加一，跳到下一个文件
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            } else {
                uploadToCloud(bean);
            }
        }
    };
    // 图片和视频上传结果
    private FileResultBean result;
    private long lastTime = 0;
    /**
     * Sorted cover results kept from the cover batch, so the video batch can copy each cover's id
     * and url into the video result at the same index.
     */
    private List<FileResultBean> uploadedResults;
    /**
     * Set by cancel and cleared by upload; while it is set, the handler starts no file and
     * uploadToOss starts no batch.
     */
    private boolean cancelled;
    /**
     * Dialog progress at the start of a phase; cover and video progress are added on top of it.
     */
    private int baseProgress;

    /**
     * The context is cast to AppCompatActivity to reach its fragment manager for the dialog, so
     * any other context throws ClassCastException here.
     */
    public UploadManager(Context context) {
        this.processedPaths = new ArrayList<>();
        this.uploadPaths = new ArrayList<>();
        this.transcodeOutputs = new HashMap<>();
        this.totalCount = 0;
        this.currentIndex = -1;
        this.uploadType = 4097;
        this.context = context;
        cloudUploader = new OssUploadService();
        progressDialog = new UploadFileDialog(((AppCompatActivity) context).getSupportFragmentManager());
        progressDialog.setListener(new UploadFileDialog.DialogListener() {
            @Override
            public void onReUpload() {
                // A re-upload request from the dialog is passed on to the caller as onCancel.
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onClose() {
                cancel();
            }
        });
    }

    /**
     * Shows the message in the dialog without closing it; for video jobs it also releases the
     * transcoder.
     */
    private void showError(int reqType, String message, String logMessage) {
        LogUtil.logError("uploadFile", "upload file failed:" + logMessage);
        if (progressDialog != null) {
            progressDialog.setFailMessage(message);
        }
        if (reqType == 4099) {
            if (transcoder != null) {
                transcoder.release();
            }
        }
    }

    /**
     * Removing any queued message 1 before sending a new one keeps an old step from advancing
     * currentIndex a second time for the new batch.
     */
    private void startUploading(List<FileUploadBean> files, UploadListener listener) {
        if (files == null || files.size() == 0) {
            throw new NullPointerException("media file list has not file !!!");
        }
        this.files = files;
        this.listener = listener;
        currentIndex = -1;
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Compression callbacks can arrive in any order, so the collected paths only count finished
     * files. When the count reaches the list size, the list is rebuilt from each bean's compress
     * path, so path i belongs to file i; pictures finishing in the order 2, 0, 1 still upload as
     * 0, 1, 2.
     */
    private void collectImage(String path, List<FileUploadBean> files) {
        uploadPaths.add(path);
        if (uploadPaths.size() == files.size()) {
            // 图片上传
            uploadPaths.clear();
            for (FileUploadBean bean :
                    files) {
                uploadPaths.add(bean.getCompressPath());
            }
            uploadToOss(uploadPaths, 4098);
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress(float progress) {
        // Each finished video counts 100 and the current one adds progress times 100; the sum is
        // scaled to 30 and split over totalCount. Example: with two videos, one done and the other
        // at 0.5, (50 + 100) * 30 / 100 / 2 = 22 in integer division.
        int total = (int) (progress * 100) + processedPaths.size() * 100;
        total = total * 30 / 100 / totalCount;

        progressDialog.setProgress(total);
    }

    /**
     * The video and a null cover slot are appended at the same index, so cover i belongs to video
     * i. The cover upload starts only when every video has a slot and no slot is null, whichever
     * cover arrives last.
     */
    private void onVideoPrepared(FileUploadBean bean, final String path) {
        processedPaths.add(path);
        uploadPaths.add(null);
        ImageUtils.scanMediaFile(context, path);
        if (!TextUtils.isEmpty(bean.getVideoAlbumPath()) && new File(bean.getVideoAlbumPath()).exists()) {
            uploadPaths.set(processedPaths.size() - 1, bean.getVideoAlbumPath());
            if (uploadPaths.size() == totalCount && !uploadPaths.contains(null)) {
                // 视频封面上传
                uploadToOss(uploadPaths, 4100);
            }
        } else {
            // 获取视频缩略图
            fetchVideoCover(path);
        }
    }

    // 文件上传回调
    private void onUploadFinished(List<FileResultBean> results, int uploadType) {
        LogUtil.logInfo("uploadFile", "---上传文件回调---" + results.toString());
        // Sorting by position restores the order of the uploaded list, which is what lets cover i
        // be matched with video i below.
        Collections.sort(results, new Comparator<FileResultBean>() {
            @Override
            public int compare(FileResultBean o1, FileResultBean o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        boolean isUploadSuccess = true;
        // In the cover phase, any cover with status 0 stops the job; otherwise the videos are
        // uploaded as a new batch, and this method runs again with 4099.
        if (uploadType == 4100) { // 视频封面上传结束
            uploadedResults = results;
            for (FileResultBean result :
                    results) {
                if (result.getStatus() > 0) {
                    isUploadSuccess = true;
                } else {
                    isUploadSuccess = false;
                    break;
                }
            }
            if (isUploadSuccess) {
                // 视频上传
                uploadToOss(processedPaths, 4099);
            } else {
                showError(4099, "视频上传失败，请重试！", "视频封面上传失败");
            }
            return;
        } else if (uploadType == 4099) { // 视频上传结束
            // The merge runs only when the counts match; otherwise the video results are passed on
            // without cover ids.
            if (uploadedResults != null && uploadedResults.size() == results.size()) { // 将封面的id和地址放入视频上传后的结果
                for (int i = 0; i < results.size(); i++) {
                    FileResultBean resultBean = results.get(i);
                    resultBean.setFirstImgId(uploadedResults.get(i).getFileId());
                    resultBean.setFirstImgUrl(uploadedResults.get(i).getFileUrl());
                }
            }
            for (FileResultBean result :
                    results) {
                if (result.getStatus() > 0) {
                    isUploadSuccess = true;
                } else {
                    isUploadSuccess = false;
                    break;
                }
            }
            if (!isUploadSuccess) {
                showError(4099, "视频上传失败，请重试！", "视频上传失败");
                return;
            }
        }
        // This point is reached in the video phase only when every video succeeded, but for other
        // types whatever the statuses, so picture results may hold failures.
        LogUtil.logInfo("uploadFile", "---上传文件成功回调---" + results.toString());
        if (callback != null) {
            callback.onUploaded(results);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (transcoder != null) {
            transcoder.release();
        }
    }

    private void uploadToCloud(final FileUploadBean bean) {
        LogUtil.logInfo("uploadFile", "开始上传到腾讯云---start---" + currentIndex + "---" + bean.toString());
        final File file = new File(bean.getFilePath());

        // The folder is chosen once from the job type and kept for later jobs on this instance,
        // since upload does not reset it; video jobs store covers and videos in the same folder.
        if (TextUtils.isEmpty(cloudFolder)) {
            cloudFolder = uploadType == 4098 ?
                    String.format("app/student/thumbnail/%s/", RouterServices.getLoginService().getUid()) :
                    String.format("app/student/litterTeacherVideo/%s/", RouterServices.getLoginService().getUid());
        }

        cloudUploader.upload(file, cloudFolder, new com.fendadex.obberen.pad.upload.UploadListener() {

            @Override
            public void onSuccess(String id, String url) {
                if (listener != null) {
                    result.setStatus(1);
                    result.setFileId(id);
                    result.setFileUrl(url);
                    listener.onSuccess(bean.getPosition(), result);
                }
                // Positions equal list indices, so the last file sends no next step; the batch
                // ends when its result completes the list in uploadToOss.
                if (handler != null && bean.getPosition() < totalCount - 1) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFail(String text) {
                if (listener != null) {
                    result.setStatus(0);
                    listener.onFailure(bean.getPosition(), text, result);
                }
                if (handler != null && bean.getPosition() < totalCount - 1) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(bean.getPosition(), progress);
                }
            }
        });
    }

    private void uploadToOss(final List<String> uploadPaths, final int type) {

        LogUtil.logInfo("uploadFile", "---上传文件到云oss---" + uploadPaths.toString());

        // A cancelled job starts no further batch, so a cover or video phase that would follow
        // stops here.
        if (cancelled) {
            LogUtil.logInfo("uploadFile", "---用户取消上传文件---");
            return;
        }

        // Each path becomes a bean whose position is its index, with type 1 for a valid image and
        // 2 otherwise; these positions drive the sort and the cover-to-video match.
        final List<FileUploadBean> beans = new ArrayList<>();
        for (int i = 0; i < uploadPaths.size(); i++) {
            FileUploadBean bean = new FileUploadBean(i, uploadPaths.get(i));
            bean.setFileType(ImageUtils.isValidImage(uploadPaths.get(i)) ? 1 : 2);
            beans.add(bean);
        }
        progressDialog.setTitle("文件正在上传中...");
        baseProgress = progressDialog.getProgress();
        startUploading(beans, new UploadListener() {

            List<FileResultBean> results = new ArrayList<>();

            @Override
            public void onProgress(int position, float progress) {
                LogUtil.debugLog("uploadFile", "---upload progress is " + progress + "---" + position);
                // Each file keeps its last reported progress, and the sum is averaged over
                // totalCount. Example for videos: two files at 50 and 0 from a base of 32 give 50
                // / 2 = 25 and 25 * 68 / 100 = 17, so the dialog shows 49.
                int totalProgress = 0;
                for (FileUploadBean bean :
                        beans) {
                    if (bean.getPosition() == position) {
                        bean.setProgress((int) progress);
                    }
                    totalProgress += bean.getProgress();
                }
                if (type == 4100) {
                    totalProgress = totalProgress / totalCount;
                    totalProgress = baseProgress + totalProgress * 2 / 100;
                    LogUtil.debugLog("uploadFile", "---total progress: " + position + "---" + totalProgress);
                    progressDialog.setProgress(totalProgress);
                } else if (type == 4099) {
                    totalProgress = totalProgress / totalCount;
                    totalProgress = baseProgress + totalProgress * 68 / 100;
                    LogUtil.debugLog("uploadFile", "---total progress: " + position + "---" + totalProgress);
                    progressDialog.setProgress(totalProgress);
                } else {
                    LogUtil.debugLog("uploadFile", "---total progress: " + position + "---" + totalProgress);
                    // Pictures have no earlier phase, so their average is shown as it is.
                    progressDialog.setProgress(totalProgress / totalCount);
                }
            }

            // 每上传成功一个打印日志
            @Override
            public void onSuccess(int position, FileResultBean result) {
                LogUtil.logInfo("uploadFile", "---上传文件成功---" + position + "---" + result.toString());
                results.add(result);
                // The batch finishes once one result per file has arrived, successes and failures
                // counted alike.
                if (results.size() == beans.size()) {
                    onUploadFinished(results, type);
                    if (type == 4098) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int position, String text, FileResultBean result) {
                LogUtil.logError("uploadFile", "---upload failed:" + text + "---" + position);
                // After cancel the text is replaced, so the result tells a cancelled upload apart
                // from a failed one.
                if (cancelled) {
                    text = "用户取消上传文件！";
                }
                result.setReason("上传失败，请尝试重新上传文件！");
                result.setErrorMsg(text);
                results.add(result);
                if (results.size() == beans.size()) {
                    onUploadFinished(results, type);
                    if (type == 4098) {
                        progressDialog.dismiss();
                    }
                }
                BuglyUtils.postException(UploadFilesException.createUploadFilesException(text));
            }
        });
    }

    // 压缩图片
    private void compressImage(final FileUploadBean bean, final List<FileUploadBean> files) {
        final String filePath = bean.getFilePath();
        // A missing file stops the job with a dialog error and is never collected, so collectImage
        // never reaches the full count and no upload starts.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            LogUtil.logError("uploadFile", "---文件不存在！---");
            showError(uploadType, "文件不存在！", "文件不存在！");
            return;
        }
        // Videos in a picture job are not compressed; their own path is used as the compress path.
        if (com.luck.picture.lib.config.PictureMimeType.isHasVideo(bean.getMimeType())) {
            bean.setCompressPath(filePath);
            collectImage(filePath, files);
        } else {
            int quality = 100;
            top.zibin.luban.Luban.with(context).load(filePath).ignoreBy(quality).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    bean.setCompressPath(file.getAbsolutePath());
                    collectImage(file.getAbsolutePath(), files);
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.logError("uploadFile", "---图片压缩失败---" + e.getMessage());
                    // A compression error stops the job in the same way: the file is never
                    // collected, so the batch never starts.
                    showError(uploadType, "有图片格式错误，请尝试换其它的上传！", "文件压缩失败---" + e.getMessage());
                }
            }).launch();
        }
    }

    // 视频转码
    private void transcodeVideo(final FileUploadBean bean) {
        final String videoPath = bean.getFilePath();
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            LogUtil.logError("uploadFile", "---文件不存在！---");
            showError(uploadType, "文件不存在！", "文件不存在！");
            return;
        }
        int videoBitrate = MediaUtils.getVideoBitrate(videoPath);

        // Videos below 2,500,000 bits per second are used as they are; a reported bitrate of 0
        // still goes to transcoding.
        if (videoBitrate != 0 && videoBitrate < 2500000) {
            // updateProgress runs before onVideoPrepared adds this video, so progress 1 counts its
            // share exactly once.
            updateProgress(1);
            LogUtil.logInfo("uploadFile", "---视频码率小于2500000，不进行压缩，直接上传---videoBitrate---" + videoBitrate);
            onVideoPrepared(bean, videoPath);
            return;
        }
        baseProgress = progressDialog.getProgress();
        final String tempId = java.util.UUID.randomUUID().toString();
        // The random id keys the output path, which onCompleted looks up by the id the transcoder
        // returns.
        final File output = new File(StorageUtils.getVideosDir(), "transcode_" + NameUtils.getFileName(context, videoPath));
        transcodeOutputs.put(tempId, output.getAbsolutePath());
        // 每个视频单独创建监听，回调里用到的是当前视频的文件
        transcodeListener = new TransformationListener() {
            private long lastTime = 0;

            @Override
            public void onStarted(@NonNull String id) {
                LogUtil.logInfo("uploadFile", "---transformation---onStarted---");
                lastTime = System.currentTimeMillis();
            }

            @Override
            public void onProgress(@NonNull String id, float progress) {
                // lastTime starts at the onStarted time, so the first gap is measured from the
                // start of the transcode.
                if (progress < 0.5) {
                    long chaZhi = System.currentTimeMillis();
                    LogUtil.debugLog("uploadFile", "---transformation---" + (chaZhi - lastTime) + "----" + progress);
                    // 前半段两次进度回调间隔超过 2 秒则取消转码
                    if (lastTime != 0 && chaZhi - lastTime > 2 * 1000) {
                        transcoder.cancel(id);
                    } else {
                        lastTime = chaZhi;
                    }
                } else {
                    LogUtil.debugLog("uploadFile", "---transformation------" + progress);
                }
                // Values above 0.99 count as complete, so this video's share reaches its full 100.
                if (progress > 0.99) {
                    progress = 1;
                }

                updateProgress(progress);
            }

            @Override
            public void onCompleted(@NonNull String s, @Nullable List<com.linkedin.android.litr.analytics.TrackTransformationInfo> list) {
                // A missing entry for the returned id throws here instead of continuing with no
                // path.
                String outputPath = Objects.requireNonNull(transcodeOutputs.get(s));
                File needCheckFile = new File(outputPath);
                outputPath = transcodeOutputs.get(s);
                // 转码后的文件比原文件大时，上传原文件
                if ("video/avc".equals(MediaUtils.getVideoMimeType(context, Uri.parse(videoPath)))) {
                    if (needCheckFile.length() > new File(videoPath).length()) {
                        outputPath = videoPath;
                        needCheckFile.delete();
                    }
                }
                LogUtil.logInfo("uploadFile", "---transformation---onCompleted---" +
                        outputPath);
                onVideoPrepared(bean, outputPath);
            }

            @Override
            public void onError(@NonNull String s, @Nullable Throwable throwable, @Nullable List<com.linkedin.android.litr.analytics.TrackTransformationInfo> list) {
                if (throwable != null) {
                    LogUtil.logError("uploadFile", "---transformation---onError---" + throwable.getMessage());
                }
                // 转码报错时，原视频为 video/avc 编码则直接上传原文件
                String mimeType = MediaUtils.getVideoMimeType(context, Uri.parse(videoPath));
                if ("video/avc".equals(mimeType)) {
                    updateProgress(1);
                    onVideoPrepared(bean, videoPath);
                    BuglyUtils.postException(UploadFilesException.createUploadFilesException("视频转码失败！！！ path:" + videoPath + "," +
                            mimeType + "," + (throwable != null ? throwable.getMessage() : null)));
                } else {
                    // Other formats stop the job, and the video is never prepared, so the cover
                    // upload never starts.
                    showError(4099, "不支持的视频格式！", "不支持的视频格式");
                }
            }

            @Override
            public void onCancelled(@NonNull String s, @Nullable List<com.linkedin.android.litr.analytics.TrackTransformationInfo> list) {
                LogUtil.logInfo("uploadFile", "---transformation---onCancelled---");
                // A cancelled transcode falls back to the original file, so the job still goes on
                // to the cover step.
                updateProgress(1);
                onVideoPrepared(bean, videoPath);
            }
        };
        transcoder.transform(tempId, videoPath, output, transcodeListener);
    }

    private void fetchVideoCover(final String path) {
        // The slot index is fixed now, because later videos may append more slots before this
        // cover arrives.
        final int index = processedPaths.size() - 1;
        MediaUtils.getVideoCover(context, path, new MediaUtils.VideoCoverCallback() {
            @Override
            public void onSuccess(String videoAlbumPath) {
                // A cover path that does not exist stops the job and leaves the slot null, so the
                // cover upload never starts.
                if (!new File(videoAlbumPath).exists()) {
                    showError(uploadType, "暂不支持该视频文件，请尝试换一个文件上传！", "视频封面获取失败");
                    return;
                }
                uploadPaths.set(index, videoAlbumPath);
                if (uploadPaths.size() == totalCount && !uploadPaths.contains(null)) {
                    // 视频封面上传
                    uploadToOss(uploadPaths, 4100);
                }
            }

            @Override
            public void onFailure(String message) {
                showError(uploadType, "暂不支持该视频文件，请尝试换一个文件上传！", "视频封面获取失败---" + message);
            }
        });
    }

    /**
     * Receives the job's final results sorted by position, or onCancel from the dialog's re-upload
     * action.
     */
    public interface UploadCallback {

        void onUploaded(List<FileResultBean> list);

        void onCancel();
    }

    // 上传图片和视频任务入口
    public void upload(List<FileUploadBean> files, int type, UploadCallback uploadCallback) {
        // An empty or null list only logs; no dialog is shown and no state changes.
        if (files == null || files.size() == 0) {
            LogUtil.logInfo("uploadFile", "---上传的文件列表为空---");
            return;
        }
        // 重新设置上传任务、进度和路径列表
        totalCount = files.size();
        uploadType = type;

        cancelled = false;

        callback = uploadCallback;

        // transcodeOutputs, uploadedResults and cloudFolder keep their values from earlier jobs.
        processedPaths.clear();
        uploadPaths.clear();

        LogUtil.logInfo("uploadFile", "---准备上传---" + files.toString());

        // Only type 4099 gets a transcoder; 4098 compresses pictures, and any other type shows the
        // dialog with no step started.
        if (type == 4099) {
            transcoder = new VideoTranscoder(context);
            progressDialog.setTitle("视频正在压缩中...");
        }
        progressDialog.show();

        for (FileUploadBean bean :
                files) {
            if (type == 4098) { // 图片上传
                LogUtil.logInfo("uploadFile", "---上传图片---");
                compressImage(bean, files);
            } else if (type == 4099) {// 视频上传
                LogUtil.logInfo("uploadFile", "---上传视频---");
                transcodeVideo(bean);
            }
        }
    }

    /**
     * Marks the job cancelled, drops queued steps, releases the transcoder and stops the cloud
     * upload that is running.
     */
    public void cancel() {
        cancelled = true;
        LogUtil.logInfo("uploadFile", "---用户取消上传文件---");
        if (handler != null) {
            // The handler is kept, so a later upload on this instance can start its steps again;
            // until then the cancelled flag stops any step a late callback sends.
            handler.removeMessages(1);
        }
        if (transcoder != null) {
            transcoder.release();
        }
        cloudUploader.cancel();
    }
}
