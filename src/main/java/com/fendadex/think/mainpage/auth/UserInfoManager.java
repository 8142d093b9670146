/*
 * Loads, caches and publishes the profile shown on the my page. Network results from refreshMyInfo
 * or fetchMyInfo go through saveMyInfo. saveMyInfo stores them in MyInfoBeanDoKV and posts them to
 * a shared LiveData. When refreshThrottle allows, it also pushes the token expiry, monitoring ids,
 * push binding and analytics profile. Readers use getMyInfo for the stored copy, or
 * getMyInfoLiveData, which seeds itself from storage while it has no value.
 */
package com.fendadex.think.mainpage.auth;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.think.mainpage.auth.SessionManager.AuthorizationHolder;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.MyInfoBeanDoKV;
import com.fendadex.obberen.pad.helper2.SensorsTracker;
import com.fendadex.obberen.pad.bugly.BuglyUtils;

public class UserInfoManager {
    /**
     * Built with 5000 ms; it gates the side effects in saveMyInfo and is reset when the info is
     * cleared.
     */
    private static ClickThrottle refreshThrottle = new ClickThrottle(5000L);

    /**
     * 更新我的页面信息
     */
    public static void refreshMyInfo() {
        // Fire-and-forget: takes only the first emission, on the io scheduler, and saves it;
        // errors go to HttpObserver's default handling.
        ApiService.getInstance().getAicApi()
                .getUserInfo()
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .subscribe(new HttpObserver<HttpResponse<MyInfoBean>>() {
                    @Override
                    public void onNext(HttpResponse<MyInfoBean>  data) {
                        saveMyInfo(data.getData());
                    }
                });
    }

    /**
     * 获取我的页面信息的LiveData，没有值时投递本地缓存的信息。
     *
     * @see #fetchMyInfo()
     */
    public static synchronized LiveData<MyInfoBean> getMyInfoLiveData() {
        // Created lazily; synchronized so that concurrent first calls share one instance.
        if(myInfoLiveData==null){
            myInfoLiveData = new MutableLiveData<>();
        }
        if(myInfoLiveData.getValue() ==null){
            // postValue delivers later on the main thread, so getValue may still be null right
            // after this call, and a repeat call before delivery posts the stored info again.
            myInfoLiveData.postValue(getMyInfo());
        }

        return myInfoLiveData;
    }
    private static MutableLiveData<MyInfoBean> myInfoLiveData;
    @Nullable
    public static MyInfoBean getMyInfo() {
        return MyInfoBeanDoKV.newInstance().getMyInfoBean();
    }

    public static String getUserName(){
        MyInfoBean myInfo = getMyInfo();
        if(myInfo==null||StringUtils.isEmpty(myInfo.getName())){
            return "";
        }
        return myInfo.getName();

    }
    public static String getAvatar(){
        MyInfoBean myInfo = getMyInfo();
        if(myInfo==null||StringUtils.isEmpty(myInfo.getAvatar())){
            return "";
        }
        return myInfo.getAvatar();
    }
    /**
     * Maps grade codes 1 to 9 to kindergarten and primary-school year names; any other value,
     * including 0, gives the not-filled label.
     */
    public static String getGradeName(int grade){
        switch (grade){
            case 1:
                return "幼儿园小班";

            case 2:
                return "幼儿园中班";

            case 3:
                return "幼儿园大班";

            case 4:
                return "小学一年级";

            case 5:
                return "小学二年级";

            case 6:
                return "小学三年级";

            case 7:
                return "小学四年级";

            case 8:
                return "小学五年级";

            case 9:
                return "小学六年级";

            default:
                return "未填写年级";

        }

    }
    /**
     * Cold observable: nothing is requested until the caller subscribes, and every emitted
     * response is saved as a side effect.
     */
    public static io.reactivex.Observable<HttpResponse<MyInfoBean>> fetchMyInfo() {
        return ApiService.getInstance().getAicApi()
                .getUserInfo()
                .doOnNext(myInfoBeanHttpResponse -> saveMyInfo(myInfoBeanHttpResponse.getData()));
    }

    public static void saveMyInfo(MyInfoBean data) {
        MyInfoBeanDoKV.newInstance().setMyInfoBean(data);
        ((MutableLiveData<MyInfoBean>) getMyInfoLiveData()).postValue(data);
        // A throttled non-null save still persists and posts; a null value resets the throttle so
        // that the next non-null save runs the side effects again.
        if (data != null && refreshThrottle.canClick()) {
            AuthorizationHolder.setExpiredTime2(data.getTokenExpired());
            BuglyUtils.setUserId(SessionManager.getSessionUid());
            RouterService.IPushUtil pushUtil = (RouterService.IPushUtil) ARouter.getInstance().build("/mainpage/pushutilimpl").navigation();
            pushUtil.bindPushAlias(RouterServices.getLoginService().getUid(),
                    RouterServices.getLoginService().getPushTag());
            pushUtil.registerPushCallback(refreshThrottle);
            SensorsTracker.login2("" + data.getId());
            SensorsTracker.setUserProfile(data);
        } else if (data == null) {
            refreshThrottle.reset();
        }
    }
}
