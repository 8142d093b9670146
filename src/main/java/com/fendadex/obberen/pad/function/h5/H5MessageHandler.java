/*
 * Base class for H5 message handlers bound to one BaseLayaFragment. handleCourseMessage reads the
 * "action" string and hands it, with the whole message, to the subclass's handleAction, printing
 * and rethrowing any exception. The protected helpers let subclasses parse a message into
 * H5BaseData, answer a requestOpenView with a requestOpenViewResult, and close the H5 UI through
 * the fragment.
 */
package com.fendadex.obberen.pad.function.h5;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.h5_page_params.H5BaseData;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;

import org.json.JSONObject;

abstract class H5MessageHandler {

    protected BaseLayaFragment fragment;

    public H5MessageHandler(BaseLayaFragment fragment) {
        this.fragment = fragment;
    }

    protected void shutdownH5Ui(H5BaseData data) {
        H5BaseData.DataBean dataBean = data.getData();
        // msgid falls back to "msgid1" when StringUtils.isEmpty(data.getMsgid()) is true. The
        // message goes straight to the fragment rather than through H5Message.send().
        JsonObject jsonObject = JsonBuilder2.create()
                .putString("action", "action_shutdown_h5_ui")
                .putString("msgid", StringUtils.isEmpty(data.getMsgid()) ? "msgid1" : data.getMsgid())
                .putValue("data", JsonBuilder2.create()
                        .putString("module", dataBean.getModule())
                        .putValue("returnCode", 0)
                        .putString("type", "H5")
                        .putValue("param", dataBean.getParam())
                        .build())
                .build();
        fragment.onManageEvent(new LayaManageActivity.ShutDownMessage(jsonObject));
    }

    public void handleCourseMessage(JSONObject jsonObject) throws Exception {
        try {
            // getString throws if "action" is missing; that exception, like any from handleAction,
            // is printed and then rethrown to the caller.
            handleAction(jsonObject.getString("action"), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    protected abstract void handleAction(String action, JSONObject jsonObject) throws Exception;

    /**
     * Both result helpers send requestOpenViewResult with returnCode 0, echoing msgid, module,
     * subModule and param; they differ only in type, "H5" here and "Native" in sendNativeResult.
     */
    protected void sendH5Result(H5BaseData data) {
        H5BaseData.DataBean dataBean = data.getData();
        H5Message.create()
                .setAction("requestOpenViewResult")
                .setMsgid(data.getMsgid())
                .addDataProperty("returnCode", 0)
                .addDataProperty("type", "H5")
                .addDataProperty("module", dataBean.getModule())
                .addDataProperty("subModule", dataBean.getSubModule())
                .addDataProperty("param", dataBean.getParam())
                .send();
    }

    protected void sendNativeResult(H5BaseData data) {
        H5BaseData.DataBean dataBean = data.getData();
        H5Message.create()
                .setAction("requestOpenViewResult")
                .setMsgid(data.getMsgid())
                .addDataProperty("returnCode", 0)
                .addDataProperty("type", "Native")
                .addDataProperty("module", dataBean.getModule())
                .addDataProperty("subModule", dataBean.getSubModule())
                .addDataProperty("param", dataBean.getParam())
                .send();
    }

    protected H5BaseData parseData(JSONObject jsonObject) {
        // Goes through the org.json string form so Gson can map the message onto H5BaseData.
        return GsonUtils.fromJson(jsonObject.toString(), H5BaseData.class);
    }
}
