/*
 * Retries uploading one channel's playback record from a dialog. On start it prefers a local
 * folder under courseDir/<uid> holding playback_student.json; that file is patched at its tail,
 * the folder is zipped into zipDir and then deleted. Without such a folder, matching zips already
 * in zipDir are used. Each zip path yields a channel id, an MD5 and a signature request, then
 * CosUploader sends the file while a progress bubble moves. On success the server is told the
 * status and record data, local files are removed and the listener runs before dismiss. Rx work
 * runs on the io scheduler, and views change through runOnUiThread.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseTimeBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.PlayBackStatusBean;
import com.fendadex.obberen.pad.bean.SaveRecordDataBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.FileTailUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.CosUploadException;
import com.fendadex.obberen.pad.exception.FileNameException;
import com.fendadex.obberen.pad.exception.FileOperationException;
import com.fendadex.obberen.pad.exception.FileStatusException;
import com.fendadex.obberen.pad.exception.UserFileException;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.DownloadProgressDialog;
import com.fendadex.obberen.pad.ui.view.TBProgressView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Dialog whose confirm button label doubles as its mode: only the re-upload label starts work, and
 * every other label just closes it. channelId, fixed in the constructor, selects which local
 * folder or zip belongs to this dialog.
 */
public final class PlaybackUploadDialog extends DialogDrawables.LeediDialogBuilder<PlaybackUploadDialog> implements View.OnClickListener{

    /**
     * Local layout used below: playback folders live in courseDir/<uid>/playback_<channelId> or
     * courseDir/<uid>/playback_<channelId>_<uid>, each holding playback_student.json. Zipped
     * copies go into courseDir/zip. Both paths are computed once when the class loads.
     */
    private static final String courseDir = StorageUtils.getResourceDir().getAbsolutePath() + File.separator+ "liveCourseDir";
    private static final String zipDir = courseDir + File.separator + "zip";

    private String channelId;
    private CancelListener listener;
    private CompositeDisposable disposables;
    /**
     * Pixels the progress bubble moves per progress unit. It stays 0 until both layouts report a
     * positive width, and is then computed once in updateProgress.
     */
    private float stepWidth = 0F;//步长


    private TextView titleText;
    private TextView contentText;
    private TextView confirmText;
    private TBProgressView progressView;
    private View progressLayout;
    private TextView progressText;
    private View progressBackground;
    //提示上传
    private TextView tipsText;
    private FrameLayout updateLayout;

    /**
     * taskBean must be non-null, since its cid and status are read directly. The progress views
     * start hidden and are only shown by onClick when an upload begins.
     */
    public PlaybackUploadDialog(FragmentActivity activity, String content, boolean isNotify, PlayBackStatusBean.DataBean taskBean) {
        super(activity);
        setContentLayout(R.layout.dialog_upload_playback);
        titleText = findViewById(R.id.tv_message_title);
        contentText = findViewById(R.id.iv_dialog_content);
        progressText = findViewById(R.id.tv_progress);
        progressView = findViewById(R.id.pb_tb_progress);
        progressLayout = findViewById(R.id.layout_progress);
        progressBackground = findViewById(R.id.view_bg_progress);
        confirmText = findViewById(R.id.tv_message_confirm);
        tipsText = findViewById(R.id.tv_show_upload_tips);
        updateLayout = findViewById(R.id.layout_update);
        contentText.setText(StringUtils.null2Length0(content));
        confirmText.setOnClickListener(this);
        progressLayout.setVisibility(View.GONE);
        tipsText.setVisibility(View.GONE);
        progressBackground.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        channelId = taskBean.getCid();

        int actualStatus =  taskBean.getStatus();

        // The failure title is used when the status is zero or negative, when the caller asks for
        // a notify-style prompt, or when there is no channel id to upload.
        if (actualStatus <= 0 || isNotify || TextUtils.isEmpty(channelId)) {
            titleText.setText(R.string.windows_upload_failed);
        }

        // Label choice: isNotify gives the re-upload label, which is the only one onClick treats
        // as a start. Otherwise status 1 or 3 gives the confirm label and any other status gives
        // the acknowledge label; for example, isNotify false with status 2 shows the acknowledge
        // label.
        confirmText.setText(isNotify ? R.string.windows_re_upload_res : (actualStatus == 1 || actualStatus == 3 ? R.string.common_confirm_2 : R.string.windows_i_know));

        // Without a channel id nothing on disk can be matched, so the label is forced to
        // acknowledge even when isNotify is true, and a click then only closes the dialog.
        if (TextUtils.isEmpty(channelId)) {
            confirmText.setText(R.string.windows_i_know);
        }

        // Holds every Rx subscription started by this dialog so that dismiss can cancel them
        // together; dismiss also sets it to null.
        disposables = new CompositeDisposable();
    }

    /**
     * Entry for the zip fallback: a null file is skipped, and any other file's path takes the same
     * route as a freshly zipped folder.
     */
    private void uploadZipFile(File file) throws Exception {
        if (file != null) {
            handleZipPath(file.getAbsolutePath());
        }
    }

    //收到签名响应
    private void onSignatureResponse(String targetPath, String channelId, String uid, HttpResponse<OssSignatureBean> response) throws Exception {
        // A null data object is passed on as is; startCosUpload then only reports it and returns,
        // so the tips text is not changed in that case.
        AppLog.debug("腾讯云 返回数据 是否为 null ："+(response.getData() == null));
        startCosUpload(response.getData(), targetPath, channelId, uid);
    }

    //收到签名错误
    private void onSignatureError(String channelId, String targetPath, Throwable throwable) throws Exception {
        // Runs when hashing or the signature request fails. The failure is posted as an exception,
        // logged and reported under two status codes, and the tips text is changed on the UI
        // thread.
        AppLog.debug("腾讯云上传失败异常");
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
        String exceptionDetail = "课件上传-获取腾讯云cos签名失败异常："+throwable.getMessage()+"  ";
        BuglyUtils.postException(FileNameException.createFileNameException(channelId, targetPath, exceptionDetail));
        LogUtil.logNativeVerbose(exceptionDetail);

        EventInfo eventInfo = new EventInfo();
        eventInfo.name = RouterServices.getLoginService().getUid() + "";
        eventInfo.key = "获取腾讯云cos签名失败:" + throwable.getMessage();
        StatusEvent.report(2004, "data", GsonUtils.toJson(eventInfo), "type", "回放");
        StatusEvent.report(2005, "msg", "获取腾讯云 id 和 token 失败,原因是:" + throwable.getMessage());
        ThreadUtils.runOnUiThread(()->{
            showUploadError();
        });
    }

    /**
     * Second step of the status chain in uploadToTencentSdk. With code 200 it reads the saved
     * record data for the channel and sends it with the file id; that data must still be stored,
     * and onSaveStatusResponse removes it only afterwards. Any other code shows the failure text
     * and returns an error, so onSaveStatusError also runs and sets the same text again.
     */
    private ObservableSource<? extends HttpResponse> saveRecordAfterUpload(String channelId, String uid, int fileId, HttpResponse response) throws Exception {
        if (response.getCode() == 200) {
            StatusEvent.report(2010, "msg", "前端上传腾讯云成功，告知服务器上传文件成功");
            LogUtil.logNativeWarn("课件上传-前端上传腾讯云成功，告知服务器上传文件成功");
            SaveRecordDataBean recordData = CourseTimeBean.getSaveRecordDataBean(channelId);
            return ApiService.getInstance().getRecordApi()
                    .saveRecordData(uid, channelId, fileId,
                            recordData.getStart_record_time(),
                            recordData.getUrl_course_version(),
                            recordData.getUrl_course_share(),
                            recordData.getUrl_course_sdk(),
                            recordData.getUrl_course(),
                            recordData.getCourse_code(),
                            recordData.getCpb_use(),
                            recordData.getCourse_type(),
                            recordData.getIs_big_live()
                    );
        }else {
            ThreadUtils.runOnUiThread(()->{
                showFrontUploadFailed();
            });
            BuglyUtils.postException(FileStatusException.createFileStatusException(channelId, 1, fileId));
            StatusEvent.report(2011, "msg", "课件上传-前端上传腾讯云成功，告知服务器上传文件没有成功");
            return Observable.error(new IllegalAccessException("课件上传-前端上传腾讯云成功，告知服务器上传文件没有成功!"));
        }

    }

    /**
     * Final success step. With code 200 the zip at targetPath, the stored record data and the
     * folder courseDir/<uid>/playback_<channelId> are removed, then the dialog closes through
     * finishUpload. Any other code is only reported and logged, leaving the dialog open with its
     * progress views shown.
     */
    private void onSaveStatusResponse(String targetPath, String channelId, String uid, HttpResponse response) throws Exception {
        LogUtil.logNativeInfo("课件上传-腾讯云sdk上传成功了,已告知服务器上传文件的id ");
        if (response.getCode() == 200) {
            StatusEvent.report(2012, "msg", "前端上传腾讯云成功，已告知服务器上传文件的id");

            AppLog.verbose("课件上传-删除压缩文件：filePath is " + targetPath);
            FileUtils.delete(new File(targetPath));
            CourseTimeBean.remove(channelId);
            String fileName = courseDir + File.separator + uid + File.separator + "playback_" + channelId;
            AppLog.verbose("课件上传-删除原文件：s is " + fileName);
            FileUtils.delete(new File(fileName));
            // Posted to the UI thread because finishUpload calls the listener and dismisses the
            // dialog.
            ThreadUtils.runOnUiThread(this::finishUpload);
        } else {
            StatusEvent.report(2013, "msg", "上传成功后，后台状态更新失败是网络请求失败");
            LogUtil.logNativeInfo("课件上传-腾讯云sdk上传成功了,后台状态更新失败是网络请求失败 ");
        }
    }

    /**
     * Reached when updateUploadStatus fails, when saveRecordAfterUpload returns its error, or when
     * saveRecordData fails. The file id goes into both the posted exception and the log line.
     */
    private void onSaveStatusError(String channelId, String uid, int fileId, Throwable throwable) throws Exception {
        BuglyUtils.postException(UserFileException.createUserFileException(channelId, uid, fileId));

        EventInfo info = new EventInfo();
        info.name = RouterServices.getLoginService().getUid()+"";
        info.key = "Service Ttachment Throwable" + throwable.getMessage();
        StatusEvent.report(117, "data", GsonUtils.toJson(info), "type", "回放");

        StatusEvent.report(2014, "msg", "腾讯云上传成功后，后台状态更新失败,原因是"+throwable.toString());
        LogUtil.logNativeVerbose("课件上传-上传成功后，后台状态更新失败,原因是 " + throwable.toString()+"; channelId is "+channelId+";fileId is "+fileId);
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
        ThreadUtils.runOnUiThread(()->{
            showNotifyError();
        });
    }

    /**
     * The show helpers here only change tipsText. Callers that run on io threads post them with
     * ThreadUtils.runOnUiThread.
     */
    private void showUploadingNotFound() {
        tipsText.setText(R.string.window_uploading_no_found);
    }

    private void showUploadError() {
        tipsText.setText(R.string.windows_upload_error);
    }

    private void showFrontUploadFailed(){
        tipsText.setText(R.string.windows_upload_error);
    }

    /**
     * listener must have been set through setListener before a successful upload reaches this
     * point, because it is called without a null check. onCancel runs before dismiss cancels the
     * remaining subscriptions.
     */
    private void finishUpload() {
        listener.onCancel();
        dismiss();
    }


    private void showNotifyError() {
        tipsText.setText(R.string.windows_upload_error);
    }

    private void showZipError(){
        tipsText.setText(R.string.windows_upload_zip_error);
    }

    // 学生json文件结尾不完整时补上 "}}"
    private static File completeStudentJson(File dir) throws Exception {
        // Reads the last 6 characters of playback_student.json inside the folder. A tail ending in
        // ]}} or :{}} is left as is, and any other non-empty tail gets }} appended. For example, a
        // file ending in "l":[1] has the tail l":[1], which ends in ] alone, so it becomes
        // "l":[1]}}. A null or empty tail leaves the file unchanged. The folder itself is returned
        // so the chain continues with it.
        File jsonFile = new File(dir, "playback_student.json");
        String tail = FileTailUtils.readTail(jsonFile, 6, StandardCharsets.UTF_8);
        if (tail != null && !TextUtils.isEmpty(tail) && !tail.endsWith("]}}") && !tail.endsWith(":{}}")) {
            FileTailUtils.appendText(jsonFile, "}}", "UTF-8");
        }
        return dir;
    }

    /**
     * Error path of the zip chain in uploadExistingFile: it reports, logs and shows the zip error
     * text on the UI thread.
     */
    private void onZipError(Throwable throwable) throws Exception {
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
        StatusEvent.report(2002, "msg", "课件上传-课件压缩失败！");
        LogUtil.logNativeError("课件上传-课件压缩失败！", throwable);
        ThreadUtils.runOnUiThread(()->{
            showZipError();
        });
    }

    /**
     * Called from the CosUploader result callback, with the signature id as the file id. A failed
     * transfer is only reported here, because the callback sets the UI text. On success the server
     * is first told status 1 for the file, then the record data is saved, and the outcome lands in
     * onSaveStatusResponse or onSaveStatusError.
     */
    private void uploadToTencentSdk(boolean isUpload, int id, String channelId, String targetPath, String uid) {
        if (isUpload == false) {
            StatusEvent.report(2008, "msg", "课件上传-腾讯云sdk上传失败了");
            LogUtil.logNativeVerbose("课件上传-腾讯云sdk上传失败了 ");
            return;
        }
        StatusEvent.report(2009, "msg", "课件上传-腾讯云sdk上传成功了");
        Disposable disposable = ApiService.getInstance().getRecordApi().updateUploadStatus(id, 1)
                .flatMap(response -> saveRecordAfterUpload(channelId, uid, id, response))
                .subscribeOn(RxSchedulers.io())
                .subscribe(response -> onSaveStatusResponse(targetPath, channelId, uid, response),
                        throwable -> onSaveStatusError(channelId, uid, id, throwable));
        // The callback can arrive after dismiss has cleared disposables, so the subscription is
        // only tracked while the field is set.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Signature fields that come back empty fall back to the bucket, region and domain stored in
     * OssConfigBeanDoKV, each one chosen separately. The temporary credentials and their start and
     * expiry times come from getOssToken, which is read without a null check.
     */
    private void startCosUpload(OssSignatureBean signatureBean,String targetPath,String channelId,String uid){

        if (signatureBean == null) {
            StatusEvent.report(2006, "msg", "获取腾讯云 id 和 token 失败,原因是:返回数据解析失败");
            LogUtil.logNativeWarn("课件上传-获取腾讯云 id 和 token 失败,原因是:返回数据解析失败");
            return;
        }

        StatusEvent.report(2007, "msg", "获取腾讯云 id 和 token 成功,启动腾讯云sdk");

        final OssSignatureBean.OssTokenBean ossToken = signatureBean.getOssToken();
        CosUploader cosUploader = new CosUploader();

        LogUtil.logNativeInfo("课件上传-腾讯云sdk上传参数[cosPath: " + signatureBean.getPath() + "] ");
        LogUtil.logNativeInfo("课件上传-腾讯云sdk上传参数[filePath: " + targetPath + "] ");

        String bucketKey = TextUtils.isEmpty(signatureBean.getBucket()) ? OssConfigBeanDoKV.newInstance().getBucketKey() : signatureBean.getBucket();
        String regionKey = TextUtils.isEmpty(signatureBean.getRegion()) ? OssConfigBeanDoKV.newInstance().getRegionKey() : signatureBean.getRegion();
        String domainKey = TextUtils.isEmpty(signatureBean.getOssDomain()) ? OssConfigBeanDoKV.newInstance().getDomainKey() : signatureBean.getOssDomain();

        cosUploader.uploadWithConfig(bucketKey, domainKey, regionKey,
                ossToken.getCredentials().getTmpSecretId(),
                ossToken.getCredentials().getTmpSecretKey(),
                ossToken.getCredentials().getSessionToken(),
                ossToken.getStartTime(),
                ossToken.getExpiredTime(),
                signatureBean.getPath(), targetPath, new CosUploader.ErrorCallback() {

                    // Upload result: the status chain runs in either case so that a failure is
                    // reported there. A failure also shows the error text and posts an exception
                    // naming the bucket and the remote path.
                    @Override
                    public void onResult(boolean isUpload, String cosId) {
                        uploadToTencentSdk(isUpload, signatureBean.getId(), channelId, targetPath, uid);
                        if (!isUpload){
                            ThreadUtils.runOnUiThread(()->{
                                showCosUploadFailed();
                            });
                            BuglyUtils.postException(CosUploadException.createCosUploadException(channelId, bucketKey, signatureBean.getPath(), "state == TransferState.FAILED"));
                        }
                    }

                    // Error callback: posts the details passed by the uploader and shows the error
                    // text. The status chain in uploadToTencentSdk is not started from here.
                    @Override
                    public void onError(String detailPath) {
                        BuglyUtils.postException(CosUploadException.createCosUploadException(channelId, bucketKey, signatureBean.getPath(), detailPath));
                        ThreadUtils.runOnUiThread(()->{
                            showCosUploadError();
                        });
                    }

                    // Each progress update touches views, so it is posted to the UI thread.
                    @Override
                    public void onProgress(float progress) {
                        ThreadUtils.runOnUiThread(()->{
                            updateProgress(progress);
                        });
                    }

                    // The bar takes the integer part of progress, and the label shows the bar's
                    // stored value. The bubble is shifted by leftMargin = progress * stepWidth.
                    // For example, with updateLayout 600 px wide and progressLayout 100 px wide,
                    // stepWidth is (600 - 100) / 100 = 5. Progress 40 then gives a margin of 200,
                    // and progress 100 gives 500, putting the bubble's right edge at the
                    // container's right edge. Zero progress leaves the margin unchanged.
                    private void updateProgress(float progress){
                        progressView.setProgress((int) progress);
                        progressText.setText(String.valueOf(progressView.getProgress()));
                        if (progress > 0.0F) {
                            // Widths are 0 before layout, so stepWidth is retried on each call
                            // until both are positive. Until then the margin is set to 0.
                            if (stepWidth == 0.0F) {
                                int updateWidth = updateLayout.getWidth();
                                int barWidth = progressLayout.getWidth();
                                if (updateWidth > 0 && barWidth > 0) {
                                    stepWidth = (updateWidth - barWidth) * 1.0F / 100F;
                                }
                                AppLog.verbose("updateWidth:" + updateWidth + "  barWidth:" + barWidth + "  eachWidth:" + stepWidth + " progress:" + progress);
                            }
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
                            params.leftMargin = (int) (progress * stepWidth);
                            progressLayout.setLayoutParams(params);
                        }
                    }

                    private void showCosUploadError(){
                        tipsText.setText(R.string.windows_upload_error);
                    }

                    private void showCosUploadFailed(){
                        tipsText.setText(R.string.windows_upload_error);
                    }
                });
    }

    /**
     * uploadFile is the channel folder returned by findUploadDir. On the io scheduler, the
     * folder's JSON tail is patched, the whole folder is zipped, and the resulting path goes to
     * handleZipPath. A failed zip arrives there as an empty string.
     */
    private void uploadExistingFile(File uploadFile){
        if (uploadFile == null) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            tipsText.setText(R.string.window_uploading_no_found);
            return;
        }
        Disposable disposable = Observable.just(uploadFile)
                .map(PlaybackUploadDialog::completeStudentJson)
                .filter(file -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        return Objects.nonNull(file);
                    } else {
                        return file != null;
                    }
                }).flatMap(source -> zipPlaybackJson(source))
                .subscribeOn(RxSchedulers.io())
                .subscribe(targetPath -> handleZipPath(targetPath),
                        throwable -> onZipError(throwable));
        disposables.add(disposable);
    }

    /**
     * Turns a zip path back into a channel id and asks for a signature. A null path, or one
     * without a separator such as the empty string from a failed zip, is reported as a zip failure
     * with a toast. Example with uid 42: /a/zip/playback_abc_42.zip gives /playback_abc_42.zip,
     * which becomes /playback_abc.zip once _42 is removed. Splitting on _ gives /playback and
     * abc.zip, and dropping .zip leaves abc.
     */
    private void handleZipPath(String targetPath){
        AppLog.verbose("targetPath :" + (targetPath == null ? "null" : targetPath));
        if (targetPath == null || targetPath.contains(File.separator) == false) {
            ToastHelper.showError("课件压缩失败！");
            LogUtil.logNativeVerbose("课件上传-课件压缩失败！");
            StatusEvent.report(2002, "msg", "课件上传-课件压缩失败！");
            EventInfo info = new EventInfo();
            info.name = RouterServices.getLoginService().getUid()+"";
            info.key = "课件压缩失败";
            StatusEvent.report(117, "data", GsonUtils.toJson(info), "type", "回放");
            return;
        }

        String uid = RouterServices.getLoginService().getUid() + "";// 用户id
        String pointZip = targetPath.substring(targetPath.lastIndexOf(File.separator));// 取最后一部分
        String replaceZip = pointZip.replaceAll("_"+uid, "");  // 去掉用户id
        String[] split = replaceZip.split("_");
        // 最后一段去掉 .zip 即通道id
        String anotherChannelId = split[split.length - 1].replaceAll(".zip", "");
        StatusEvent.report(1001, "msg", "发起请求获取腾讯云的id和token");
        LogUtil.logNativeVerbose("课件上传-发起请求获取腾讯云的id和token，channelId is " + anotherChannelId + " ; targetPath is " + targetPath);
        requestUploadSignature(targetPath, anotherChannelId, uid);
    }

    /**
     * Looks in courseDir/<uid> for the first entry whose name passes isChannelEntryName and that
     * directly contains a regular file named playback_student.json, and returns that entry. Entry
     * order follows listFiles. When the uid folder is missing, the not-found text is set and
     * reported, but onClick still tries the zip fallback, which can replace that text.
     */
    private File findUploadDir(){
        File file = new File(courseDir, RouterServices.getLoginService().getUid() + "");
        if (file.exists() == false) {
            LogUtil.logCourse("课件上传-本地没有上传的json文件");
            StatusEvent.report(2001, "msg", "课件上传-本地没有找到上传的json文件");
            tipsText.setText(R.string.window_uploading_no_found);
            return null;
        }
        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (File file1 : files) {
                // Matches an entry under courseDir/uid named for this channel id. The
                // entry is only taken if it holds a playback_student.json file.
                if (isChannelEntryName(file1.getName())) {
                    if (file1.listFiles() != null && file1.listFiles().length > 0) {
                        for (File file2 : file1.listFiles()) {
                            if ("playback_student.json".equals(file2.getName()) && file2.isFile()) {
                                return file1;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts exactly playback_<channelId> or playback_<channelId>_<uid>; for channel abc and uid
     * 42, these are playback_abc and playback_abc_42. The same rule checks zip names after their
     * .zip suffix is cut.
     */
    private boolean isChannelEntryName(String name) {
        String base = "playback_" + channelId;
        String uid = RouterServices.getLoginService().getUid() + "";
        return name.equals(base) || name.equals(base + "_" + uid);
    }

    /**
     * Fallback: every zip in zipDir named for channelId goes through handleZipPath
     * separately, so several matches mean several signature requests. Errors here are only
     * printed.
     */
    private void uploadExistingZips() {
        // The zip folder is listed and filtered on the io scheduler. pickZipFiles emits nothing
        // when no zip matches, after posting the not-found text.
        Disposable disposable = Observable.just(zipDir)
                .flatMap(dir -> listZipFiles(dir))
                .flatMap(fileHolder -> pickZipFiles(fileHolder))
                .subscribeOn(RxSchedulers.io())
                .subscribe(file -> uploadZipFile(file), Throwable::printStackTrace);
        disposables.add(disposable);
    }

    /**
     * Zips the given folder into zipDir under its own name with .json removed and .zip added, so
     * the folder playback_abc becomes zipDir/playback_abc.zip. On success the source is deleted
     * and the zip path is emitted. On failure an exception naming the part after playback_ is
     * posted and an empty string is emitted, which handleZipPath treats as a zip failure.
     */
    static ObservableSource<? extends String> zipPlaybackJson(File file) throws IOException {
        FileUtils.createOrExistsDir(zipDir);
        String targetPath = zipDir + File.separator +file.getName().replaceAll(".json", "") + ".zip";
        LogUtil.logNativeInfo("课件上传-压缩文件路径为"+targetPath );
        if (ZipUtils.zipFile(file.getAbsolutePath(), targetPath)) {
            FileUtils.delete(file);
            return Observable.just(targetPath);
        } else {
            BuglyUtils.postException(FileOperationException.createFilePathException(file.getName().replaceAll("playback_", ""), file.getAbsolutePath()));
            LogUtil.logNativeVerbose("课件上传-文件压缩失败,路径为:"+file.getAbsolutePath());
            return Observable.just("");
        }
    }

    /**
     * Waits 1200 ms, hashes the zip to an upper-case MD5, and sends its name, size, type and MD5
     * to getOssSignature. The request also carries a remote path under
     * playback_record/playback_<channelId>/playback_student/; that path appends the substring from
     * the last separator, so it keeps that separator. A null hash from FileMd5 fails
     * requireNonNull and reaches onSignatureError like a request failure.
     */
    private void requestUploadSignature(String targetPath,String channelId, String uid){
        LogUtil.logNativeInfo("课件上传-上传课程回顾文件start");
        Disposable disposable = Observable.just(new File(targetPath))
                .delay(1200, TimeUnit.MILLISECONDS)
                .map(file -> Objects.requireNonNull(FileMd5.getFileMd5(file)).toUpperCase())
                .flatMap(md5 -> {
                    OssNotifySaveBean ossFileInfo = new OssNotifySaveBean();
                    File zipFile = new File(targetPath);
                    ossFileInfo.setName(zipFile.getName());
                    ossFileInfo.setSize(FileUtils.getLength(zipFile));
                    ossFileInfo.setExt("zip");
                    ossFileInfo.setMime("application/zip");
                    ossFileInfo.setPath("playback_record/playback_" + channelId +"/playback_student/"+ targetPath.substring(targetPath.lastIndexOf(File.separator)));
                    ossFileInfo.setDriver("tencent_oss");
                    ossFileInfo.setMd5(md5);
                    return ApiService.getInstance().getRecordApi().getOssSignature(ossFileInfo);
                }).subscribeOn(RxSchedulers.io())
                .subscribe(response -> onSignatureResponse(targetPath, channelId, uid, response),
                        throwable -> onSignatureError(channelId, targetPath, throwable));
        disposables.add(disposable);
    }

    /**
     * The parameter shadows the static zipDir. A missing folder yields a holder with no files set,
     * which pickZipFiles treats as empty. Otherwise the holder lists every file ending in .zip
     * whose base name passes isChannelEntryName.
     */
    private ObservableSource<CoursewareUploader.ZipFileHolder> listZipFiles(String zipDir) throws Exception {
        File file = new File(zipDir);
        CoursewareUploader.ZipFileHolder zipFileHolder = new CoursewareUploader.ZipFileHolder();
        if (file.exists() == false) {
            LogUtil.logCourse("课件上传-本地没有上传的zip文件");
            StatusEvent.report(2003, "msg", "课件上传-本地没有上传的zip文件");
            return Observable.just(zipFileHolder);
        }

        List<File> fileList = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File file1 : files) {
                String fileName = StringUtils.null2Length0(file1.getName());
                if (fileName.endsWith(".zip") && isChannelEntryName(fileName.substring(0, fileName.length() - 4))) {
                    fileList.add(file1);
                }
            }
            zipFileHolder.setFiles(fileList);
        }
        return Observable.just(zipFileHolder);
    }

    /**
     * Emits each listed zip in turn. With none, it posts the not-found text to the UI thread and
     * completes without items.
     */
    private ObservableSource<File> pickZipFiles(CoursewareUploader.ZipFileHolder fileHolder) throws Exception {
        if (fileHolder.getFiles() != null && fileHolder.getFiles().size() > 0) {
            return Observable.fromIterable(fileHolder.getFiles());
        }else {
            ThreadUtils.runOnUiThread(()->{
                showUploadingNotFound();
            });
        }
        return Observable.empty();
    }


    /**
     * Returns this so the call can be chained with the other builder calls.
     */
    public PlaybackUploadDialog setListener(CancelListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Cancels every tracked subscription, such as a pending signature request or status update. It
     * then sets the field to null, which uploadToTencentSdk checks before adding.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if(disposables != null){
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Only the re-upload label starts work; any other label closes the dialog. Starting hides the
     * confirm button so it cannot be pressed again and shows the progress views at 0%. It then
     * uses the local channel folder if one is found, and the zip fallback otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_message_confirm) {
            if(!StringUtils.getString(R.string.windows_re_upload_res).equals(confirmText.getText().toString())){
                dismiss();
                return;
            }
            confirmText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
            progressBackground.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("0%");

            File uploadDir = findUploadDir();
            if (uploadDir == null) {
                uploadExistingZips();
            } else {
                uploadExistingFile(uploadDir);
            }
        }
    }

}
