/*
 * Wraps ServerApi calls and local JSON config loading for a lesson taskbar; server requests run on
 * the io scheduler, and most deliver results on the Android main thread. Configuration reaches
 * callers through loadConfigAndMarkActiveState: it fetches the learner's sub-link list first, then
 * reads and parses the local JSON file into a ConfigDataModel and merges the server entries into
 * it. That ConfigDataModel is the state shared with the status methods. updateLinkStatus and the
 * batch unlock look nodes up in its maps to build LinkStatusReqEntity objects, and a successful
 * batch unlock sets activeState on the local NodeItem objects. The plain update calls only log
 * their outcome.
 */
package com.hm.kids.taskbar;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hm.kids.bean.HmTaskbarConfigMess;
import com.hm.kids.taskbar.bean.BatchReqEntity;
import com.hm.kids.taskbar.bean.HomeWorkReqEntity;
import com.hm.kids.taskbar.bean.HomeWorkRespEntity;
import com.hm.kids.taskbar.bean.LearnerLinkLocationRespEntity;
import com.hm.kids.taskbar.bean.LinkStatusReqEntity;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.taskbar.bean.SubNodeInfoRespEntity;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.fendadex.common.rx.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单栏数据处理类，集中处理菜单数据：
 * 1、加载本地配置并合并服务端环节数据
 * 2、上报环节状态、批量解锁环节
 * 3、提供学习位置上报
 * 4、提供查询当前学习位置接口
 * 5、创建作业、更新讲次学习状态
 */
public class HmTaskbarStore {
    /**
     * Prefix passed to every HmLog call in this class.
     */
    private static final String TAG = "HmTaskbarStore>>>";
    /**
     * Created once per store in the constructor; every network method in this class goes through
     * this instance.
     */
    private ServerApi serverApi;
    private Context context;

    public HmTaskbarStore() {
        serverApi = new ServerApi();
        context = Utils.getApp();
    }

    /**
     * Reports nodeId as the learner's current link position, taking the learner id and section id
     * from data. A null data only logs an error and sends nothing. The Disposable handed to
     * onSubscribe is not kept, and success and failure are only logged.
     */
    public void updateLinkLocation(HmTaskbarConfigMess.DataEntity data, int nodeId) {
        if (data == null) {
            HmLog.e(TAG, "数据不存在，无法更新当前学习的NodeId");
            return;
        }
        int learnerId = data.getLearnerId();
        int learnerSectionId = data.getLearnerSectionId();
        serverApi.updateLinkLocation(learnerId, learnerSectionId, nodeId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonObject integerIntAnyResp) {
                        HmLog.d(TAG, "更新当前环节成功：", integerIntAnyResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HmLog.d(TAG, "更新当前环节失败：", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Emits the node id from the location response, unboxed to int. The mapper reads
     * getData().getNodeId() with no null checks. A response without data or nodeId therefore
     * throws inside map, and the stream ends through onError instead of emitting a value.
     */
    public Observable<Integer> getLinkLocationNodId(int learnerId, int learnerCourseId) {
        return serverApi.getLinkLocation(learnerId, learnerCourseId).map(new Function<LearnerLinkLocationRespEntity, Integer>() {
            @Override
            public Integer apply(@NonNull LearnerLinkLocationRespEntity learnerLinkLocationRespEntity) throws Exception {
                return learnerLinkLocationRespEntity.getData().getNodeId().intValue();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the learner's current section id. A null data logs and returns without making a
     * request, and the outcome is only logged.
     */
    public void updateSectionLocation(HmTaskbarConfigMess.DataEntity data) {
        if (data == null) {
            HmLog.e(TAG, "数据不存在，无法更新当前学习的课程Id");
            return;
        }
        int learnerId = data.getLearnerId();
        int learnerSectionId = data.getLearnerSectionId();
        serverApi.updateSectionLocation(learnerId, learnerSectionId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull JsonObject integerIntAnyResp) {
                        HmLog.d(TAG, "更新正在学习的讲次id成功：", integerIntAnyResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HmLog.d(TAG, "更新正在学习的讲次id失败：", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends sectionStatus for sectionId. On success it logs a fixed message saying all courses are
     * finished, whatever status was sent. Failures are left to BaseObserver's own handling.
     */
    public void updateSectionStatus(int sectionId, int sectionStatus) {
        serverApi.updateStudyStatus(sectionId, sectionStatus).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject integerIntAnyResp) {
                        HmLog.d(TAG, "已经学完所有课程，更新为已学完");
                    }
                });
    }

    /**
     * lessonNodeId must be a key of configDataModel.nodeIdMap. Otherwise lessonConfig is null and
     * genLinkStatusReqEntity throws at its first getNodeId call, synchronously, before any
     * Observable is returned.
     */
    public Observable<JsonObject> updateLinkStatus(ConfigDataModel configDataModel, int mLearnerId, int lessonNodeId, int linkStatus) {
        LocalLessonConfig.NodeItem lessonConfig = configDataModel.nodeIdMap.get(lessonNodeId);
        LinkStatusReqEntity data = genLinkStatusReqEntity(configDataModel, mLearnerId, linkStatus, lessonConfig);
        return serverApi.updateLinkStatus(data).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs two steps in a fixed order. The server sub-link list is fetched first, and only when it
     * emits is the local JSON at jsonPath read. Each emitted list yields one merged
     * ConfigDataModel. An error in either step ends the whole stream, so a model that has not been
     * merged is never emitted. An empty server list still produces a model.
     */
    public Observable<ConfigDataModel> loadConfigAndMarkActiveState(String jsonPath, int mLearnerId) {
        return loadActiveMenuList(mLearnerId).flatMap(new Function<List<SubNodeInfoRespEntity.DataEntity>, ObservableSource<ConfigDataModel>>() {
            @Override
            public ObservableSource<ConfigDataModel> apply(@NonNull List<SubNodeInfoRespEntity.DataEntity> dataEntities) throws Exception {
                return loadConfig(jsonPath).map(new Function<ConfigDataModel, ConfigDataModel>() {
                    @Override
                    public ConfigDataModel apply(@NonNull ConfigDataModel configDataModel) throws Exception {
                        // The freshly parsed model is changed in place by the merge, and that same
                        // instance is passed downstream.
                        configDataModel.mergeLocalAndServerData(dataEntities);
                        return configDataModel;
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Turns a null data list into an empty ArrayList, so the merge step always receives a list. No
     * schedulers are set here; loadConfigAndMarkActiveState applies them.
     */
    private Observable<List<SubNodeInfoRespEntity.DataEntity>> loadActiveMenuList(int mLearnerId) {
        return serverApi.getSubLinkListInfo(mLearnerId)
                .map(new Function<SubNodeInfoRespEntity, List<SubNodeInfoRespEntity.DataEntity>>() {
                    @Override
                    public List<SubNodeInfoRespEntity.DataEntity> apply(@NonNull SubNodeInfoRespEntity subNodeInfoRespEntity) throws Exception {
                        List<SubNodeInfoRespEntity.DataEntity> dataEntities = subNodeInfoRespEntity.getData();
                        if (dataEntities == null) {
                            return new ArrayList<>();
                        }
                        return dataEntities;
                    }
                });
    }

    /**
     * Each subscription reads the whole file at jsonPath as a string, parses it with Gson into
     * LocalLessonConfig and wraps it in a new ConfigDataModel, then emits that single model. Any
     * exception thrown by these steps is caught and passed to onError instead of being thrown to
     * the subscriber.
     */
    public Observable<ConfigDataModel> loadConfig(String jsonPath) {
        return Observable.create(new ObservableOnSubscribe<ConfigDataModel>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ConfigDataModel> e) throws Exception {
                try {
                    String jsonStr = FileIOUtils.readFile2String(jsonPath);
                    LocalLessonConfig localLessonConfig = GsonUtils.fromJson(jsonStr, LocalLessonConfig.class);
                    ConfigDataModel m = new ConfigDataModel(localLessonConfig);
                    e.onNext(m);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the homework request from a menu node. The node's own id goes into childLinkId, its
     * parent id into mainLinkId and the learner id into learnerLinkId, and workType is fixed to
     * "base". The returned stream emits the data block of the server reply.
     */
    public Observable<HomeWorkRespEntity.DataEntity> createHomeWork(LocalLessonConfig.NodeItem item, LocalLessonConfig selectedLessonConfig,
                                                           HmTaskbarConfigMess.DataEntity data, int mLearnerId) {
        int parentNodeId = item.getNodeId();
        HomeWorkReqEntity req = new HomeWorkReqEntity();
        req.setChildLinkId(parentNodeId);
        req.setMainLinkId(item.getParentNodeId());
        req.setLearnerLinkId(mLearnerId);
        // getWorkCode prefers a code configured on the node and otherwise composes one from a file
        // id or lesson code plus the node id.
        String workCode = getWorkCode(item, selectedLessonConfig, data);
        req.setWorkCode(workCode);
        String workName = selectedLessonConfig.getWorkName();
        // 如果workName存在，就上报作业名，不存在，使用节点名
        req.setWorkName(workName == null ? item.getNodeName() : workName);
        // carryChildLinkId is set only when the node has nodeData; otherwise the request keeps
        // HomeWorkReqEntity's default for that field.
        if (item.getNodeData() != null) {
            req.setCarryChildLinkId(item.getNodeData().getExtendId());
        }
        req.setWorkType("base");
        return serverApi.createHomeWork(req).map(new Function<HomeWorkRespEntity, HomeWorkRespEntity.DataEntity>() {
            @Override
            public HomeWorkRespEntity.DataEntity apply(@NonNull HomeWorkRespEntity homeWorkRespEntity) throws Exception {
                if(homeWorkRespEntity.getData()==null){
                    HmLog.e(TAG,homeWorkRespEntity.getMessage());
                }
              return homeWorkRespEntity.getData();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns nodeData's workCode when it is non-null; an empty string there is kept as is,
     * because only null falls through. Otherwise it builds prefix + "-" + nodeId. The prefix is
     * data's fileId when that is non-empty, else the lesson code, else an empty string. Example:
     * no workCode, null fileId, lessonCode "L3", nodeId 12 gives "L3-12"; with no fileId and no
     * lessonCode it gives "-12".
     */
    private String getWorkCode(LocalLessonConfig.NodeItem item, LocalLessonConfig selectedLessonConfig,
                               HmTaskbarConfigMess.DataEntity data) {
        String workCode = null;
        if (item.getNodeData() != null) {
            workCode = item.getNodeData().getWorkCode();
        }
        if (workCode == null) {
            String fileId = "";
            if (data != null && data.getFileId() != null) {
                fileId = data.getFileId();
            }
            if (TextUtils.isEmpty(fileId)) {
                // fileId为空时使用课程码作为fileId
                if (selectedLessonConfig != null && selectedLessonConfig.getLessonCode() != null) {
                    fileId = selectedLessonConfig.getLessonCode();
                }
            }
            workCode = fileId + "-" + item.getNodeId();
        }
        return workCode;
    }

    /**
     * Combines the local node's id and type with the caller's status and learner id. When
     * mLinkIdServerMap has an entry under the same node id, it also copies userSkipNode, questions
     * and lastNode from that server entry. lessonConfig must be non-null.
     */
    private LinkStatusReqEntity genLinkStatusReqEntity(ConfigDataModel configDataModel, int mLearnerId, int linkStatus
            , LocalLessonConfig.NodeItem lessonConfig) {
        LinkStatusReqEntity linkStatusReqEntity = new LinkStatusReqEntity();
        linkStatusReqEntity.setNodeId(lessonConfig.getNodeId());
        linkStatusReqEntity.setLinkStatus(linkStatus);
        linkStatusReqEntity.setNodeType(lessonConfig.getNodeType());
        linkStatusReqEntity.setLearnerLinkId(mLearnerId);
        SubNodeInfoRespEntity.DataEntity serverNode = configDataModel.mLinkIdServerMap.get(lessonConfig.getNodeId());
        if (serverNode != null) {
            linkStatusReqEntity.setUserSkipNode(serverNode.getUserSkipNode());
            linkStatusReqEntity.setQuestions(serverNode.getQuestions());
            linkStatusReqEntity.setLastNode(serverNode.getLastNode());
        }
        // Placed after the server copy so that, for a node where isLastScratchNode is true,
        // lastNode ends up as 1 even if the server entry held another value.
        if (configDataModel.isLastScratchNode(lessonConfig)) {
            // 把lastNode设置成1
            linkStatusReqEntity.setLastNode(1);
        }
        return linkStatusReqEntity;
    }

    /**
     * 处理最后一个解锁环节之前的所有未解锁环节为已解锁
     */
    public void checkAndUnlockNodeBeforeLastActive(ConfigDataModel configDataModel,
                                                   LocalLessonConfig.NodeItem nodeItem, int mLearnerId) {
        // Siblings are looked up under the node's parent id in parentIdNodeMap. A parent with no
        // entry gives null, which the helper below turns into an empty list.
        int parentNodeId = nodeItem.getParentNodeId();

        List<LocalLessonConfig.NodeItem> needUnLockNodeList = getNeedUnlockNodeListBeforeLastActive(configDataModel.parentIdNodeMap.get(parentNodeId), nodeItem);
        if (needUnLockNodeList == null || needUnLockNodeList.size() == 0) {
            HmLog.d(TAG, "最后一个解锁环节之前的不存在未解锁环节，不需要解锁。");
            return;
        }

        batchUnLockCompleteToServer(configDataModel, needUnLockNodeList, mLearnerId);
    }

    /**
     * Sends one batch request with one entry per node. Each entry carries code 1002, the same
     * timestamp, and the JSON text of a status request built with linkStatus 4. activeState
     * changes locally only after a reply with usable data, so on any failure the passed nodes stay
     * unchanged.
     */
    public void batchUnLockCompleteToServer(ConfigDataModel configDataModel, List<LocalLessonConfig.NodeItem> needUnLockNodeList,
                                            int mLearnerId) {
        if (needUnLockNodeList == null || needUnLockNodeList.size() == 0) {
            HmLog.d(TAG, "不存在需要解锁的环节");
            return;
        }
        List<BatchReqEntity> req = new ArrayList<>();
        // Read once before the loop, so every entry in the batch carries the same timestamp.
        long now = System.currentTimeMillis();
        for (int i = 0; i < needUnLockNodeList.size(); i++) {
            LocalLessonConfig.NodeItem item = needUnLockNodeList.get(i);
            BatchReqEntity entity = new BatchReqEntity();
            entity.setCode(1002);
            entity.setTimestamp(now);
            LinkStatusReqEntity linkStatusReqEntity = genLinkStatusReqEntity(configDataModel, mLearnerId, 4, item);
            entity.setData(HmGsonUtils.beanToJson(linkStatusReqEntity));
            req.add(entity);
        }
        serverApi.batchRequest(req).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull JsonObject resp) {
                // The reply counts as success only when it has a data member that is not JSON
                // null; otherwise only an error is logged and no node is changed.
                JsonElement data = resp.get("data");
                if (data == null || data.isJsonNull()) {
                    HmLog.e("批量解锁失败了");
                    return;
                }
                // 成功了
                HmLog.d(TAG, "批量解锁成功", resp);
                // Changes the NodeItem instances of needUnLockNodeList in place. This runs on the
                // main thread because of observeOn. When called from
                // checkAndUnlockNodeBeforeLastActive, these are the same objects held in
                // configDataModel.parentIdNodeMap.
                for (LocalLessonConfig.NodeItem item : needUnLockNodeList) {
                    item.setActiveState(true);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                HmLog.e(TAG, "批量解锁失败：", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 返回最后一个已解锁项之前的未解锁菜单项列表
     */
    private List<LocalLessonConfig.NodeItem> getNeedUnlockNodeListBeforeLastActive(List<LocalLessonConfig.NodeItem> fellow,
                                                                                   LocalLessonConfig.NodeItem self) {
        List<LocalLessonConfig.NodeItem> resultList = new ArrayList<>();
        // A null or empty sibling list logs and returns an empty list, never null, so callers need
        // no null check on the result.
        if (fellow == null || fellow.size() == 0) {
            HmLog.e(TAG, "菜单栏列表数据为空");
            return resultList;
        }
        // Scans from the end. Nothing is collected until the last active item in the list is
        // reached; after that, every inactive item is added. Example with states [F, T, F, T, F]:
        // index 4 is passed over, index 3 sets seenActive, index 2 is added, index 1 is skipped as
        // active, and index 0 is added, giving [item2, item0] in reverse list order.
        boolean seenActive = false;
        for (int i = fellow.size() - 1; i >= 0; i--) {
            LocalLessonConfig.NodeItem item = fellow.get(i);
            if (item.isActiveState()) {
                seenActive = true;
                continue;
            }
            if (seenActive && !item.isActiveState()) {
                resultList.add(item);
            }
        }
        return resultList;
    }
}
