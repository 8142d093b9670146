/*
 * Builds the stage-specific launch keys for a live lesson from a GoClassBean. These cover live and
 * teacher ids, the evaluation submit endpoint, socket connection details and a full JSON copy of
 * the bean. Flags for playback recording and native socket support are added too. goClass is
 * dereferenced on every path, so it must be non-null when toJson runs.
 */
package com.fendadex.obberen.pad.launch;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper.GlobalState;

import org.obberen.lib.NativeSocketController;

public class LiveStageParams extends StageParams {
    private final GoClassBean goClass;
    private int receiveStars;

    public LiveStageParams(LessonType stageType, GoClassBean goClass, int receiveStars) {
        super(stageType);
        this.goClass = goClass;
        this.receiveStars = receiveStars;
    }


    @Override
    public int getType() {
        // LIVEPRE and PARENTLIVEPRE give 102 and every other stage 1, matching LaunchParams for
        // these types.
        return getStageType() != LessonType.LIVEPRE && getStageType() != LessonType.PARENTLIVEPRE ? 1 : 102;
    }

    @Override
    public JsonObject toJson() {
        JsonObject rootJo = new JsonObject();
        // These three keys overwrite the 0 defaults LaunchParams writes before merging.
        rootJo.addProperty("liveId", goClass.getLiveId());
        rootJo.addProperty("teacher", goClass.getTeacherId());
        rootJo.addProperty("isLessonStart", goClass.getLiveStatus());
        JsonObject evaDataJo = new JsonObject();
        evaDataJo.addProperty("submitAnswerAPI", KLConfigs.getGlobalLayaLaunchParamsProvider().getAfterClassApiBase() + "/api_index.php/index/test/push");
        evaDataJo.addProperty("liveId", goClass.getLiveId());
        rootJo.add("stageEvaData", evaDataJo);
        // The whole bean is serialized with Gson and re-parsed, so every serialized field appears
        // under extra.
        rootJo.add("extra", new JsonParser().parse(GsonUtils.toJson(goClass)).getAsJsonObject());

        rootJo.addProperty("logLevel", goClass.getLogLevel());

        // Reads through the global app config chain at call time; each link must be non-null.
        rootJo.addProperty("personality_question_config",
                GlobalState.getAppConfig().getModule_config().getPersonality_question_config().getValue());

        JsonObject socketInfoJo = new JsonObject();
        socketInfoJo.addProperty("roomID", goClass.getRoomId());
        socketInfoJo.addProperty("portWSS", goClass.getSocketPortWss());
        socketInfoJo.addProperty("domain", goClass.getSocketDomain());
        socketInfoJo.addProperty("ip", goClass.getSocketIp());
        socketInfoJo.addProperty("port", goClass.getSocketPort());
        rootJo.add("socketInfo", socketInfoJo);
        rootJo.addProperty("knowledge", goClass.getKnowledge());

        rootJo.addProperty("lessonEndSkipReceiveStar", receiveStars);
        if (goClass.getCourseType() == 1) {
        }
        if (GlobalState.isRecordEnabled()) {
            rootJo.addProperty("openPlaybackRecord", "YES");
        }

        // When native sockets are supported, each toJson call also sends tracking event 56 with
        // the login uid.
        if (NativeSocketController.getInstance().isSupported()) {
            rootJo.addProperty("isSupportNativeSocket", true);
            ExtraEvent.trackAll(56, "uid", RouterServices.getLoginService().getUid());
        }

        return rootJo;
    }
}
