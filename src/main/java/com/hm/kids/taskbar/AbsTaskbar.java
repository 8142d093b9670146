package com.hm.kids.taskbar;

import android.app.Activity;

import com.hm.kids.bean.HmBaseEgretMessage;

import java.util.HashMap;

/**
 * The lesson taskbar of a page: a switch button on top of the page and the taskbar pop-up it
 * opens, driven by the course's taskbar messages (100149 config, 100151 node, 100152 state).
 */
public abstract class AbsTaskbar {

    protected final Activity hostActivity;

    public AbsTaskbar(Activity activity) {
        this.hostActivity = activity;
    }

    protected abstract void initTaskbarPop(Activity activity);

    protected abstract void initSwitchPop(Activity activity);

    public abstract void showTaskbar();

    public abstract void hiddenTaskbar();

    public abstract void showSwitch();

    public abstract void hiddenSwitch();

    public abstract boolean isShowing();

    public abstract void dismiss();

    public abstract void setupCurrentNodeItem(int nodeId);

    public abstract HashMap<Integer, String> getTaskbarMessMap();

    public abstract void receiveEgretMessage(String message);

    public abstract void sendMessageToEgret(HmBaseEgretMessage message);
}
