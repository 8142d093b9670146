package com.hm.kids.taskbar;

import android.app.Activity;
import android.view.View;

import com.hm.kids.bean.HmBaseEgretMessage;

import java.util.HashMap;

/**
 * The lesson taskbar of a page: a switch button on top of the page and the taskbar pop-up it
 * opens, driven by the course's taskbar messages (100149 config, 100151 node, 100152 state).
 */
public abstract class AbsTaskbar {

    /** The page's content view: the switch is shown at its top right. */
    protected final View rootLayout;

    public AbsTaskbar(Activity activity) {
        this.rootLayout = activity.findViewById(android.R.id.content);
        // Both popups exist from the start: the config load and a node's play update the taskbar's list.
        initTaskbarPop(activity);
        initSwitchPop(activity);
    }

    /** Runs the action once the page's views are laid out. */
    protected void post(Runnable action) {
        rootLayout.post(action);
    }

    /** A click on the switch button. */
    public abstract void doActionClickSwitch();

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
