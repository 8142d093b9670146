/*
 * Wraps another StageParams and produces the full launch JSON. Shared fields from the global
 * LaunchInfoProvider and app info come first, then every key of the wrapped toJson is merged over
 * them, then extra data and a courseType. Without a provider the user sees an error toast and a
 * NullPointerException is thrown. getType here is the fallback course-type mapping, used when the
 * wrapped params report 0.
 */
package com.fendadex.obberen.pad.launch;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;

import java.util.Map;

import layaair.game.LayaInstance;

public class LaunchParams extends StageParams {
    /**
     * Supplies stage-specific keys, extra data and the preferred course type.
     */
    private final StageParams wrapped;

    public LaunchParams(StageParams stageParams) {
        super(stageParams.stageType);
        this.wrapped = stageParams;
    }

    /**
     * 添加用户信息
     */
    private void addUserVO(LessonType lessonType, JsonObject out, LaunchInfoProvider providers) {
        JsonObject userVO = new JsonObject();
        userVO.add("cookie", providers.getCookie());
        userVO.addProperty("id", providers.getId());

        // For these lesson types the provider id just written is replaced by 0.
        if (lessonType == LessonType.RECORD
                || lessonType == LessonType.AI_VIDEO
                || lessonType == LessonType.REPAIR
                || lessonType == LessonType.PREVIEW
                || lessonType == LessonType.GOOVER
                || lessonType == LessonType.GOOVER_YOUNG || lessonType == LessonType.GOOVER_PRIMARY) {
            userVO.addProperty("id", 0);
        }
        userVO.addProperty("userType", 2);
        userVO.addProperty("controlType", 1);
        // controlType defaults to 1 and becomes 0 for these types; LIVE, LIVEPRE and PARENTLIVEPRE
        // are in this set but keep the real id.
        if (lessonType == LessonType.LIVE
                || lessonType == LessonType.RECORD
                || lessonType == LessonType.AI_VIDEO
                || lessonType == LessonType.REPAIR
                || lessonType == LessonType.GOOVER
                || lessonType == LessonType.GOOVER_YOUNG || lessonType == LessonType.GOOVER_PRIMARY
                || LessonType.LIVEPRE == lessonType || LessonType.PARENTLIVEPRE == lessonType
                ) {
            userVO.addProperty("controlType", 0);
        }
        userVO.addProperty("name", providers.getName());
        userVO.addProperty("headerImg", providers.getHeaderImg());
        out.add("userVO", userVO);
    }

    /**
     * 若值为空，提示并抛出异常
     */
    private void requireNonNull(Object obj, String message) {
        if (obj == null) {
            // The toast shows the message on screen before the exception propagates to the caller.
            ToastHelper.showError(message);
            throw new NullPointerException(message);
        }
    }

    @Override
    public int getType() {
        switch (stageType) {
            case PREVIEW:
                return 4;
            case REVIEW:
                return 2;
            case SUMMARY:
                return 97;
            case SPECIAL:
                return 5;
            case BATTALION:
                return 10;
            case RANK:
                return 11;
            case NEW_STAGE:
                return 14;
            case HOMEWORK:
                return 12;
            case EXERCISE:
                return 15;
            case PRACTICE:
                return 16;
            case TESTING:
                // TESTING is the only case whose code is not fixed; it comes from the global sort
                // type at call time.
                return GlobalState.sortType.getType();
            case GOOVER:
                return 94;
            case GOOVER_YOUNG:
                return 81;
            case GOOVER_PRIMARY:
                return 82;
            case RECORD:
            case REPAIR:
                return 9;
            case AI_VIDEO:
                return 83;
            case DEVICE_TEST:
                return 98;
            case PARENTLIVEPRE:
            case LIVEPRE:
                return 102;
            default:
                // LIVE and every type not listed, EMPTY included, give 1.
                return 1;
        }
    }

    @Override
    public JsonObject toJson() {
        LaunchInfoProvider providers = KLConfigs.getGlobalLayaLaunchParamsProvider();
        requireNonNull(providers, "GlobalProvider 不能为空!");
        requireNonNull(wrapped, "DetailProvider 不能为空!");
        JsonObject launchParams = new JsonObject();
        // Letters are stripped from the app version name, so "3.2.1beta" becomes "3.2.1".
        launchParams.addProperty("version", AppUtils.getAppVersionName().replaceAll("[a-zA-Z]", ""));
        addUserVO(stageType, launchParams, providers);
        launchParams.addProperty("afterClassEvaAPI", providers.getAfterClassApiBase() + "/api_index.php/index/test/afterClassEva");
        launchParams.addProperty("nativeResPath", StorageUtils.getNativeResDirPath());
        launchParams.addProperty("release", "official");
        launchParams.addProperty("logLevel", "log");
        launchParams.addProperty("nativeVersion", DeviceUtils.getSDKVersionName());
        launchParams.addProperty("cmd", "getLaunchParam");

        // 以下三个LIVE有关字段的默认值
        launchParams.addProperty("liveId", 0);
        launchParams.addProperty("teacher", 0);
        launchParams.addProperty("isLessonStart", 0);

        if (KLConfigs.isDebug()) {
            launchParams.addProperty("showStat", true);
        }
        // Runs after the defaults above, and JsonObject.add replaces existing keys, so a wrapped
        // liveId, teacher or isLessonStart overrides the 0 defaults, as LiveStageParams does.
        JsonObject detailJson = wrapped.toJson();
        // The base StageParams.toJson returns null, in which case nothing is merged.
        if (detailJson != null) {
            for (Map.Entry<String, JsonElement> entry : detailJson.entrySet()) {
                launchParams.add(entry.getKey(), entry.getValue());
            }
        }

        JsonObject extraData = wrapped.getExtraData();
        // Extra data is nested under studyInfoData only when non-empty; the base class returns
        // null.
        if(extraData!=null&&extraData.size()>0) {
            launchParams.add("studyInfoData", extraData);
        }
        //这里添加global区分之后的类型
        launchParams.addProperty("courseType", wrapped.getType() != 0 ? wrapped.getType() : getType());

        // layaNativeVersion is added only when the Laya runtime reports a 2.x version.
        if (LayaInstance.isLaya2xVersion()) {
            launchParams.addProperty("layaNativeVersion", "2.1.0");
        }
        return launchParams;
    }
}
