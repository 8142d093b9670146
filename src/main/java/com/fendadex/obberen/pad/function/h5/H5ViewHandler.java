/*
 * Handles H5 "requestOpenView" messages against the H5ViewModule enum and ignores other actions.
 * As in H5EventHandler, an unknown subModule is answered with an H5 result, while a known one gets
 * a Native result and is then passed to openSubModule.
 */
package com.fendadex.obberen.pad.function.h5;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.bean.h5_page_params.H5BaseData;
import com.fendadex.obberen.pad.enums.H5ViewModule;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;

import org.json.JSONObject;

public class H5ViewHandler extends H5MessageHandler {

    public H5ViewHandler(BaseLayaFragment fragment) {
        super(fragment);
    }

    @Override
    protected void handleAction(String action, JSONObject jsonObject) throws Exception {
        switch (action) {
            case "requestOpenView": {
                handleRequestOpenView(jsonObject);
                break;
            }
        }
    }

    private void openSubModule(H5BaseData data, H5BaseData.DataBean dataBean, H5ViewModule subModule) {
        JsonObject param = dataBean.getParam();
        switch (subModule) {
            case ai_lesson_view:
                break;
        }
    }

    protected void handleRequestOpenView(JSONObject jsonObject) {
        H5BaseData data = parseData(jsonObject);
        H5BaseData.DataBean dataBean = data.getData();
        H5ViewModule subModule;
        try {
            // valueOf throws IllegalArgumentException for a name not in H5ViewModule, which
            // selects the H5 reply.
            subModule = H5ViewModule.valueOf(dataBean.getSubModule());
            sendNativeResult(data);
        } catch (IllegalArgumentException e) {
            sendH5Result(data);
            return;
        }
        openSubModule(data, dataBean, subModule);
    }
}
