/*
 * Builds the JSON "mate" messages that native code exchanges with the live-class page, using Gson
 * trees. Every builder returns an object with action "mate" and an args object that carries
 * mainType, minorType and a data payload. Some builders also set origin and brocast, and some log
 * the result as a warning under the "LiveProMate" tag. The methods share no state, so each call
 * produces a fresh, independent object.
 */
package com.fendadex.think.live;

import android.os.Build;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveMateBuilder {

    /**
     * Wraps each string as a three-element array [2, text, 1], keeping list order. For ["a", "b"]
     * it returns [[2,"a",1],[2,"b",1]], and an empty list gives an empty array.
     */
    public static JsonArray buildItemArray(List<String> strings) {

        JsonArray jsonElements = new JsonArray();
        for (String text : strings) {
            JsonArray jsonElement = new JsonArray();
            jsonElement.add(2);
            jsonElement.add(text);
            jsonElement.add(1);
            jsonElements.add(jsonElement);
        }
        return jsonElements;
    }

    /**
     * Requests global values by key: the three base keys are always sent, and up to two more are
     * appended depending on the flags.
     */
    public static JsonObject buildGlobalDataMate(boolean onAir, boolean teaAirA, boolean teaAirB) {
        JsonObject globalDataObject = new JsonObject();
        globalDataObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        globalDataObject.add("args", argsObject);
        argsObject.addProperty("origin", "native");
        argsObject.addProperty("mainType", 2);
        argsObject.addProperty("minorType", "getGlobalData");

        JsonObject dataObject = new JsonObject();
        argsObject.add("data", dataObject);
        JsonArray keysArrar = new JsonArray();
        dataObject.add("keys", keysArrar);
        keysArrar.add("privateChat");
        keysArrar.add("groupClass");
        keysArrar.add("stuPKState");
        if (onAir) {
            keysArrar.add("onAir");
        }
        // Either teacher flag alone is enough to request "allAir".
        if (teaAirA || teaAirB) {
            keysArrar.add("allAir");
        }
        // Unlike the function message, this request is sent with brocast 0 and no brocastList.
        argsObject.addProperty("brocast", 0);

        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(globalDataObject));

        return globalDataObject;
    }

    /**
     * 刷新按钮状态函数
     *
     * @param canOnAir    老师主动上麦开关
     * @param canRestart  重新开始
     * @param canPhoto    拍照
     * @param classId     课程id
     */
    public static JsonObject buildFunctionMate(boolean canOnAir, boolean canRestart
            , boolean canWorkOrderScreenShots, boolean disableMics, boolean canAllAir, final boolean canPhoto, int classId, int mainType) {
        // Double-brace initialization creates an anonymous ArrayList subclass whose initializer
        // runs the adds below, so the add order fixes the item order. For example, with only
        // canRestart true and classId 7, the result is canPrivateChat_7, canRestart_7,
        // canGroupClass_7, each wrapped as [2, name, 1]. canPrivateChat and canGroupClass are
        // added whatever the flags are.
        JsonArray strings = buildItemArray(new ArrayList<String>() {{

            if (canOnAir) {
                add("canOnAir" + "_" + classId);
            }

            add("canPrivateChat" + "_" + classId);

            if (canRestart) {
                add("canRestart" + "_" + classId);
            }

            // The screenshot permission is only added on API 21 (LOLLIPOP) or later, even when the
            // flag is true.
            if (canWorkOrderScreenShots && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                add("canWorkOrderScreenShots" + "_" + classId);
            }

            // Each flag maps to the key string written here: disableMics adds canLetAll2Air, and
            // canAllAir adds canLetStuScale.
            if (disableMics) {
                add("canLetAll2Air" + "_" + classId);
            }

            if (canAllAir) {
                add("canLetStuScale" + "_" + classId);
            }

            if (canPhoto) {
                add("canPhoto" + "_" + classId);
            }

            add("canGroupClass" + "_" + classId);

        }});


        JsonObject mateObject = new JsonObject();
        mateObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        mateObject.add("args", argsObject);
        argsObject.addProperty("origin", "native");
        argsObject.addProperty("mainType", 1);
        argsObject.addProperty("minorType", "function");
        // The same JsonArray instance is attached under both saveServerData and data, so both keys
        // serialize identical content.
        argsObject.add("saveServerData", strings);
        argsObject.add("data", strings);
        argsObject.addProperty("brocast", 1);
        {
            JsonArray jsonElements = new JsonArray();
            jsonElements.add(mainType);
            argsObject.add("brocastList", jsonElements);
        }

        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(mateObject));

        return mateObject;
    }

    /**
     * 刷新在线学生列表
     */
    public static JsonObject buildRefreshLiveStatus(int classId, int stuId) {
        JsonObject mJsonObject = new JsonObject();
        mJsonObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        mJsonObject.add("args", argsObject);
        argsObject.addProperty("origin", "native");
        argsObject.addProperty("mainType", 1);
        argsObject.addProperty("minorType", "studentActionReact");
        argsObject.addProperty("brocast", 1);

        JsonObject dataObject = new JsonObject();
        argsObject.add("data", dataObject);
        dataObject.addProperty("action", "refresh_live_class");
        dataObject.addProperty("studentId", stuId);
        // The status field is filled from the classId argument.
        dataObject.addProperty("status", classId);

        return mJsonObject;
    }

    /**
     * Sends mainType 2 and minorType background, with act "out" and the first two page indexes.
     * This message sets neither origin nor brocast.
     */
    public static JsonObject buildBackgroundPages(int[] pageIdxs) {
        JsonObject followObject = new JsonObject();
        followObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("mainType", 2);
        argsObject.addProperty("minorType", "background");

        JsonObject dataObject = new JsonObject();

        dataObject.addProperty("act", "out");

        JsonObject valueObject = new JsonObject();
        JsonArray valueIdxsArray = new JsonArray();
        // The array must hold at least two elements, or ArrayIndexOutOfBoundsException is thrown;
        // any elements past the second are ignored.
        valueIdxsArray.add(pageIdxs[0]);
        valueIdxsArray.add(pageIdxs[1]);
        valueObject.add("pageIdxs", valueIdxsArray);

        dataObject.add("value", valueObject);
        argsObject.add("data", dataObject);
        followObject.add("args", argsObject);

        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(followObject));

        return followObject;
    }

    /**
     * helpVideo
     */

    public static JsonObject buildHelpVideoEnd() {

        // Signals that the help video has ended; data carries only act "end".
        JsonObject followObject = new JsonObject();
        followObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("origin", "native");
        argsObject.addProperty("mainType", 2);
        argsObject.addProperty("minorType", "helpVideo");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("act", "end");
        argsObject.add("data", dataObject);
        followObject.add("args", argsObject);
        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(followObject));
        return followObject;
    }


    /**
     * Broadcasts a student's AI-help request, with the flag encoded as 1 for true and 0 for false.
     * Unlike most builders here, it does not log the result.
     */
    public static JsonObject buildAiHelpRequest(boolean isMax, int idx) {
        JsonObject followObject = new JsonObject();
        followObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("mainType", 1);
        argsObject.addProperty("minorType", "studentSendAiHelp");
        argsObject.addProperty("origin", "native");
        argsObject.addProperty("brocast", 1);
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("isAiHelp", isMax ? 1 : 0);
        dataObject.addProperty("studentId", idx);
        argsObject.add("data", dataObject);
        followObject.add("args", argsObject);
        return followObject;
    }

    /**
     * Hands the given address to the page under data.ip with minorType "enqueue"; the string is
     * passed on unchanged.
     */
    public static JsonObject buildEnqueueIp(String url) {

        JsonObject followObject = new JsonObject();
        followObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("mainType", 2);
        argsObject.addProperty("minorType", "enqueue");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("ip", url);

        argsObject.add("data", dataObject);
        followObject.add("args", argsObject);
        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(followObject));
        return followObject;
    }

    /**
     * Replies with the given time under minorType "respAISpiritData". This message has no origin
     * and no brocast, and it is not logged.
     */
    public static JsonObject buildAiSpiritData(int time) {
        JsonObject mateObject = new JsonObject();
        mateObject.addProperty("action", "mate");

        JsonObject argsObject = new JsonObject();
        argsObject.addProperty("mainType", 2);
        argsObject.addProperty("minorType", "respAISpiritData");

        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("time", time);

        argsObject.add("data", dataObject);
        mateObject.add("args", argsObject);
        return mateObject;
    }

    /**
     * Reports network state as act "state", with the given count as the value.
     */
    public static JsonObject buildNetState(int times) {
        JsonObject mateObject = new JsonObject();
        mateObject.addProperty("action", "mate");

        JsonObject args = new JsonObject();

        args.addProperty("mainType", 2);
        args.addProperty("minorType", "net");
        JsonObject data = new JsonObject();
        data.addProperty("act", "state");
        data.addProperty("value", times);
        args.add("data", data);
        mateObject.add("args", args);
        LogUtil.logWarn("LiveProMate", GsonUtils.getGson().toJson(mateObject));
        return mateObject;
    }


}
