/*
 * Handles msgH5 messages from the JS side that need no screen: key-value storage and log
 * forwarding. check pulls out msgid and the inner data object, tries tranH5Data, then action_log,
 * and returns true when it consumed the message, so callJsEvent stops there. The storage actions
 * use two scopes chosen by data.type: "app" maps to the in-memory GlobalState.jsonCache, and
 * "disk" to an H5DiskDataBean that is loaded lazily, cached in a static field and written back
 * through H5DiskDataBeanDoKV after each change. Each storage action replies with a matching Result
 * action that carries the same msgid, through JSInterface.nativeCallJSB64.
 */
package com.fendadex.js;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BaseLayaActivity;
import com.fendadex.obberen.pad.bean.H5DiskDataBean;
import com.fendadex.obberen.pad.bean.H5DiskDataBeanDoKV;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.config.ConfigFlags;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.FeatureNames;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无界面信令交互
 */
public class NoUiSignalCommIo {
    /**
     * volatile so the double-checked load in getH5DiskDataBean publishes a fully built bean to
     * other threads.
     */
    private static volatile H5DiskDataBean mH5DiskDataBean;

    public static boolean check(String action, JsonObject data) {
        String msgid = JsonUtils.getString(data, "msgid");
        JsonObject js = JsonUtils.getJsonObject(data, "data");

        if (tranH5Data(action, msgid, js)) {
            return true;
        }
        // action_log is consumed whether or not a msgid is present.
        if (action.equalsIgnoreCase("action_log")) {
            //取H5发过来的日志
            NoUiSignalCommIo.writeLogs(data, js);
            return true;
        }
        return false;
    }

    /**
     * Locks on BaseLayaActivity.class and checks again inside, so storage is read once. If storage
     * yields null, the field stays null and the next call reads storage again.
     */
    private static H5DiskDataBean getH5DiskDataBean() {
        if (mH5DiskDataBean == null) {
            synchronized (BaseLayaActivity.class) {
                if (mH5DiskDataBean == null) {
                    mH5DiskDataBean = H5DiskDataBeanDoKV.newInstance().getH5DiskDataBean();
                }
            }
        }
        return mH5DiskDataBean;
    }

    /**
     * Set only after the analytics profile update succeeds; until then every user_info write
     * repeats the login-module update.
     */
    private static boolean isSetProfile;

    /**
     * H5数据交互
     *
     * @param action
     * @param msgid
     * @param js
     */
    public static boolean tranH5Data(String action, String msgid, JsonObject js) {
        // All three storage actions compare case-insensitively and need a non-empty msgid;
        // otherwise this returns false and the message is posted to the bus.
        if (action.equalsIgnoreCase("setLocalData") && !StringUtils.isEmpty(msgid)) {
            String type = JsonUtils.getString(js, "type");
            String key = JsonUtils.getString(js, "key");
            JsonElement value = js.get("value");
            // With any other type nothing is stored, yet the reply below still reports returnCode
            // 0.
            if (type.equalsIgnoreCase("app")) {
                GlobalState.jsonCache.put(key, value);
            } else if (type.equalsIgnoreCase("disk")) {
                H5DiskDataBean h5DiskDataBean = getH5DiskDataBean();
                // A fresh bean is persisted but not cached, because the field is not assigned
                // here.
                if (h5DiskDataBean == null) {
                    h5DiskDataBean = new H5DiskDataBean();
                }
                h5DiskDataBean.saveValue(key, value);
                // Writes back the whole bean, so the cached copy and storage stay in step.
                H5DiskDataBeanDoKV.newInstance().setH5DiskDataBean(h5DiskDataBean);
            }
            JsonObject res = new JsonObject();
            res.addProperty("action", "setLocalDataResult");
            JsonObject data = new JsonObject();
            data.addProperty("returnCode", 0);
            data.addProperty("key", key);
            res.addProperty("msgid", msgid);
            res.add("data", data);
            // The reply goes out before the user_info side effects, e.g.
            // {"action":"setLocalDataResult","msgid":"7","data":{"returnCode":0,"key":"k"}}.
            JSInterface.nativeCallJSB64(res.toString());
            // The user_info value is copied into both login-module beans. For a JSON object, its
            // source field is also sent to analytics as channel_id. isSetProfile is set only in
            // that branch, after profileSet succeeds.
            if (!isSetProfile && key.equals("user_info")) {
                MyInfoBean bean = new Gson().fromJson(value, MyInfoBean.class);
                RouterServices.getLoginService().saveMyInfo(bean);
                //保存用户信息，（登录模块）
                UserBean.DataBean dataBean = new Gson().fromJson(value, UserBean.DataBean.class);
                UserBean userBean = RouterServices.getLoginService().getUserBean();
                userBean.setData(dataBean);
                RouterServices.getLoginService().saveUserBean(userBean);

                if (value instanceof JsonObject) {
                    try {
                        String source = JsonUtils.getString((JsonObject) value, "source");
                        JSONObject properties = new JSONObject();
                        properties.put("channel_id", source);
                        SensorsDataAPI.sharedInstance().profileSet(properties);
                        isSetProfile = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        } else if (action.equalsIgnoreCase("getLocalData") && !StringUtils.isEmpty(msgid)) {
            String type = JsonUtils.getString(js, "type");
            String key = JsonUtils.getString(js, "key");
            JsonElement value = null;
            if (type.equalsIgnoreCase("app")) {
                // These two keys are computed on each read rather than taken from the cache.
                if (key.equals("abilityToSet")) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("ability", ConfigFlags.getInstance().getCombinedFlags());
                    value = obj;
                } else if ("appSupportModule".equals(key)) {
                    value = FeatureNames.getFeatures();
                } else {
                    value = GlobalState.jsonCache.get(key);
                }
            } else if (type.equalsIgnoreCase("disk")) {
                H5DiskDataBean h5DiskDataBean = getH5DiskDataBean();
                if (h5DiskDataBean == null) {
                    h5DiskDataBean = new H5DiskDataBean();
                }


                value = h5DiskDataBean.getH5Value(key);
            }
            JsonObject res = new JsonObject();
            res.addProperty("action", "getLocalDataResult");
            JsonObject data = new JsonObject();
            // A missing key gives returnCode 300 and an empty object, so the JS side always gets a
            // value field: key "x" absent yields {"returnCode":300,"key":"x","value":{}}.
            data.addProperty("returnCode", value == null ? 300 : 0);
            data.addProperty("key", key);
            data.add("value", value == null ? new JsonObject() : value);
            res.addProperty("msgid", msgid);
            res.add("data", data);
            // The reply is not logged when the key is private.
            JSInterface.nativeCallJSB64(res.toString(), !SensitiveDataFilter.isCacheKeyPrivate(key));
            if (KLConfigs.isDebug()) {
                LogUtil.debugLog("  h5  ", String.format("h5.getLocalData: %s", res.toString()));
            }
            return true;
        } else if (action.equalsIgnoreCase("rmLocalData") && !StringUtils.isEmpty(msgid)) {
            String type = JsonUtils.getString(js, "type");
            String key = JsonUtils.getString(js, "key");
            if (type.equalsIgnoreCase("app")) {
                // Removal replies 0 even when the key did not exist.
                GlobalState.jsonCache.remove(key);
            } else if (type.equalsIgnoreCase("disk")) {
                H5DiskDataBean h5DiskDataBean = getH5DiskDataBean();
                if (h5DiskDataBean == null) {
                    h5DiskDataBean = new H5DiskDataBean();
                }
                h5DiskDataBean.remove(key);
                H5DiskDataBeanDoKV.newInstance().setH5DiskDataBean(h5DiskDataBean);
            }
            JsonObject res = new JsonObject();
            res.addProperty("action", "rmLocalDataResult");
            JsonObject data = new JsonObject();
            data.addProperty("returnCode", 0);
            data.addProperty("key", key);
            res.addProperty("msgid", msgid);
            res.add("data", data);
            JSInterface.nativeCallJSB64(res.toString(), !SensitiveDataFilter.isCacheKeyPrivate(key));
            return true;
        }
        return false;
    }


    /**
     * {"action":"action_log","msgid":5802001,"data":{"type":0,"message":"游戏开始加载"}}
     *
     * @param js
     * @param data
     */
    public static void writeLogs(JsonObject js, JsonObject data) {
        // Reads from the second argument, the inner data object that check passes.
        int type = JsonUtils.getInt(data, "type");
        String message = JsonUtils.getString(data, "message");
        // Masked before any branch, so every log level gets the masked text.
        if (SensitiveDataFilter.containsSensitive(message)) {
            message = SensitiveDataFilter.maskSensitive(message);
        }
        // Types 0 and 3 both go to the H5 log, 4 only in debug builds, and other values are
        // dropped.
        switch (type) {
            case 0:
                LogUtil.logH5(message);
                break;
            case 1:
                LogUtil.logWarn("  h5  ", message);
                break;
            case 2:
                LogUtil.logError("  h5  ", message);
                break;
            case 3:
                LogUtil.logH5(message);
                break;
            case 4:
                if (KLConfigs.isDebug()) {
                    LogUtil.logH5(message);
                }
                break;
        }
    }
}
