/*
 * Builds the same {action, msgid, data} message as H5Message, but data is a ready-made string, so
 * Gson writes it as a quoted JSON string rather than a nested object. create() sets msgid to "8"
 * and adds no "type" entry. send() serializes the object and passes it to H5Message.send, which
 * applies the same availability check, log masking and native call.
 */
package com.fendadex.obberen.pad.bean;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.base.BaseLayaActivity;

import java.util.List;

public class H5MessageStr {

    private static final String TAG = "H5MessageStr";

    private String action;
    private String msgid = "";
    /**
     * Stays null until setData is called.
     */
    private String data;

    private H5MessageStr() {
    }

    public H5MessageStr setData(String data) {
        this.data = data;
        return this;
    }

    public static H5MessageStr create() {
        H5MessageStr message = new H5MessageStr();
        message.setMsgid("8");
        return message;
    }

    public static H5MessageStr create(String action) {
        H5MessageStr message = create();
        message.setAction(action);
        message.setMsgid("8");
        return message;
    }


    public String getAction() {
        return action;
    }

    public String getJson() {
        return GsonUtils.getGson().toJson(this);
    }

    public String getMsgid() {
        return msgid;
    }

    /**
     * Scans the activity list and returns true on the first activity whose local class name
     * contains "H5Fragment", which is a BaseLayaActivity and has isLayaEnable2() true; returns
     * false for a null or empty list.
     */
    public boolean isH5Activity() {
        List<Activity> activityList = ActivityUtils.getActivityList();
        if (activityList == null) {
            return false;
        } else {
            for (Activity activity : ActivityUtils.getActivityList()) {
                if (activity.getLocalClassName().indexOf("H5Fragment") >= 0 &&
                        activity instanceof BaseLayaActivity && ((BaseLayaActivity) activity).isLayaEnable2()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Delivery depends on H5Message.send's check of LayaManageActivity, not on isH5Activity.
     */
    public void send() {
        H5Message.send(GsonUtils.getGson().toJson(this));
    }


    public H5MessageStr setAction(String action) {
        this.action = action;
        return this;
    }

    public H5MessageStr setMsgid(String msgid) {
        this.msgid = msgid;
        return this;
    }


    @Override
    public String toString() {
        return "H5MessageStr{" +
                "action='" + action + '\'' +
                ", msgid='" + msgid + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
