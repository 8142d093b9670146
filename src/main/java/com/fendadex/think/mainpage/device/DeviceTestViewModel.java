/*
 * Runs the device-check requests and reports each result through one shared LiveData tagged by
 * key: 0 test info, 1 device check, 2 network check, 3 code submission. Each request subscribes on
 * the io scheduler and delivers on the main thread, where LiveData.setValue may be called. Each is
 * disposed with this view model's AutoDispose scope. The callbacks write to the liveData field
 * directly, so getLiveData must be called before any request starts or a response finds the field
 * null.
 */
package com.fendadex.think.mainpage.device;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.functions.Consumer;

import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.BaseJsonBean;
import com.fendadex.obberen.pad.bean.CheckDeviceV2;
import com.fendadex.obberen.pad.bean.CheckNetworkBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.enums.LiveDataKey;

public class DeviceTestViewModel extends LoadingViewModel {

    /**
     * Created lazily by getLiveData. Observers tell results apart by the LiveDataKey key, not by
     * separate streams.
     */
    private MutableLiveData<LiveDataKey> liveData;


    public void checkNetwork() {
        // When module_config is missing, the fallback IntValueConfig(0) gives 0 and the method
        // returns. Only a configured value of 1 sends the request.
        Integer value = NullableValue.ofNullable(AppConfigBeanDoKV.newInstance().getModule_config())
                .map(AppConfigBean.ModuleConfigBean::getCheck_network)
                .orElseGet(() -> new AppConfigBean.IntValueConfig(0)).getValue();

        if (value != 1)
            return;

        // Failures go to the empty error handler, so observers get no key 2 update when the
        // request fails.
        ApiService.getInstance().getCheckDeviceApi().getCheckNetwork()
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))
                .subscribe(new Consumer<HttpResponse<CheckNetworkBean>>() {
                    @Override
                    public void accept(HttpResponse<CheckNetworkBean> resp) throws Exception {
                        // The whole HttpResponse is posted, not just its data, so key 2 observers
                        // unwrap it themselves.
                        liveData.setValue(new LiveDataKey().setKey(2).setData(resp));
                    }
                }, throwable -> {
                });
    }

    public void submitCode(String code) {
        ApiService.getInstance().getCheckDeviceApi().submitCode(code)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))

                .subscribe(new Consumer<HttpResponse<BaseJsonBean>>() {
                    @Override
                    public void accept(HttpResponse<BaseJsonBean> resp) throws Exception {
                        // Key 3 always carries null. It only signals a successful submission, and
                        // a failure posts nothing.
                        liveData.setValue(new LiveDataKey().setKey(3).setValue(null));
                    }
                }, throwable -> {
                });
    }

    public void loadTestInfo() {
        ApiService.getInstance().getCheckDeviceApi().getTestInfo()
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<BaseJsonBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<BaseJsonBean> resp) {
                        liveData.setValue(new LiveDataKey().setKey(0).setValue(resp.getData()));
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        // Nothing is posted for key 0 when the request fails.
                        return false;
                    }
                });
    }


    public void checkDevice(CheckDeviceV2 deviceV2) {
        RouterServices.getLoginService().getUid();
        ApiService.getInstance().getCheckDeviceApi().checkDeviceExt(deviceV2)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<BaseJsonBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<BaseJsonBean> resp) {
                        liveData.setValue(new LiveDataKey().setKey(1).setValue(resp.getData()));
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        // An ApiException with code 201 becomes a key 1 result with null data,
                        // unlike a normal reply carrying resp.getData(). Every other error posts
                        // nothing and returns false.
                        if (e instanceof ApiErrors.ApiException && 201 == ((ApiErrors.ApiException) e).code) {
                            liveData.setValue(new LiveDataKey().setKey(1).setValue(null));
                            return true;
                        }
                        return false;
                    }
                });
    }


    /**
     * Returns the same instance on every call. Call it before any request so the callbacks have a
     * target.
     */
    public MutableLiveData<LiveDataKey> getLiveData() {
        if (liveData == null)
            liveData = new MutableLiveData<>();
        return liveData;
    }


}
