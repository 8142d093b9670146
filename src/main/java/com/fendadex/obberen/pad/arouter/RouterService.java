package com.fendadex.obberen.pad.arouter;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.Throttle;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.LoginActiveBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.google.gson.JsonObject;
import com.uber.autodispose.ScopeProvider;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.Interceptor;

/**
 * The services the feature modules offer each other through ARouter. Each nested interface is an
 * IProvider: ARouter builds the implementation registered under its path and calls init(Context)
 * once. RouterServices hands out the common ones.
 */
public interface RouterService {

    /** Login state, the session and the stored user ("/mainpage/loginimpl"). */
    interface ILogin extends IProvider {

        /** Grade label of the current user's attend class. */
        String getStep();

        String getAvatar();

        /** The stored authorization. */
        String getPhoneNumber();

        /** Grade label for an attend-class code. */
        String getLabelByCode(int code);

        Interceptor getAccountState();

        /** Removes the stored authorization. */
        void clearCache();

        LiveData<MyInfoBean> getMyInfoLiveData();

        /** Attend class of the current user, -1 without stored info. */
        int getCourseStep();

        /** Cookie token of the logged-in user, "" when logged out. */
        String getToken();

        /** Ends the session: user, authorization, my info and cookies are cleared. */
        void logout();

        /** The home page is shown: the login records kept since the login are reported. */
        void onH5PageReady();

        /** Fetches the user's info again from the server. */
        void refreshLoginState();

        void updateAuthorization(String authorization);

        void reportLoginActive(LoginActiveBean loginActiveBean);

        void requestLogin(Object owner, EventBus.EventListener<LoginState> listener);

        String getName();

        String getUid();

        UserBean getUserBean();

        /** The interceptor that adds the auth headers. */
        Interceptor getAccountInfo();

        /** Clears the Laya cache and tells the H5 page the user logged out. */
        void checkLoginState();

        boolean isLoggedIn();

        void addLoginListener(LoginCallback callback);

        void saveMyInfo(MyInfoBean myInfo);

        void saveUserBean(UserBean userBean);

        boolean isCookieAuthEnabled();

        boolean isRecordEnabled();

        boolean isShowLogsSetting();

        String getPushTag();

        /** Result of an authorization refresh. */
        interface LoginCallback {
            void onSuccess(String authorization);

            void onFailed(Throwable e);
        }

        /** Posted on the event bus whenever the stored user changes. */
        class LoginState {
        }
    }

    /** Services of the application itself ("/app/mainImpl"). */
    interface IApp extends IProvider {
        void playCloud(Object owner, EventBus.EventListener<Boolean> listener);

        void observeServerTime(LifecycleOwner owner, Observer<Long> observer);

        void sendH5Message(String json);
    }

    /** Device check ("/mainpage/deviceimpl"). */
    interface IDevice extends IProvider {
        void openDeviceTest(FragmentActivity activity);

        CommonDialog createDeviceDialog(FragmentManager fragmentManager, AppCompatActivity activity, String title, String content);

        void showDeviceDialog(FragmentActivity activity, ScopeProvider scopeProvider, boolean debugMode);
    }

    /** Chinese evaluation result ("/evaluation/chineseimp"). */
    interface IEvaluation extends IProvider {
        Dialog createEvaluationDialog(FragmentActivity activity, Fragment fragment, MutableLiveData<Boolean> loadingLiveData, ReportTopicDataBean data);
    }

    /** Live class ("/live/liveclassimpl"). */
    interface ILive extends IProvider {
        void showLiveDialog(ScopeProvider scopeProvider, int second);
    }

    /** Parent settings ("/mainpage/notifyconfig"). */
    interface IParentSetting extends IProvider {
        void showParentSetting(FragmentActivity activity);

        void resetParentSetting();
    }

    /** Push messages ("/mainpage/pushimpl"). */
    interface IPush extends IProvider {
        boolean isPushEnabled();

        void registerPush();
    }

    /** Push alias and config ("/mainpage/pushutilimpl"). */
    interface IPushUtil extends IProvider {
        void bindPushAlias(String alias, String type);

        void setPushTag(String tag);

        void registerPushCallback(Throttle throttle);
    }

    /** Registration and agreements ("/mainpage/registerimpl"). */
    interface IRegister extends IProvider {
        void showRegisterPage(FragmentActivity activity, LifecycleOwner owner, ViewModelProvider viewModelProvider, String path, boolean isSubPath);
    }

    /** H5 resource update ("/mainpage/updateresimpl"). */
    interface IUpdateRes extends IProvider {
        Observable<Long> checkUpdateResources(List<AppConfigBean.ResList> updateList);
    }

    /** Uploads to the object storage ("/mainpage/upload_util"). */
    interface IUploadUtil extends IProvider {
        Observable<String> createUploader(Context context);

        Observable<List<Integer>> uploadFiles(List<File> fileList, String pathPrefix, UploadNameProvider nameProvider);

        interface UploadNameProvider {
            String buildFileName(String originName, int index);
        }
    }

    /** The child's profile ("/mainpage/filldataimpl"). */
    interface IUserInfo extends IProvider {
        void openFillData(FragmentActivity activity, BaseFragment baseFragment);
    }

    /**
     * AI recorded course ("/airecord/courseimpl"). F is the H5 page, V its view model.
     */
    interface IVipCourse<F, V> extends IProvider {
        void openH5Page(BaseActivity activity, F h5Fragment, V h5ViewModel, JsonObject chapterList, int position, String checkCampId);
    }

    /** The English (mmears) module. */
    interface Mmears extends IProvider {
        void registerMmearsListener(MmearsListener listener);

        void reportMmearsEvent(long currentTimestamp, long prepareTime, String courseData, boolean show);

        void resetMmears();

        void startMmears();

        String getMmearsId();

        boolean isMmearsReady();

        /** Carries an H5 open-view request to the module. */
        interface MmearsListener {
        }
    }
}
