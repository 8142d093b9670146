/*
 * Wraps the app's backend endpoints as RxJava Observables over the shared service from
 * HmCodeApi.getCodeService(). Each method first builds its parameters: a string map for GET
 * queries, or a JSON RequestBody for POSTs, using RequestBodyUtil, KVUtils or a request bean. It
 * then calls get or post with the same two trailing arguments "5" and "3". Some results are mapped
 * into response beans through HmGsonUtils, and the rest pass on the raw JsonObject. The class
 * holds no state, and only updateLinkStatus picks threads itself, so callers of the other methods
 * choose the schedulers.
 */
package com.hm.kids.taskbar;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.hm.kids.http.HmCodeApi;
import com.hm.kids.http.RequestBodyUtil;
import com.hm.kids.taskbar.bean.BaseRespBody;
import com.hm.kids.taskbar.bean.BatchReqEntity;
import com.hm.kids.taskbar.bean.ClassRoomScoreConfigReqEntity;
import com.hm.kids.taskbar.bean.HomeWorkReqEntity;
import com.hm.kids.taskbar.bean.HomeWorkRespEntity;
import com.hm.kids.taskbar.bean.LearnerLinkLocationRespEntity;
import com.hm.kids.taskbar.bean.LinkStatusReqEntity;
import com.hm.kids.taskbar.bean.SubNodeInfoRespEntity;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.KVUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerApi {

    /**
     * 节点列表
     *
     * @param learnerSectionId
     * @return
     */
    public Observable<SubNodeInfoRespEntity> getSubLinkListInfo(int learnerSectionId) {
        // The int id becomes a string, so 12 is sent as "12", and linkTagId is passed as null.
        return getSubLinkListInfo(learnerSectionId + "", null);
    }

    /**
     * 子节点列表
     *
     * @param learnerSectionId
     * @param linkTagId
     * @return
     */
    private Observable<SubNodeInfoRespEntity> getSubLinkListInfo(String learnerSectionId, String linkTagId) {
        // ignoreAddNullValue(true) is set before the add calls so that it already applies when the
        // null linkTagId from the public overload is added.
        LinkedHashMap<String, String> params = RequestBodyUtil.getParamsMap()
                .ignoreAddNullValue(true)
                .add("learnerSectionId", learnerSectionId)
                .add("linkTagId", linkTagId)
                .build();
        // The request is only sent when the returned Observable is subscribed; each emitted
        // JsonObject is then turned into a SubNodeInfoRespEntity by the map step.
        return HmCodeApi.getCodeService()
                .get("/v1/app/subLink/list", params, "5", "3")
                .map(new Function<JsonObject, SubNodeInfoRespEntity>() {
                    @Override
                    public SubNodeInfoRespEntity apply(@NonNull JsonObject baseRespBodyRxObservable) throws Exception {
                        return HmGsonUtils.jsonToBean(baseRespBodyRxObservable, SubNodeInfoRespEntity.class);
                    }
                });
    }

    /**
     * 获取子节点
     *
     * @param learnerGuid
     * @param learnerSectionId
     * @return
     */
    public Observable<LearnerLinkLocationRespEntity> getLinkLocation(int learnerGuid, int learnerSectionId) {
        // The int arguments go through the JSON builder and come out as a String-to-String map
        // used as the GET query; the learnerGuid value is sent under the key "learnerId".
        LinkedTreeMap<String, String> build = RequestBodyUtil.getWithJsonBuilder()
                .add("learnerId", learnerGuid)
                .add("learnerSectionId", learnerSectionId)
                .buildMap(String.class, String.class);
        return HmCodeApi.getCodeService()
                .get("/v1/app/learnerLink/learnerLinkLocation", build, "5", "3")
                .map(new Function<JsonObject, LearnerLinkLocationRespEntity>() {
                    @Override
                    public LearnerLinkLocationRespEntity apply(@NonNull JsonObject baseRespBodyRxObservable) throws Exception {
                        return HmGsonUtils.jsonToBean(baseRespBodyRxObservable, LearnerLinkLocationRespEntity.class);
                    }
                });
    }

    /**
     * 更新节点
     *
     * @param learnerGuid
     * @param learnerSectionId
     * @param nodeId
     * @return
     */
    public Observable<JsonObject> updateLinkLocation(int learnerGuid, int learnerSectionId, int nodeId) {
        // Same path as getLinkLocation, but sent as a POST whose body is a JSON string built from
        // the three ints; nodeId is the extra field that selects the new location.
        String json = KVUtils.linkedMapBuilder()
                .add("learnerId", learnerGuid)
                .add("learnerSectionId", learnerSectionId)
                .add("nodeId", nodeId)
                .buildJson();
        // OkHttp's create(MediaType, String) encodes the string as UTF-8 and adds that charset,
        // because the parsed media type names none.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return HmCodeApi.getCodeService()
                .post("/v1/app/learnerLink/learnerLinkLocation", body, "5", "3");
    }

    /**
     * 下针位置
     *
     * @param learnerGuid
     * @param learnerSectionId
     * @return
     */
    public Observable<JsonObject> updateSectionLocation(int learnerGuid, int learnerSectionId) {
        // The body, including timeStamp, is built when this method is called rather than on
        // subscription, so a delayed or repeated subscription sends the same timestamp.
        RequestBody body = RequestBodyUtil.getWithJsonBuilder()
                .add("learnerId", learnerGuid)
                .add("learnerSectionId", learnerSectionId)
                .add("timeStamp", System.currentTimeMillis())
                .build();
        return HmCodeApi.getCodeService()
                .post("/v1/app/course/learnerSectionLocation", body, "5", "3");
    }


    /**
     * Unlike the other methods here, this one chains Schedulers.io() and
     * AndroidSchedulers.mainThread() itself.
     */
    public Observable<JsonObject> updateLinkStatus(LinkStatusReqEntity entity){
        RequestBody body = RequestBodyUtil.getBodyWithBean(entity);
        // Subscribers receive the response on the main thread, so a caller can update views in its
        // onNext without switching threads.
        return HmCodeApi.getCodeService()
                .post("/v1/app/section/updateLinkStatus", body, "5", "3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends learnerSectionId and studyStatus as a JSON body; the status int is passed on exactly
     * as given, with no range check here.
     */
    public Observable<JsonObject> updateStudyStatus(int learnerSectionId,int studyStatus){
        RequestBody body = RequestBodyUtil.getWithJsonBuilder()
                .add("learnerSectionId", learnerSectionId)
                .add("studyStatus",studyStatus)
                .build();
        return HmCodeApi.getCodeService()
                .post("/v1/app/section/updateSectionStatus", body, "5", "3");
    }

    /**
     * 通用继续接口
     * @param entity
     * @return
     */
    public Observable<JsonObject> batchRequest(List<BatchReqEntity> entity){
        // The whole list goes into one request body, so a single POST carries every entry; an
        // empty list is still sent.
        RequestBody body = RequestBodyUtil.getBodyWithBean(entity);
        return HmCodeApi.getCodeService()
                .post("/v1/app/common/offLineContinue", body, "5", "3");
    }

    /**
     * Posts the homework bean and maps the JsonObject response into a HomeWorkRespEntity.
     */
    public Observable<HomeWorkRespEntity> createHomeWork(HomeWorkReqEntity entity){
        RequestBody body = RequestBodyUtil.getBodyWithBean(entity);
        return HmCodeApi.getCodeService()
            .post("/v1/app/homework", body, "5", "3")
            .map(new Function<JsonObject, HomeWorkRespEntity>() {
                @Override
                public HomeWorkRespEntity apply(@NonNull JsonObject o) throws Exception {
                    return HmGsonUtils.jsonToBean(o,HomeWorkRespEntity.class);
                }
            });
    }

    /**
     * 获取课堂得分点
     *
     * @param learnerId 学生id
     * @param courseId  课程id
     * @param scheduleId 课程scheduleId
     * @param sectionId 节点id
     * @return
     */
    public Observable<JsonObject> getClassRoomScoreConfig(int courseId, int learnerId,int scheduleId, int sectionId) {
        // courseId comes first in the parameter list even though the javadoc lists learnerId
        // first, so callers must pass the arguments in the signature's order.
        ClassRoomScoreConfigReqEntity scoreConfig = new ClassRoomScoreConfigReqEntity();
        scoreConfig.setCourseId(courseId);
        scoreConfig.setLearnerId(learnerId);
        scoreConfig.setScheduleId(scheduleId);
        scoreConfig.setSectionId(sectionId);
        // The filled bean is flattened into a query map for the GET, and the response is returned
        // as a raw JsonObject without mapping.
        Map<String, String> paramsMap = RequestBodyUtil.getParamsMapWithBean(scoreConfig);
        return HmCodeApi.getCodeService()
            .get("/v1/app/classroom/score/config", paramsMap, "5", "3");
    }

    /**
     * GsonUtils.getType builds the parameterized type BaseRespBody<JsonElement>, so Gson keeps the
     * payload as a generic JsonElement; the cast is needed because fromJson with a Type is
     * unchecked.
     */
    private BaseRespBody map2BaseRespEntity(JsonObject o) {
        Type type = GsonUtils.getType(BaseRespBody.class, JsonElement.class);
        return (BaseRespBody) GsonUtils.getGson().fromJson(o, type);
    }
}
