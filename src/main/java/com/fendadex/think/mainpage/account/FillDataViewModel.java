/*
 * Validates the student profile form and saves it, reporting through three LiveData objects: form
 * errors, a lesson QR code URL and save success. updateUserInfo checks the fields in a fixed order
 * and posts a FormErrors with one field set for the first check that fails. If no avatar path is
 * set, it only edits the info and refetches MyInfo. Otherwise it compresses the avatar, registers
 * the attachment, stores the returned COS settings and temporary credentials, uploads the file,
 * reports the upload result, and then changes the avatar and edits the info together before
 * refetching. The update methods post to the LiveData fields directly, so the matching getters
 * must have been called first to create them.
 */
package com.fendadex.think.mainpage.account;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.bean.ChangeAvatarBean;
import com.fendadex.obberen.pad.bean.EditInfoBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.helper2.ImageUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.util.regex.Pattern;

@Route(path = "/mainpage/filldataimpl")
public class FillDataViewModel extends LoadingViewModel implements RouterService.IUserInfo {

    /**
     * Each post sets only one of these fields, the one for the check that failed first, and leaves
     * the others null.
     */
    public static class FormErrors {
        public String nameError;
        public String englishNameError;
        public String gradeError;
        public String birthdayError;
        public String emailError;
    }

    private MutableLiveData<FormErrors> resultLiveData;
    private MutableLiveData<String> urlLiveData;
    private MutableLiveData<Boolean> saveSuccessLiveData;

    /**
     * Set through setAvatarPath. Whether it is empty decides which branch updateUserInfo takes,
     * and a successful avatar save resets it to null.
     */
    private String avatarPath;

    @SuppressLint("CheckResult")
    public void updateUserInfoSimple(String name, int grade, String gradeName, int birthday, String email) {
        // Passes a null English name, so the English name check is skipped, and both dialog flags
        // are false, so no tracking event is sent.
        updateUserInfoWithFlags(name, grade, gradeName, birthday, false, false, email);
    }

    @SuppressLint("CheckResult")
    public void updateUserInfoWithFlags(String name, int grade, String gradeName, int birthday, boolean showLessonPlanDialog, boolean showAvatarDialog, String email) {
        updateUserInfo(name, null, grade, gradeName, birthday, showLessonPlanDialog, showAvatarDialog, email);
    }

    @SuppressLint("CheckResult")
    public void updateUserInfo(String name, String englishName, int grade, String gradeName, int birthday, boolean showLessonPlanDialog, boolean showAvatarDialog, String email) {
        // Names of 1 to 12 characters drawn from CJK ideographs, letters, digits and underscore
        // pass. "Tom_1" passes, while "Tom Lee" fails on the space and a 13-character name fails
        // on length.
        if (!Pattern.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]{1,12}$", name)) {
            FormErrors formErrors = new FormErrors();
            formErrors.nameError = "名字尚未填写或格式有误";
            resultLiveData.postValue(formErrors);
            return;
        }
        // Only a null English name skips this check. An empty string fails the pattern because at
        // least one character is required.
        if (englishName != null) {
            if (!Pattern.matches("^[a-zA-Z0-9]{1,12}$", englishName)) {
                FormErrors formErrors = new FormErrors();
                formErrors.englishNameError = "英文昵称必须为1-12位英文或数字";
                resultLiveData.postValue(formErrors);
                return;
            }
        }
        if (grade == 0) {
            // A grade of 0 is sent as 1 and is never treated as missing.
            grade = 1;
        }
        // The callers pass the birthday text as gradeName and the class number as birthday.
        if (StringUtils.isEmpty(gradeName)) {//没有选择生日
            FormErrors formErrors = new FormErrors();
            formErrors.birthdayError = "生日未选择";
            resultLiveData.postValue(formErrors);
            return;
        }
        if (birthday == 0) {
            FormErrors formErrors = new FormErrors();
            formErrors.gradeError = "年级未选择";
            resultLiveData.postValue(formErrors);
            return;
        }

        if (!StringUtils.isEmpty(email) && !Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", email)) {
            FormErrors formErrors = new FormErrors();
            formErrors.emailError = "请输入正确的邮箱地址";
            resultLiveData.postValue(formErrors);
            return;
        }

        if (StringUtils.isEmpty(avatarPath)) { //只更新资料
            // Info-only branch: the edit request is followed by a MyInfo fetch, and success is
            // posted only after both succeed.
            ApiService.getInstance()
                    .getAicApi()
                    .editInfo(new EditInfoBean(name, englishName, grade, gradeName, null, birthday, email))
                    .flatMap(response -> UserInfoManager.fetchMyInfo())
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new HttpResponseObserver<HttpResponse>(this) {
                        @Override
                        public void onSuccess(HttpResponse httpResponse) {
                            // The English name is cached per user id under
                            // localEnglishNickName_<id>. A null English name is stored as well.
                            SPUtils.getInstance().put(
                                    String.format("localEnglishNickName_%1$s",
                                            UserInfoManager.getMyInfo().getId()),
                                    englishName);
                            saveSuccessLiveData.postValue(true);
                        }
                    });
        } else {  //更新头像和资料
            //上传oss

            File[] file = new File[]{null};
            // grade may have been reassigned above, so it is not effectively final, and the
            // lambdas need this copy.
            final int finalLevel = grade;
            Observable.just(avatarPath)
                    .map(path -> createAvatarFile(file, path))
                    .map(f -> FileMd5.getFileMd5(f))
                    .flatMap(md5 -> {
                        OssNotifySaveBean avatarNotifyBean = new OssNotifySaveBean();
                        avatarNotifyBean.setSize(file[0].length());
                        // The storage path is built from the login uid and the compressed file
                        // name with an "avatar_" prefix, and the same name is used for the name
                        // field.
                        avatarNotifyBean.setPath("app/student/normal/" + RouterServices.getLoginService().getUid() + "/avatar_" + file[0].getName());
                        avatarNotifyBean.setName("avatar_" + file[0].getName());
                        avatarNotifyBean.setDriver("tencent_oss");
                        avatarNotifyBean.setMd5(md5);
                        return ApiService.getInstance().getBaseApi().notifySaveAttachment(avatarNotifyBean);
                    })
                    .flatMap(response -> {
                        OssSignatureBean ossSignatureBean = response.getData();
                        // Emits exactly one inner Observable, from inside the upload callback, and
                        // then completes. The next flatMap therefore waits for the upload to
                        // finish before the result is reported.
                        return Observable.<Observable<Integer>>create(observableEmitter -> {
                            // The COS cache is cleared, and the bucket, region, domain and
                            // temporary credentials are all stored, before CosUploader is created
                            // for this upload.
                            CosServiceFactory.clearCache();//清除缓存

                            final OssConfigBean config = new OssConfigBean();
                            // Bucket and region fall back to the values held by OssConfigBeanDoKV
                            // when the signature's own value is empty.
                            config.setBucketKey(StringUtils.isEmpty(ossSignatureBean.getBucket()) ? OssConfigBeanDoKV.newInstance().getBucketKey() : ossSignatureBean.getBucket());
                            config.setRegionKey(StringUtils.isEmpty(ossSignatureBean.getRegion()) ? OssConfigBeanDoKV.newInstance().getRegionKey() : ossSignatureBean.getRegion());
                            //保存链接地址
                            config.setDomainKey(ossSignatureBean.getOssDomain());
                            OssConfig.getInstance().saveConfig(config);

                            OssSignatureBean.OssTokenBean token = ossSignatureBean.getOssToken();
                            // Every token value is read from ossToken and its credentials without
                            // a null check, so the signature response must carry both.
                            OssConfig.getInstance().setExpiredTime(token.getExpiredTime());
                            OssConfig.getInstance().setStartTime(token.getStartTime());
                            OssConfig.getInstance().setTmpSecretId(token.getCredentials().getTmpSecretId());
                            OssConfig.getInstance().setTmpSecretKey(token.getCredentials().getTmpSecretKey());
                            OssConfig.getInstance().setSessionToken(token.getCredentials().getSessionToken());

                            new CosUploader().uploadFile(ossSignatureBean.getPath(),
                                    file[0].getAbsolutePath(),
                                    (success, url) -> {
                                        // The result is reported as 1 or 0 and then mapped to
                                        // avatarId. A failed upload ends the chain with an error
                                        // once it has been reported.
                                        int avatarId = ossSignatureBean.getId();
                                        if (!success) {
                                            LogUtil.logNativeWarn("上传头像失败");
                                        } else {
                                            LogUtil.logNativeInfo("上传头像成功");
                                        }
                                        observableEmitter.onNext(ApiService.getInstance().getBaseApi().notifyUploadAttachment(avatarId, success ? 1 : 0).map(response16 -> {
                                            if (!success) {
                                                throw new Exception("上传头像失败");
                                            }
                                            return avatarId;
                                        }).subscribeOn(RxSchedulers.io()));
                                        // Completing right after the single onNext lets the outer
                                        // stream finish once the inner report request has been
                                        // flattened.
                                        observableEmitter.onComplete();
                                    });
                        });
                    })
                    .flatMap(ObservableCaster.instance)
                    .flatMap(avatarId -> {
                        // zip waits for both the avatar change and the info edit to emit. The
                        // values are discarded in favour of true, and an error from either request
                        // fails the save.
                        return Observable.zip(ApiService.getInstance().getBaseApi().changeAvatar(new ChangeAvatarBean("" + String.valueOf(avatarId))),
                                ApiService.getInstance().getAicApi().editInfo(new EditInfoBean(name, englishName, finalLevel, gradeName, avatarId, birthday, email)),
                                (data, data2) -> true
                        );
                    })
                    .flatMap(b -> UserInfoManager.fetchMyInfo())
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new HttpResponseObserver<HttpResponse<MyInfoBean>>(this) {
                        @Override
                        public void onSuccess(HttpResponse<MyInfoBean> data) {
                            SPUtils.getInstance().put(
                                    String.format("localEnglishNickName_%1$s",
                                            UserInfoManager.getMyInfo().getId()),
                                    englishName);
                            // Clearing the path means a later save without a newly picked avatar
                            // takes the info-only branch.
                            avatarPath = null;
                            saveSuccessLiveData.postValue(true);
                            // The tracking event is sent only when both dialog flags are true.
                            if (showLessonPlanDialog && showAvatarDialog) {
                                PageEvent.trackEventLast(17);
                            }
                        }

                        @Override
                        public boolean onFailure(Throwable e) {
                            // Any error in the avatar chain, including compression, upload or
                            // either request, is reported to observers as a false save result.
                            saveSuccessLiveData.postValue(false);
                            return false;
                        }
                    });
        }
    }

    /**
     * Compresses the image named by the avatarPath field into the cache directory. The incoming
     * path argument is replaced before use, and the file is also kept in file[0] for the later
     * stages.
     */
    private File createAvatarFile(File[] file, String path) throws Exception {
        //压缩头像
        path = ImageUtils.saveCompressedImage(avatarPath, StorageUtils.getCacheDirPath());
        file[0] = new File(path);
        return file[0];
    }

    /**
     * A non-empty path makes the next updateUserInfo call upload the avatar as well as the info.
     */
    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @SuppressLint("CheckResult")
    public void refreshUserInfo() {
        // Asks the server to refresh the user info and ignores the response body.
        ApiService.getInstance().getBaseApi().refreshUserInfo()
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<Object>() {
                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void init(Context applicationContext) {
    }

    public MutableLiveData<FormErrors> getResultLiveData() {
        // Created lazily on first access, and the same instance is returned every time after that.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public MutableLiveData<String> getUrlLiveData() {
        if (urlLiveData == null) {
            urlLiveData = new MutableLiveData<>();
        }
        return urlLiveData;
    }

    public MutableLiveData<Boolean> getSaveSuccessLiveData() {
        if (saveSuccessLiveData == null) {
            saveSuccessLiveData = new MutableLiveData<>();
        }
        return saveSuccessLiveData;
    }

    @SuppressLint("CheckResult")
    public void loadLessonQrCode() {
        // Requests the agreement by this title, with a null first argument, and publishes its file
        // URL through getUrlLiveData, which creates the LiveData if needed.
        ApiService.getInstance().getBaseApi().getAgreement(null, "课时查询二维码")
                .compose(RxUtils.transformer())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<AgreementBean>() {
                    @Override
                    public void onNext(AgreementBean agreementBean) {
                        // setValue must run on the main thread, so this relies on ioToMain
                        // delivering there.
                        getUrlLiveData().setValue(agreementBean.getFileUrl());
                    }
                });
    }

    @Override
    public void openFillData(FragmentActivity activity, BaseFragment baseFragment) {
        // Looks up this class's view model from the fragment and opens the profile edit dialog
        // with it, calling show on the dialog that buildAndShow returns.
        new EditUserInfoDialog(activity, (FillDataViewModel) baseFragment.getViewModel(this.getClass())).buildAndShow().show();
    }

    @SuppressLint("CheckResult")
    public void updateEmail(String email) {
        // Only a well-formed email is sent (EditInfoBean encrypts it). Otherwise an error is
        // posted and no request is made.
        if (!StringUtils.isEmpty(email) && Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", email)) {
            ApiService.getInstance()
                    .getAicApi()
                    .editInfo(new EditInfoBean(email))
                    .flatMap(response -> UserInfoManager.fetchMyInfo())
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new HttpResponseObserver<HttpResponse>(this) {
                        @Override
                        public void onSuccess(HttpResponse httpResponse) {
                            saveSuccessLiveData.postValue(true);
                        }
                    });
        } else {
            // Unlike updateUserInfo, an empty email is rejected here too and gets the same error
            // as a malformed one.
            FormErrors formErrors = new FormErrors();
            formErrors.emailError = "请输入邮箱地址";
            resultLiveData.postValue(formErrors);
        }
    }

}
