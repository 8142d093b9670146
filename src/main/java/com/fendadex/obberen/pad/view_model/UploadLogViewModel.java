/*
 * Collects the app's log directory into a zip and uploads it through one of three channels chosen
 * from app config, reporting each outcome on a lazily created result subject. prepareLogFile
 * copies the log folder to a temp directory, zips it under the events zip directory and emits that
 * zip. uploadLogFile hands the zip to a listener-based upload service, while uploadToServer posts
 * it as a multipart request. The uploadFile field is shared state: it is set once a zip exists,
 * reused by the next attempt if that file still exists, and cleared together with the zip
 * directory after a success. A separate call fetches a course reminder into a LiveData.
 */
package com.fendadex.obberen.pad.view_model;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ZipUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LastUploadFailureLogRecordDoKV;
import com.fendadex.obberen.pad.bean.request.CourseRemind;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.net.server.LogUploadService;
import com.fendadex.obberen.pad.upload.OssUploadService;
import com.fendadex.obberen.pad.upload.UploadListener;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UploadLogViewModel extends LoadingViewModel {

  /**
   * Gives a 14-digit local timestamp with no separators, used only in zip file names.
   */
  private static final Format dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

  /**
   * Zip being uploaded; when it is non-null and still on disk, prepareLogFile skips copying and
   * zipping and resends it as is.
   */
  private File uploadFile;

  /**
   * Holds null until fetchCourseRemind succeeds.
   */
  private final MutableLiveData<CourseRemind> remindLiveData = new MutableLiveData<>(null);

  private PublishSubject<UploadResult> resultSubject;

  private PublishSubject<UploadInfo> infoSubject;

  public void startUpload(){
    uploadLog();
  }

  @SuppressLint("AutoDispose")
  public void fetchCourseRemind(){
    // Results arrive on the main thread, so setValue can be called directly; AutoDispose ends the
    // request with this view model, and failures are left to HttpResponseObserver.
    ApiService.getInstance()
        .getSessionApi()
        .getCheckDeviceApi()
        .subscribeOn(RxSchedulers.io())
        .observeOn(RxSchedulers.mainThread())
        .as(AutoDispose.autoDisposable(this))
        .subscribe(new HttpResponseObserver<HttpResponse<CourseRemind>>(this) {
          @Override
          public void onSuccess(HttpResponse<CourseRemind> response) {
            remindLiveData.setValue(response.getData());
          }
        });
  }

  public static class UploadResult{
    public boolean success;
    public String message;

    UploadResult(boolean success, String message) {
      this.success = success;
      this.message = message;
    }
  }

  public PublishSubject<UploadInfo> getInfoSubject() {
    if (infoSubject == null) {
      infoSubject = PublishSubject.create();
    }
    return infoSubject;
  }

  /**
   * Created on first access; as a PublishSubject it delivers only to observers already subscribed,
   * so the UI must subscribe before starting an upload.
   */
  public PublishSubject<UploadResult> getResultSubject() {
    if (resultSubject == null) {
      resultSubject = PublishSubject.create();
    }
    return resultSubject;
  }

  //方案:
  //复制文件->压缩文件->上传->上传后删除压缩包
  @SuppressLint({"CheckResult", "AutoDispose"})
  @LogTag
  public void uploadLog() {
    // 按配置选择上传通道
    int logsOssType = AppConfigReader.getLogsOssType();
    // Config 0 posts to the HTTP endpoint, 1 uses LogUploadService, 2 uses OssUploadService, and
    // any other value falls back to 1.
    switch (logsOssType) {
      case 0:
        uploadToServer();
        break;
      case 1:
        uploadLogFile(1);
        break;
      case 2:
        uploadLogFile(2);
        break;
      default:
        uploadLogFile(1);
    }
  }
  /**
   * Any type other than 1 goes to OssUploadService; both services report through uploadCallback.
   */
  @SuppressLint({"AutoDispose", "CheckResult"})
  public void uploadLogFile(int type) {
    // Called before prepareLogFile reads the log directory.
    LogUtil.flushLogs();
    prepareLogFile()
        .subscribeOn(RxSchedulers.io())
        .observeOn(RxSchedulers.mainThread())
        .subscribe(new Consumer<File>() {
          @Override
          public void accept(File file) throws Exception {
            // Kept so uploadCallback can delete it on success and a later retry can reuse it.
            uploadFile = file;
            if (type == 1) {
              LogUploadService logUploadService = new LogUploadService();
              logUploadService.upload(uploadFile, uploadCallback);
            } else {
              OssUploadService ossUploadService = new OssUploadService();
              ossUploadService.upload(uploadFile, "app/student/log/android/", uploadCallback);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Copy or zip errors, including CompressException, end up here and are reported as a
            // failed result.
            LogUtil.logNativeError("日志上传失败",throwable);
            if (uploadCallback != null) {
              uploadCallback.onFail(throwable.getMessage());
            }
          }
        });
  }


  @SuppressLint("AutoDispose")
  public void uploadToServer(){
    LogUtil.flushLogs();
    // The part is built off the main thread, the chain waits 500 ms, then posts; createUploadPart
    // also stores the zip in uploadFile.
    prepareLogFile()
        .map(file -> createUploadPart(file))
        .delay(500,TimeUnit.MILLISECONDS)
        .flatMap(requestBody -> ApiService.getInstance().getCommonApi().uploadLog("https://log-upload.example/upfile/",requestBody))
        .subscribeOn(RxSchedulers.io())
        .observeOn(RxSchedulers.mainThread())
        .doOnError(throwable -> uploadCallback.onFail(throwable.getMessage()))
        .subscribe(new HttpResponseObserver<String>(this){
          @Override
          public void onSuccess(String response) {
            // Only the exact body "save file ok\n" counts as success; any other body, even one
            // without the trailing newline, becomes a failed result carrying that body.
            if("save file ok\n".equals(response)){
              // Removes the zip and its whole directory so the next upload builds a fresh archive.
              FileUtils.delete(uploadFile);
              FileUtils.delete(StorageUtils.getEventsZipDir());
              uploadFile = null;
              LogUtil.logNativeInfo("日志上传成功");
              getResultSubject().onNext(new UploadResult(true,null));
            }else{
              LastUploadFailureLogRecordDoKV record = LastUploadFailureLogRecordDoKV.newInstance();
              record.setCreateTime(System.currentTimeMillis());
              record.setFilePath(uploadFile.getAbsolutePath());
              record.setLastTryTime(System.currentTimeMillis());
              LogUtil.logNativeWarn("日志上传失败:" + response);
              getResultSubject().onNext(new UploadResult(false,response));
            }
          }
        });
  }

  private Observable<File> prepareLogFile(){
    if(uploadFile!=null && uploadFile.exists()){
      return Observable.just(uploadFile);
    }
    File logDir = StorageUtils.getLogsRootDir();

    File[] files = logDir.listFiles();
    // With an empty log directory the failure result is emitted at once and an empty Observable is
    // returned, so no upload step runs.
    if(files.length<=0){
      UploadResult result = new UploadResult(false,"没有什么可以提交的哦!");
      getResultSubject().onNext(result);
      return Observable.empty();
    }
    LogUtil.logNativeWarn("日志状态:上传时日志列表:" + Arrays.toString(files));


    // A log file from the package-named folder on external storage is copied into the log
    // directory first, so it is included in the zip.
    final File agoraSDKLog = new File(PathUtils.getExternalStoragePath() + File.separator + Utils.getApp().getPackageName() + File.separator + "agorasdk.log");
    if(agoraSDKLog.exists()){
      FileUtils.copy(agoraSDKLog,new File(StorageUtils.getLogsRootDir()+File.separator + "agorasdk.log"));
    }
    // copy files
    final Observable<File> copyObservable = Observable.just(logDir)
        .map( file -> {
          File target = new File(StorageUtils.getEventsZipTempDir()+File.separator+file.getName());
          boolean copyResult = FileUtils.copy(file, target);
          LogUtil.logNativeInfo("拷贝日志文件:" + file.getAbsolutePath() + " 拷贝后:" + target.getAbsolutePath() +" 拷贝结果:"+ copyResult);
          if (!copyResult) {
            throw new Exception("日志拷贝失败");
          }
          return target;
        });

    final Observable<File> compressSubject = copyObservable.flatMap(file -> Observable.create(emitter -> {
      Date date = new Date(System.currentTimeMillis());
      String time = dateFormat.format(date);
      // Name is <uid>_Android_<timestamp>_student.zip, or no_user_Android_<timestamp>_student.zip
      // when logged out; uid 42 gives 42_Android_, the 14 digits, then _student.zip.
      String uid = RouterServices.getLoginService()
          .isLoggedIn() ? RouterServices.getLoginService()
          .getUid() + "_Android_" + time + "_student.zip" : "no_user_Android_" + time + "_student.zip";
      String compressFilePath = StorageUtils.getEventsZipDir() + File.separator + uid;
      File zipFile = new File(compressFilePath);
      LogUtil.logNativeInfo("压缩文件路径:" + zipFile.getAbsolutePath());
      boolean zipSuccess = ZipUtils.zipFile(file.getAbsolutePath(),compressFilePath);
      if (zipSuccess) {
        LogUtil.logNativeInfo("日志压缩完成");
      } else {
        LogUtil.logNativeWarn("zip.fail!");
        // Thrown inside create, so subscribers receive it as onError.
        throw new CompressException("日志压缩失败!");
      }
      // 删除拷贝的临时文件
      FileUtils.delete(StorageUtils.getEventsZipTempDir());
      emitter.onNext(zipFile);
      emitter.onComplete();
    }));
    return compressSubject;
  }

  // 创建一个文件的上传部分
  private MultipartBody.Part createUploadPart(File file) throws Exception {
    // Stored here because uploadToServer's success branch deletes it and its failure branch reads
    // its path.
    this.uploadFile = file;
    LogUtil.logNativeInfo("上传文件名" + file.getName() + " 文件大小:" + StorageUtils.formatFileSize(uploadFile.length()));
    okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(MediaType.parse("multipart/form-data"), file);
    return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
  }

  /**
   * Shared by both service channels and by the HTTP error path in uploadToServer.
   */
  private UploadListener uploadCallback = new UploadListener() {
    @Override
    public void onSuccess(String objectName, String bucketName) {
      FileUtils.delete(uploadFile);
      FileUtils.delete(StorageUtils.getEventsZipDir());
      uploadFile = null;
      LogUtil.logNativeInfo("日志上传成功");
      getResultSubject().onNext(new UploadResult(true,null));
    }

    @Override
    public void onFail(String msg) {
      LastUploadFailureLogRecordDoKV record = LastUploadFailureLogRecordDoKV.newInstance();
      record.setCreateTime(System.currentTimeMillis());
      // uploadFile is still null when preparing failed before any zip was made.
      if (uploadFile != null) {
        record.setFilePath(uploadFile.getAbsolutePath());
      }
      record.setLastTryTime(System.currentTimeMillis());
      LogUtil.logNativeWarn("日志上传失败:" + msg);
      getResultSubject().onNext(new UploadResult(false,"系统日志提交失败" + msg));
    }
    @Override
    public void onProgress(float percent) {
    }

  };



  public MutableLiveData<CourseRemind> getRemindLiveData() {
    return remindLiveData;
  }

  public static class UploadInfo{
    public String key,value;
  }

  private static class CompressException extends Exception{
    CompressException(String msg){
      super(msg);
    }
  }
}
