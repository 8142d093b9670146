package com.fendadex.obberen.pad.arouter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.bean.H5Message;

/**
 * The application's own service: the server time seen in the responses, the app's foreground
 * state for the home page's cloud animation, and messages to the H5 page.
 */
@Route(path = "/app/mainImpl")
public class IAppServiceImpl implements RouterService.IApp {

    private final MutableLiveData<Long> serverTime = new MutableLiveData<>();

    @Override
    public void init(Context context) {
    }

    /** Every parsed response posts its server time here, from any thread. */
    public void postLiveValue(long time) {
        serverTime.postValue(time);
    }

    /** Without an owner the observer stays registered for the life of the process. */
    @Override
    public void observeServerTime(LifecycleOwner owner, Observer<Long> observer) {
        if (owner == null) {
            // Callers may subscribe from an OkHttp thread (AuthRefresher's first use); LiveData
            // takes observers on the main thread only.
            com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> serverTime.observeForever(observer));
        } else {
            serverTime.observe(owner, observer);
        }
    }

    /** The listener gets true when the app comes to the foreground and false when it leaves. */
    @Override
    public void playCloud(Object owner, EventBus.EventListener<Boolean> listener) {
        EventBus.getInstance().subscribe(owner, "app_is_forground", listener);
    }

    @Override
    public void sendH5Message(String json) {
        H5Message.send(json);
    }
}
