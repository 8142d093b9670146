package com.fendadex.mmears;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.arouter.RouterService;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the English (mmears) module's service, which is not part of this build (found by
 * RouterServices.getMmearsService() through its interface). startMmears and resetMmears open the
 * plain MmearsStandInActivity; "ready" means started and not reset since. Listeners are kept (the
 * listener interface has no callbacks, so they are told nothing); events are only logged. There is
 * no AI course behind it, so getMmearsId() holds no "data" and the home is sent no reminder.
 */
@Route(path = "/mmears/service")
public class MmearsService implements RouterService.Mmears {

    private static final String TAG = "MmearsService";

    private Context context;
    private boolean started;
    private final List<MmearsListener> listeners = new ArrayList<>();

    @Override
    public void init(Context context) {
        this.context = context;
    }

    private void show(String name) {
        context.startActivity(new Intent(context, MmearsStandInActivity.class)
                .putExtra(MmearsStandInActivity.EXTRA_SCREEN, name)
                .putExtra(MmearsStandInActivity.EXTRA_DATA, "")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void registerMmearsListener(MmearsListener listener) {
        listeners.add(listener);
        Log.i(TAG, "listener kept: " + listeners.size());
    }

    @Override
    public void reportMmearsEvent(long currentTimestamp, long prepareTime, String courseData, boolean show) {
        Log.i(TAG, "event at " + currentTimestamp + ", prepare " + prepareTime + ", show " + show + ": " + courseData);
    }

    @Override
    public void resetMmears() {
        started = false;
        show("English module reset");
    }

    @Override
    public void startMmears() {
        started = true;
        show("English module started");
    }

    @Override
    public String getMmearsId() {
        return "{}";
    }

    @Override
    public boolean isMmearsReady() {
        return started;
    }
}
