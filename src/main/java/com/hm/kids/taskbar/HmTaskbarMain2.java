/*
 * Runs the in-course taskbar: a floating switch button and a taskbar dialog that lists the nodes
 * under the current tag, backed by a lesson config loaded from the downloaded courseware. Egret
 * sends JSON messages to receiveEgretMessage, which dispatches them by protocol. 100149 loads the
 * config through loadTaskbarSourceData. 100151 opens a tag, exits, or advances after an
 * interaction. 100152 shows or hides the switch. playNodeItem is the hub: it moves
 * mPlayingNodeItem into mLastPlayNodeItem, starts video, interaction or scratch playback by node
 * type, reports progress through HmTaskbarStore and refreshes the list. playNextNode picks a
 * successor, marks completion and then plays on, announces a tag transition, or leaves the
 * classroom.
 */
package com.hm.kids.taskbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.hm.kids.R;
import com.hm.kids.bean.HmAppEnterIdeEvent;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmCourseLinkEnterQuitEvent;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmOpenNodeMessage;
import com.hm.kids.bean.HmScratchLinkBean;
import com.hm.kids.bean.HmTaskbarConfigMess;
import com.hm.kids.bean.HmTaskbarNotice;
import com.hm.kids.bean.HmTaskbarStateMess;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.taskbar.bean.HomeWorkRespEntity;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.taskbar.util.BranchSelector;
import com.hm.kids.ui.HmCourseActivity;
import com.hm.kids.utils.HmEnvironment;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmToastUtils;
import com.hm.kids.video.HmExoVideoImpl;
import com.hm.kids.webview.mess.HmScratchMessage;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.config.KLConfigs;

import okhttp3.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 封装任务栏
 * <p>
 * 控制任务栏切换弹窗和任务栏弹窗两个View，并管理课程Config数据
 */
public class HmTaskbarMain2 extends AbsTaskbar {

    /**
     * Prefix used for every HmLog call in this class.
     */
    private static final String TAG = "HmTaskbarMain2->>>";
    /**
     * Source of the observables for config loading and every progress report to the server that
     * this class subscribes to.
     */
    private HmTaskbarStore mStore;

    /**
     * Starts as a model over a newly constructed LocalLessonConfig, so lookups made before any
     * config arrives still have a non-null model to query; loadTaskbarSourceData replaces it.
     */
    private ConfigDataModel mConfigDataModel = new ConfigDataModel(new LocalLessonConfig());
    /**
     * Created by initTaskbarPop, and by showTaskbar when still null. playNodeItem,
     * updateCurrentNodeItemView and the config onNext dereference it directly, so it must exist
     * before they run.
     */
    private TaskbarPop popTaskbarDialog;
    private PopupWindow popSwitch;
    private HmCourseActivity mActivity;
    /**当前正在播放的节点数据*/
    private LocalLessonConfig.NodeItem mPlayingNodeItem = new LocalLessonConfig.NodeItem();
    /**上一个播放的节点数据*/
    private LocalLessonConfig.NodeItem mLastPlayNodeItem = new LocalLessonConfig.NodeItem();
    /**
     * Source last passed to playVideo. stopVideo does nothing while it is still null, that is,
     * before the first video node.
     */
    private HmEgretVideoPlayer mVideoDataSource;
    /**
     * Player captured from the first player callback, so that removeVideoGodListener can detach
     * the end-of-video handler when a non-video node starts.
     */
    private HmExoVideoImpl mHmExoVideoImpl;
    /**
     * Latest JSON per protocol. Raw messages are stored for 100149 and 100151, and
     * getTaskbarMessMap rewrites the 100151 entry from the playing node.
     */
    private HashMap<Integer, String> taskbarMessMap;
    /**任务栏基本数据*/
    private HmTaskbarConfigMess.DataEntity mBaseConfig;
    /**
     * Updated only from OPEN_TAG messages carrying a non-zero id, and used in every link-status
     * report.
     */
    private int mLearnerLinkId;
    /**
     * Captured when the editor is entered, and exposed through getScratchLinkBean.
     */
    private HmScratchLinkBean scratchLinkBean;
    /**
     * Absolute directory of the downloaded courseware. Video paths and the local scratch asset
     * prefix are built from it.
     */
    private String mConfigRootAbsDir;
    /**
     * Last non-null branch info from a 100151 message. A message without branch info leaves it
     * unchanged. BranchSelector reads it when a node has several successors.
     */
    private List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> mBranchNodeInfo;
    /**
     * Set when setupCurrentNodeItem(int, ...) starts playback, and cleared when the classroom is
     * exited.
     */
    private boolean onClassRoomAndPlaying = false;

    /**
     * Neither popup is built here; showSwitch and showTaskbar create them on first use.
     */
    public HmTaskbarMain2(HmCourseActivity activity) {
        super(activity);
        this.mActivity = activity;
        mStore = new HmTaskbarStore();
        taskbarMessMap = new HashMap<>();
    }

    /**
     * 是否在悬浮切换按钮的区域
     */
    private boolean inFloatSwitchRect(MotionEvent event) {
        // A hidden or never-created switch can never claim a touch.
        if (popSwitch == null || !popSwitch.isShowing()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        View contentView = popSwitch.getContentView();
        float width = contentView.getWidth();
        float right = contentView.getBottom();
        float top = contentView.getTop();
        // The switch is shown at the top right with zero offset, so its left edge is the root
        // width minus its own width. For example, with a root width of 1920 and a content width of
        // 120, a touch counts when x > 1800 and y lies between the content view's top and its
        // getBottom value.
        float left = rootLayout.getWidth() - width;
        if (x > left && y < right && y > top) {
            return true;
        }
        return false;
    }

    /**
     * A null node is not playable. Nodes of type tag or step are headings. Every other type,
     * including a null type, counts as playable.
     */
    private boolean isCanPlayNode(LocalLessonConfig.NodeItem nodeItem) {
        if (nodeItem == null) return false;
        String nodeType = nodeItem.getNodeType();
        if ("tag".equalsIgnoreCase(nodeType) || "step".equalsIgnoreCase(nodeType)) {
            return false;
        }
        return true;
    }

    /**
     * Plays the interaction without any extra parameter for Egret.
     */
    private void playInteractionNode(LocalLessonConfig.NodeItem nodeItem) {
        playInteractionNode(nodeItem, null);
    }

    private void playScratchNode(LocalLessonConfig.NodeItem nodeItem) {
        // Snapshot taken now because playNodeItem has already shifted the fields. The network
        // callback runs later, when further plays may have replaced mLastPlayNodeItem.
        LocalLessonConfig.NodeItem mLastPlayNodeItemCopy = this.mLastPlayNodeItem;
        LocalLessonConfig.NodeItem playNodeItem = nodeItem;
        HmAppEnterIdeEvent.start(nodeItem, mConfigDataModel);
        // A one-element array so the inner Function can write it. It becomes true once the server
        // response reaches map, which lets onError tell a failed request from a failed URL build.
        final boolean[] success = {false};
        // Requests homework data for the node, maps the response to the editor URL, and enters the
        // editor with that URL in onNext.
        mStore.createHomeWork(nodeItem, mConfigDataModel.localLessonConfig, mBaseConfig, mLearnerLinkId)
                .map(new Function<HomeWorkRespEntity.DataEntity, String>() {

                    // Joins every child as parent/typeDir/child with | between entries, and
                    // returns null for a null or empty list. For example, prefix /r/scratch, type
                    // video and [a.mp4, b.mp4] give /r/scratch/video/a.mp4|/r/scratch/video/b.mp4.
                    private String linkPathList(String parent, String typeDir, List<String> children) {
                        if (children == null || children.size() == 0) {
                            return null;
                        }
                        StringBuilder builder = new StringBuilder();
                        Iterator<String> iterator = children.iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            builder.append(parent + "/" + typeDir + "/" +next);
                            if (iterator.hasNext()) {
                                builder.append("|");
                            }
                        }
                        return builder.toString();
                    }

                    @Override
                    public String apply(@NonNull HomeWorkRespEntity.DataEntity dataEntity) throws Exception {
                        success[0] = true;
                        dataEntity.getSectionId();
                        // The environment selects the base name and the two URL roots: 0 is dev, 1
                        // is uat, 2 is prod, and any other value falls back to the dev values.
                        int env = HmEnvironment.getEnv();
                        String defaultNetUrl;
                        String baseScratchUrl;
                        String base;
                        switch (env) {
                            case 0:
                                base = "dev";
                                defaultNetUrl = "https://cdn-a.example/editor-base/scratch/dev/index.html";
                                baseScratchUrl = "https://oss-b.example/s/platform/interactive/common/interactiveTemplate/wdProj/moduleRelease";
                                break;
                            case 1:
                                base = "uat";
                                baseScratchUrl = "https://oss-b.example/s/platform/interactive/common/interactiveTemplate/wdProj_uat/moduleRelease";

                                defaultNetUrl = "https://cdn-a.example/editor-base/scratch/uat/index.html";
                                break;
                            case 2:
                                base = "prod";
                                baseScratchUrl = "https://oss-c.example/s/platform/interactive/common/interactiveTemplate/wdProj/moduleRelease";
                                defaultNetUrl = "https://cdn-a.example/editor-base/scratch/prod/index.html";
                                break;
                            default:
                                base = "dev";
                                baseScratchUrl = "https://oss-b.example/s/platform/interactive/common/interactiveTemplate/wdProj/moduleRelease";
                                defaultNetUrl = "https://cdn-a.example/editor-base/scratch/dev/index.html";
                                break;
                        }
                        String token = dataEntity.getToken();
                        String workId = dataEntity.getWorkId();
                        // The query is built on a placeholder page URL so that HttpUrl encodes
                        // each parameter. The placeholder prefix is later replaced by a string
                        // substitution with the real local or remote editor page.
                        HttpUrl.Builder builder = HttpUrl.get("https://app.scratch.com/index.html").newBuilder();
                        // Only scratch modes 0 and 1 add a mode parameter; any other value adds
                        // none.
                        if (playNodeItem.getScratchMode() == 0) {
                            builder.addQueryParameter("mode", "course");
                        } else if (playNodeItem.getScratchMode() == 1) {
                            builder.addQueryParameter("mode", "player");
                        }

                        builder.addQueryParameter("base", base);
                        builder.addQueryParameter("token", token);
                        builder.addQueryParameter("id", workId);
                        LocalLessonConfig.NodeItem.NodeDataDTO nodeData = playNodeItem.getNodeData();
                        // Mode 1 uses player.html and every other mode uses index.html, both
                        // inside the downloaded scratch code directory.
                        String indexHtmlFullPath = HmCourseDownloadTask.getScratchCodeDirFullPath() + "/" + (playNodeItem.getScratchMode() == 1 ? "player.html" : "index.html");
                        File playerIndexHtml = new File(indexHtmlFullPath);
                        // Assets are resolved from the same place as the editor page: the local
                        // config root when the local page exists, otherwise the remote base plus
                        // the config root.
                        String prefix = mConfigRootAbsDir + "/scratch";
                        if (!playerIndexHtml.exists()) {
                            prefix = baseScratchUrl + "/" + mBaseConfig.getConfigRoot() + "/scratch";
                        }
                        String file = prefix + "/" + playNodeItem.getNodeData().getUrl();
                        // A non-empty carryWorkPath from the server takes precedence over the file
                        // computed from the node data.
                        builder.addQueryParameter("file", TextUtils.isEmpty(dataEntity.getCarryWorkPath()) ? file : dataEntity.getCarryWorkPath());
                        builder.addQueryParameter("workName", mConfigDataModel.localLessonConfig.getWorkName());
                        builder.addQueryParameter("introVideo", linkPathList(prefix, "video", nodeData.getIntroVideo()));
                        builder.addQueryParameter("tipVideo", linkPathList(prefix, "video", nodeData.getTipVideo()));
                        builder.addQueryParameter("tipAudio", linkPathList(prefix, "sound", nodeData.getTipAudio()));
                        builder.addQueryParameter("tipPic", linkPathList(prefix, "image", nodeData.getTipPic()));
                        builder.addQueryParameter("locale", Locale.getDefault().getLanguage());
                        // The f12=1 parameter is added in every environment except 2.
                        if (env != 2) {
                            builder.addQueryParameter("f12", "1");
                        }
                        String result = builder.build().url().toString();
                        String localPath = null;
                        if (playerIndexHtml.exists()) {
                            localPath = "file://" + indexHtmlFullPath;
                            result = result.replace("https://app.scratch.com/index.html", localPath);
                        } else {
                            // With no local page, mode 1 turns the default remote index.html into
                            // player.html, and every other mode keeps index.html.
                            String netPath = nodeItem.getScratchMode() == 1 ? defaultNetUrl.replace("/index.html", "/player.html") : defaultNetUrl;
                            result = result.replace("https://app.scratch.com/index.html", netPath);
                        }
                        // An empty workId is only recorded as a failed entry; the URL is still
                        // returned and the editor still opens.
                        if (TextUtils.isEmpty(workId)) {
                            HmAppEnterIdeEvent.sensorsToEvent(false, "获取workid失败");
                        }
                        return result;
                    }
                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull String videoPath) {

                        // Inside the callback given to showCloudAniIfNeed, the previous node's
                        // playback is stopped by its snapshot type before the editor is entered
                        // and Egret is told the node is prepared.
                        mActivity.showCloudAniIfNeed(() -> {
                            if ("interaction".equalsIgnoreCase(mLastPlayNodeItemCopy.getNodeType())) {
                                stopInteractionNode(mLastPlayNodeItemCopy);
                            }

                            if ("video".equalsIgnoreCase(mLastPlayNodeItemCopy.getNodeType())) {
                                stopVideo();
                            }
                            // Read before entering the editor so that getScratchLinkBean returns
                            // the link that was active when the editor opened.
                            scratchLinkBean = HmCourseLinkEnterQuitEvent.getCourseLinkBean();
                            mActivity.enterEditorByTaskbar(videoPath);
                            sendTaskbarPrepareComplete();
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HmLog.e(TAG, playNodeItem.getNodeName() + " 环节拼接编辑器链接失败", e);

                        // The flag separates a failure after the server answered (URL assembly)
                        // from a failure of the request itself.
                        if (success[0]) {
                            HmAppEnterIdeEvent.sensorsToEvent(false, "组装编辑器链接失败");
                        } else {
                            HmAppEnterIdeEvent.sensorsToEvent(false, "请求服务器编辑器数据失败");
                        }
                        HmToastUtils.showError("打开编辑器失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void playVideoNode(LocalLessonConfig.NodeItem nodeItem) {
        // Stops whatever the previous node was playing: an interaction through an Egret close
        // notice, a video through the activity.
        if ("interaction".equalsIgnoreCase(mLastPlayNodeItem.getNodeType())) {
            stopInteractionNode(mLastPlayNodeItem);
        }
        if ("video".equalsIgnoreCase(mLastPlayNodeItem.getNodeType())) {
            stopVideo();
        }

        // Egret is told the node is prepared before the video starts.
        sendTaskbarPrepareComplete();
        // A fresh source is made for every video node; stopVideo later stops this latest one.
        mVideoDataSource = new HmEgretVideoPlayer();
        HmEgretVideoPlayer.EgretVideoPlayer data = new HmEgretVideoPlayer.EgretVideoPlayer();
        data.setOperType(1);
        // The local file path is the config root, then /video/, then the node's url.
        String videoFullPath = mConfigRootAbsDir + "/video/" + nodeItem.getNodeData().getUrl();
        data.setUrl(videoFullPath);
        mVideoDataSource.setData(data);
        // Every callback records the player. Event code -99016 advances to the next node through
        // playNextNode.
        mActivity.playVideo(mVideoDataSource, new HmExoVideoImpl.GodPlayerEventListener() {
            @Override
            public void onPlayerEvent(HmExoVideoImpl player, int eventCode, Bundle bundle) {
                mHmExoVideoImpl = player;
                if (eventCode == -99016) {
                    //收到该事件后播放下一个节点
                    playNextNode();
                }
            }
        });
        mActivity.hideCloudAniIfNeed(() -> HmLog.d(TAG, "播放视频节点，如果云是合并的，会自行散云"));

        HmLog.d(TAG, "播放视频：" + videoFullPath);
    }

    /**
     * 注册任务栏弹窗上的事件
     */
    private void registerTaskbarDialogListener(TaskbarPop taskbarPop) {
        // The exit button ends the classroom through the same path as reaching the last node.
        taskbarPop.getTvTaskbarExitRoom().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActionExitClassRoom();
            }
        });
        // Closing the dialog with the back icon restores the switch and, for video or interaction
        // nodes, restarts the progress display that showTaskbar paused.
        taskbarPop.getLayoutTaskbarBackIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenTaskbar();
                showSwitch();
                if ("video".equalsIgnoreCase(mPlayingNodeItem.getNodeType())
                        || "interaction".equalsIgnoreCase(mPlayingNodeItem.getNodeType())) {
                    EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_RESTART, HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);
                }
            }
        });
        // Clicks on a null item, the node already playing, a step heading or a locked item are
        // ignored or answered with a toast. Tag items pass this filter, but playNodeItem rejects
        // them as unplayable.
        taskbarPop.getTaskBarAdapter().setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                HmTaskbarAdapter taskBarAdapter = taskbarPop.getTaskBarAdapter();
                LocalLessonConfig.NodeItem nodeItem = taskBarAdapter.getItem(position);
                if (nodeItem == null) {
                    return;
                }
                if (nodeItem.getNodeId() == mPlayingNodeItem.getNodeId()) {
                    HmLog.d(TAG, "两次点击的是同一个id，忽略...");
                    return;
                }
                if ("step".equalsIgnoreCase(nodeItem.getNodeType())) {
                    HmLog.d(TAG, "点中了小标题，忽略...");
                    return;
                }
                if (taskBarAdapter.isLockOnView(position)) {
                    HmToastUtils.showError("学习要一步步来哟~");
                    return;
                }
                playNodeItem(nodeItem);
            }
        });
    }

    /**
     * Detaching the handler keeps a video's end event from calling playNextNode after an
     * interaction, scratch or other node has taken over.
     */
    private void removeVideoGodListener() {
        if (mHmExoVideoImpl != null) {
            mHmExoVideoImpl.setGodPlayerEventListener(null);
        }
    }

    private void sendNoticeEvent(HmTaskbarNotice.Notice notice) {
        // Every taskbar notice goes to Egret wrapped in a protocol 100150 message serialized to
        // JSON.
        HmTaskbarNotice noticeMess = new HmTaskbarNotice();
        noticeMess.setProtocol(100150);
        noticeMess.setData(notice);
        sendMessageToEgret(noticeMess);
    }

    /**
     * 下一个环节为大环节时，通知课件（operType 6）
     */
    private void sendPlayMenuListComplete() {
        HmTaskbarNotice.Notice notice = new HmTaskbarNotice.Notice();
        notice.setOperType(HmTaskbarNotice.Constant.EVENT_PLAY_NEXT_TAG);
        if (mPlayingNodeItem != null) {
            notice.setTagId(mPlayingNodeItem.getParentNodeId());
        }
        sendNoticeEvent(notice);
    }

    /**
     * 节点准备完成后，通知Egret（operType 2）
     */
    private void sendTaskbarPrepareComplete() {
        HmTaskbarNotice.Notice notice = new HmTaskbarNotice.Notice();
        notice.setOperType(HmTaskbarNotice.Constant.EVENT_INIT_COMPLETE);
        if (mPlayingNodeItem != null) {
            notice.setTagId(mPlayingNodeItem.getParentNodeId());
        }
        sendNoticeEvent(notice);
    }

    /**
     * 根据课件传来的节点信息，查询并播放当前正在学习的环节
     */
    private void setupCurrentNodeItem(HmOpenNodeMessage.DataEntity msgData) {
        // OPEN_TAG handling needs a config loaded through protocol 100149 first.
        if (mBaseConfig == null) {
            HmLog.e(TAG, "配置为null");
            return;
        }
        int learnerLinkId = msgData.getLearnerLinkId();
        // A zero id keeps the previously stored mLearnerLinkId. The calls below still pass the
        // message's own value.
        if (learnerLinkId == 0) {
            HmLog.e(TAG, "传入的LearnerLinkId为0，可导致查询学习中接口参数异常");
        } else {
            mLearnerLinkId = learnerLinkId;
        }

        LocalLessonConfig.NodeItem tagNodeItem = mConfigDataModel.nodeIdMap.get(msgData.getTagId());
        //如果是已学完状态，需要更新大环节下面所有的其他节点为活跃状态
        int linkStatus = msgData.getLinkStatus();
        // Link status 4 marks the whole tag as learned. Each child that is still inactive is
        // activated locally, and only those changed children are sent in one batch unlock.
        if (4 == linkStatus) {
            List<LocalLessonConfig.NodeItem> nodeItem = mConfigDataModel.parentIdNodeMap.get(msgData.getTagId());
            ArrayList<LocalLessonConfig.NodeItem> list = new ArrayList<>();
            Iterator<LocalLessonConfig.NodeItem> iterator = nodeItem.iterator();
            while (iterator.hasNext()) {
                LocalLessonConfig.NodeItem next = iterator.next();
                if (!next.isActiveState()) {
                    next.setActiveState(true);
                    list.add(next);
                }
            }

            mStore.batchUnLockCompleteToServer(mConfigDataModel, list, learnerLinkId);
        }
        // On the first entry into a tag, it is activated and reported as status 3. The section is
        // also set to 3 unless it is already 3 or 4.
        if (!tagNodeItem.isActiveState()) {
            tagNodeItem.setActiveState(true);

            mStore.updateLinkStatus(mConfigDataModel, learnerLinkId, tagNodeItem.getNodeId(), 3);
            if (mBaseConfig.getStudyStatus() != 4 && mBaseConfig.getStudyStatus() != 3) {
                mStore.updateSectionStatus(mBaseConfig.getLearnerSectionId(), 3);
            }
        }
        int learnerId = mBaseConfig.getLearnerId();
        int learnerSectionId = mBaseConfig.getLearnerSectionId();
        // Asks the server for the saved node location and resolves it. An unknown id, or a node
        // belonging to another tag, is replaced by findNextPlayNode(tagId). For example, with
        // tagId 10 and a saved node 42 whose parent is 7, node 42 is replaced by
        // findNextPlayNode(10).
        mStore.getLinkLocationNodId(learnerId, learnerSectionId).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(@NonNull Integer originNodeId) throws Exception {
                int tagId = msgData.getTagId();
                LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(originNodeId);
                if (nodeItem == null) {
                    HmLog.e(TAG, "当前正在学习的NodeId找不到，使用所属的大环节的第一个Node");
                    nodeItem = mConfigDataModel.findNextPlayNode(tagId);
                    HmLog.e(TAG, "当前正在学习的NodeId找不到，使用所属的大环节的第一个Node");

                    return nodeItem.getNodeId();
                }

                return tagId != nodeItem.getParentNodeId() ? mConfigDataModel.findNextPlayNode(tagId).getNodeId() : originNodeId;
            }
        }).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Integer originNodeId) {
                // Plays through the int overload, which also sets onClassRoomAndPlaying.
                setupCurrentNodeItem(originNodeId);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                HmLog.e(TAG, "获取当前节点失败：" + e);
            }

            @Override
            public void onComplete() {
                // The switch appears only on completion; when the location request fails, it is
                // not shown here.
                showSwitch();
            }
        });
    }

    private void stopInteractionNode() {
        stopInteractionNode(mPlayingNodeItem);
    }

    /**
     * 隐藏任务栏和切换按钮，停止视频并重置当前节点
     */
    @Override
    public void dismiss() {
        // Resets the playing node to a blank item, so the next playNodeItem records a blank
        // mLastPlayNodeItem and no earlier video or interaction is stopped again.
        hiddenTaskbar();
        hiddenSwitch();
        stopVideo();
        mPlayingNodeItem = new LocalLessonConfig.NodeItem();
    }

    @Override
    public void doActionClickSwitch() {
        // Replaces the switch with the dialog, then fills the dialog with the siblings of the
        // playing node.
        hiddenSwitch();
        showTaskbar();
        // The adapter can still be null right after the dialog is created; in that case only the
        // title and the posted update from showTaskbar apply.
        if (popTaskbarDialog.getTaskBarAdapter() == null) {
            HmLog.e(TAG, "适配器为空，无法设置数据");
            return;
        }
        int parentNodeId = mPlayingNodeItem.getParentNodeId();
        int nodeId = mPlayingNodeItem.getNodeId();
        List<LocalLessonConfig.NodeItem> listNode = mConfigDataModel.parentIdNodeMap.get(parentNodeId);

        popTaskbarDialog.getTaskBarAdapter().setCurrentNodeItem(mPlayingNodeItem);
        popTaskbarDialog.getTaskBarAdapter().updateAllView(listNode);
        // Scrolls the list to the playing node.
        popTaskbarDialog.smoothCurrentPosition();
    }

    /**
     * 退出教室：通知Egret离开教室并隐藏任务栏（Taskbar对象不销毁）
     */
    public void doActionExitClassRoom() {
        // The notice is built before dismiss, because dismiss replaces mPlayingNodeItem with a
        // blank item and would lose its parent tag id.
        HmTaskbarNotice.Notice notice = new HmTaskbarNotice.Notice();
        notice.setOperType(HmTaskbarNotice.Constant.EVENT_EXIT_CLASS_ROOM);
        if (mPlayingNodeItem != null) {
            notice.setTagId(mPlayingNodeItem.getParentNodeId());
        }
        sendNoticeEvent(notice);
        dismiss();
        onClassRoomAndPlaying = false;
        // Also hides the game view in the activity.
        mActivity.displayGame(false);
    }

    /**
     * 当前课程的Config数据（JSON）
     */
    public String getBaseConfigData() {
        // Serializes the whole lesson config as currently held in the model, including its active
        // states.
        return HmGsonUtils.beanToJson(mConfigDataModel.localLessonConfig);
    }

    /**
     * 获取当前正在（最后一次）播放的环节
     */
    public LocalLessonConfig.NodeItem getCurrentNodeItem() {
        return mPlayingNodeItem;
    }

    public HmScratchLinkBean getScratchLinkBean() {
        return scratchLinkBean;
    }

    /**
     * 获取Activity当前播放的所有历史的Egret消息
     * 给Egret通信使用
     */
    @Override
    public HashMap<Integer, String> getTaskbarMessMap() {
        // Rebuilds the 100151 entry on every call, using only the playing node's id and replacing
        // any raw message stored there. The 100149 entry stays as the raw config JSON.
        HmOpenNodeMessage nodeMess = new HmOpenNodeMessage();
        nodeMess.setProtocol(100151);
        HmOpenNodeMessage.DataEntity data = new HmOpenNodeMessage.DataEntity();
        LocalLessonConfig.NodeItem nodeItem = mPlayingNodeItem;
        data.setNodeId(nodeItem.getNodeId());
        nodeMess.setData(data);
        String nodeMessJson = HmGsonUtils.beanToJson(nodeMess);
        taskbarMessMap.put(100151, nodeMessJson);
        return taskbarMessMap;
    }

    @Override
    public void hiddenSwitch() {
        if (popSwitch != null) {
            popSwitch.dismiss();
        }
    }

    @Override
    public void hiddenTaskbar() {
        if (popTaskbarDialog != null) {
            popTaskbarDialog.dismiss();
        }
    }

    @Override
    protected void initSwitchPop(Activity activity) {
        // The switch popup is non-focusable and not outside-touchable, so the activity keeps
        // focus. proxyActivityTouchEvent also opens the taskbar for releases inside the switch's
        // area.
        View inflateView = LayoutInflater.from(activity).inflate(R.layout.hm_pop_taskbar_switch, null, false);
        popSwitch = new PopupWindow(inflateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popSwitch.setBackgroundDrawable(new ColorDrawable());
        popSwitch.setFocusable(false);
        popSwitch.setOutsideTouchable(false);
        popSwitch.setTouchable(true);
        View ivTaskbarSwitch = popSwitch.getContentView().findViewById(R.id.hm_ivTaskbarSwitch);
        ivTaskbarSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActionClickSwitch();
            }
        });
    }

    @Override
    protected void initTaskbarPop(Activity activity) {
        // The background-click listener shows the switch again and restarts the progress display
        // for video and interaction nodes, mirroring the back icon.
        popTaskbarDialog = TaskbarPop.with(activity, R.layout.hm_taskbar_container)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }).setOnBackgroundClickListener(new TaskbarPop.OnBackgroundClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        showSwitch();
                        if ("video".equalsIgnoreCase(mPlayingNodeItem.getNodeType())
                                || "interaction".equalsIgnoreCase(mPlayingNodeItem.getNodeType())) {
                            EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_RESTART, HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);
                        }
                    }
                })
                .setLifeObserver(new TaskbarPop.ILifeListener() {
                    @Override
                    public void onCreate(TaskbarPop dialog) {
                        // Listeners are attached when TaskbarPop reports creation, because its
                        // views and adapter are used inside registerTaskbarDialogListener.
                        registerTaskbarDialogListener(dialog);
                    }
                }).create();
    }

    public boolean isOnClassRoomAndPlaying() {
        return onClassRoomAndPlaying;
    }

    /**
     * 当前正在播放的是否为视频节点
     */
    public boolean isPlayingVideoNode() {
        // Checks the node type only; after dismiss the blank item makes this false.
        if (mPlayingNodeItem == null) {
            return false;
        }
        return "video".equalsIgnoreCase(mPlayingNodeItem.getNodeType());
    }

    public boolean isShowPopTaskbarDialog() {
        if (popTaskbarDialog == null) {
            return false;
        }
        return popTaskbarDialog.isShowing();
    }

    @Override
    public boolean isShowing() {
        // Returns false whenever either popup has never been created, even if the other one is
        // showing.
        if (popTaskbarDialog == null || popSwitch == null) {
            return false;
        }
        return popTaskbarDialog.isShowing() || popSwitch.isShowing();
    }

    public void loadTaskbarSourceData(HmTaskbarConfigMess configMess) {
        HmTaskbarConfigMess.DataEntity configMessData = configMess.getData();
        if (configMessData == null) {
            HmLog.e(TAG, "数据都没有");
            return;
        }
        // The base config is stored even if the directory check below fails.
        mBaseConfig = configMessData;
        // The local courseware directory is derived from the file type and configRoot; the config
        // is read from config/index.json inside it.
        mConfigRootAbsDir = HmCourseDownloadTask.getFullTargetDir(HmCourseDownloadTask.mapFileTypeToName(configMessData.getType()), configMessData.getConfigRoot());
        String configJsonFullPath = mConfigRootAbsDir + "/config/index.json";
        if (StringUtils.isSpace(mConfigRootAbsDir)) {
            HmLog.e(TAG, "这课件，目录都没有");
            return;
        }
        // Loads the config and marks active states for the learner section. onNext swaps in the
        // new model and refreshes the list around the playing node's parent.
        mStore.loadConfigAndMarkActiveState(configJsonFullPath, configMessData.getLearnerSectionId())
                .subscribe(new Observer<ConfigDataModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ConfigDataModel configDataModel) {
                        mConfigDataModel = configDataModel;
                        int parentNodeId = mPlayingNodeItem.getParentNodeId();
                        int nodeId = mPlayingNodeItem.getNodeId();
                        List<LocalLessonConfig.NodeItem> listNode = mConfigDataModel.parentIdNodeMap.get(parentNodeId);
                        HmTaskbarAdapter taskBarAdapter = popTaskbarDialog.getTaskBarAdapter();
                        if (taskBarAdapter != null) {
                            taskBarAdapter.setCurrentNodeItem(mPlayingNodeItem);
                            //用新的子项数据刷新界面
                            taskBarAdapter.updateAllView(listNode);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        HmLog.e(TAG, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // The section location is reported immediately, without waiting for the config load.
        mStore.updateSectionLocation(configMessData);
    }

    /**
     * 标注当前环节为已学完并播放下一个环节，没有下一个环节时退出教室
     */
    public LocalLessonConfig.NodeItem playNextNode() {
        // Successor selection: one id is taken as is, no ids gives 0, and two or more ids go to
        // BranchSelector with the latest branch info. If the selector returns -1, the first id is
        // used; for example, [15, 16] with -1 gives 15.
        List<Integer> nextNodeId = mPlayingNodeItem.getNextNodeId();
        int nextId;
        LocalLessonConfig.NodeItem nextNodeItem;
        if (nextNodeId.size() == 1) {
            nextId = nextNodeId.get(0);
        } else if (nextNodeId.size() < 2) {
            nextId = 0;
        } else {
            BranchSelector selector = BranchSelector.create(mPlayingNodeItem, mBranchNodeInfo);
            int nextNodeIdFromHelper = selector.selectBranchNodeId();
            if (nextNodeIdFromHelper == -1) {
                nextId = nextNodeId.get(0);
                HmLog.d(TAG, "找不到分支节点，取nexNodeId中的第一个节点id来播放");
            } else {
                nextId = nextNodeIdFromHelper;
            }
        }
        nextNodeItem = mConfigDataModel.nodeIdMap.get(nextId);
        // A missing successor ends the course. The section is set to 4 unless it already is, the
        // classroom is exited, and the looked-up item is returned, which is null when the id was
        // missing.
        if (nextNodeItem == null || nextId == 0) {
            //播放完所有节点了，标注课程为已学完
            HmLog.e(TAG, "没有下一个环节");
            if (mBaseConfig != null) {
                if (4 != mBaseConfig.getStudyStatus()) {
                    mStore.updateSectionStatus(mBaseConfig.getLearnerSectionId(), 4);
                }
            }
            doActionExitClassRoom();
            return nextNodeItem;
        }
        // When the next node is a tag, or the current node is the last one in its parent's list,
        // the parent tag is also reported as learned.
        if ("tag".equalsIgnoreCase(nextNodeItem.getNodeType())
                || mConfigDataModel.isLastOnParentOwnList(mPlayingNodeItem)) {
            //如果是最后一个环节，或下一个是大环节的话，标注当前大环节为已学完
            int parentNodeId = mPlayingNodeItem.getParentNodeId();
            LocalLessonConfig.NodeItem pNodeItem = mConfigDataModel.nodeIdMap.get(parentNodeId);
            mStore.updateLinkStatus(mConfigDataModel, mLearnerLinkId, parentNodeId, 4).subscribe(new HttpObserver<JsonObject>() {
                @Override
                public void onNext(@NonNull JsonObject dataEntityResponse) {
                    HmLog.d(pNodeItem.getNodeName() + " 环节标注为已学完，成功");
                }

                @Override
                public void onError(Throwable t) {
                    HmLog.d(pNodeItem.getNodeName() + " 环节标注为已学完，失败", t);
                }

            });
        }

        // The current node is reported as learned. The inner field captures it when the observer
        // is constructed, before playNodeItem moves mPlayingNodeItem on, so the logs name the
        // right node.
        mStore.updateLinkStatus(mConfigDataModel, mLearnerLinkId, mPlayingNodeItem.getNodeId(), 4).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            private LocalLessonConfig.NodeItem nodeItem = mPlayingNodeItem;

            @Override
            public void onNext(@NonNull JsonObject dataEntityResponse) {
                HmLog.e(TAG, nodeItem.getNodeName() + " 环节标注为已学完，成功");
            }

            @Override
            public void onError(@NonNull Throwable t) {
                HmLog.e(TAG, nodeItem.getNodeName() + " 环节标注为已学完，失败", t);
            }

            @Override
            public void onComplete() {

            }
        });

        String nodeType = nextNodeItem.getNodeType();
        // A tag successor is not played. Egret receives the tag-transition notice, the switch is
        // hidden and the cloud animation is closed.
        if ("tag".equalsIgnoreCase(nodeType)) {
            sendPlayMenuListComplete();
            hiddenSwitch();
            mActivity.hideCloudAniIfNeed(() -> HmLog.d(TAG, "切换大环节不需要云，如果是编辑器切换到下一个环节，立即关云"));
            HmLog.d(TAG, "下一个环节为大环节，通知课件：最后一个环节结束到下一个大环节的过渡页面");
            return nextNodeItem;
        }
        // A step successor is replaced by the next playable node found from its id.
        if ("tag".equalsIgnoreCase(nodeType)
                || "step".equalsIgnoreCase(nodeType)) {
            nextNodeItem = mConfigDataModel.findNextPlayNode(nextId);
        }
        // The dialog is hidden before playback starts.
        hiddenTaskbar();
        playNodeItem(nextNodeItem);
        return nextNodeItem;
    }

    public void playNodeItem(int nodeId) {
        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(nodeId);
        playNodeItem(nodeItem);
    }

    /**
     * 拦截宿主Activity的触屏事件
     */
    public void proxyActivityTouchEvent(MotionEvent ev) {
        // Only the release inside the switch area counts, so one tap opens the taskbar once.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (inFloatSwitchRect(ev)) {
                doActionClickSwitch();
            }
        }
    }

    /**
     * 分发消息事件
     */
    @Override
    public void receiveEgretMessage(String jsonMess) {
        // The message is parsed once as the base type to read its protocol, then parsed again as
        // the specific message class.
        HmBaseEgretMessage baseMess = HmGsonUtils.jsonToBean(jsonMess, HmBaseEgretMessage.class);
        switch (baseMess.getProtocol()) {
            case 100149:
                //设置任务栏配置信息
                taskbarMessMap.put(100149, jsonMess);
                HmTaskbarConfigMess configMess = HmGsonUtils.jsonToBean(jsonMess, HmTaskbarConfigMess.class);
                loadTaskbarSourceData(configMess);
                break;
            case 100151:
                //节点信息
                taskbarMessMap.put(100151, jsonMess);
                HmOpenNodeMessage openNodeMess = HmGsonUtils.jsonToBean(jsonMess, HmOpenNodeMessage.class);
                HmOpenNodeMessage.DataEntity data = openNodeMess.getData();
                int operType = data.getOperType();
                List<HmOpenNodeMessage.DataEntity.BranchInfoEntity> branchInfo = data.getBranchInfo();
                // Branch info is replaced only when the message carries some.
                if (branchInfo != null) { //更新记录
                    mBranchNodeInfo = branchInfo;
                }
                switch (operType) {
                    // Same cleanup as doActionExitClassRoom, but no exit notice is sent back to
                    // Egret.
                    case HmOpenNodeMessage.Constant.EXIT_ROOM_CLOSE_MENU:
                        dismiss();
                        onClassRoomAndPlaying = false;
                        mActivity.displayGame(false);
                        break;
                    case HmOpenNodeMessage.Constant.OPEN_TAG:
                        setupCurrentNodeItem(openNodeMess.getData());
                        break;
                    // Records the quit event with the skip and pass flags from the message, then
                    // advances exactly as at the end of a video.
                    case HmOpenNodeMessage.Constant.INTERACTION_OVER:
                        HmCourseLinkEnterQuitEvent.quitLink(data.getIs_skip(), data.getInteraction_passOrNot());//退出环节埋点
                        playNextNode();
                        break;
                    default:
                }
                break;
            case 100152:
                //控制任务栏
                HmTaskbarStateMess stateMess = HmGsonUtils.jsonToBean(jsonMess, HmTaskbarStateMess.class);
                HmTaskbarStateMess.State state = stateMess.getData();
                switch (state.getOperType()) {
                    // Dismisses the popups and stops the video but leaves onClassRoomAndPlaying
                    // unchanged.
                    case 1: //播完所有课节，课件主动通知APP退出任务栏
                        HmLog.e(TAG, "播完所有课节，课件主动通知APP退出任务栏");
                        dismiss();
                        break;
                    case 2: //显示
                        showSwitch();
                        break;
                    case 3: //隐藏
                        hiddenSwitch();
                        break;
                    default:
                        HmLog.e(TAG, "课件对任务栏进行未知（无效）操作，operType：" + state.getOperType());
                }
                break;
            default:
        }
    }

    /**
     * 把消息转成JSON发送给Egret
     */
    @Override
    public void sendMessageToEgret(HmBaseEgretMessage message) {
        // Serializes the message and hands the JSON to the activity through the private overload.
        String json = HmGsonUtils.beanToJson(message);
        sendMessageToEgret(json);
    }

    @Override
    public void showSwitch() {
        // Creates the switch on first use; showing it is deferred through post.
        if (popSwitch == null) {
            initSwitchPop(mActivity);
        }
        post(() -> popSwitch.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 0, 0));
    }

    @Override
    public void showTaskbar() {
        if (popTaskbarDialog == null) {
            initTaskbarPop(mActivity);
        }
        popTaskbarDialog.show();
        // After showing the dialog, the title is set from the playing node's parent and the
        // current card is highlighted.
        if (mPlayingNodeItem == null) {
            return;
        }
        int parentNodeId = mPlayingNodeItem.getParentNodeId();
        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(parentNodeId);
        if (nodeItem != null) {
            popTaskbarDialog.updateTitle(nodeItem.getNodeName());
        }
        updateCurrentNodeItemView(mPlayingNodeItem);
        // Pauses the progress display while the dialog is open. The back icon or a background
        // click restarts it.
        EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_PAUSE, HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);
    }

    public void stopVideo() {
        // Does nothing until a video node has played.
        if (mVideoDataSource == null) {
            return;
        }
        mActivity.stopVideo(mVideoDataSource);
    }

    public void updateCurrentNodeItemView(LocalLessonConfig.NodeItem currentNodeItem) {
        // Highlights the given node and redraws the whole list.
        Runnable updateCard = new Runnable() {
            @Override
            public void run() {
                HmTaskbarAdapter taskBarAdapter = popTaskbarDialog.getTaskBarAdapter();
                if (taskBarAdapter != null) {
                    taskBarAdapter.setCurrentNodeItem(currentNodeItem);
                    taskBarAdapter.notifyDataSetChanged();
                }
            }
        };
        // When the adapter is not ready yet, the update is posted once; if the adapter is still
        // null then, nothing happens.
        if (popTaskbarDialog.getTaskBarAdapter() != null) {
            updateCard.run();
        } else {
            post(updateCard);
        }
    }

    /**
     * The parameter shadows the field, so the notice carries the node that was passed in. Inside
     * the cloud callback, the progress popup is removed and the game is hidden, then Egret
     * receives the prepared notice followed by the play notice with the optional parameter.
     */
    private void playInteractionNode(LocalLessonConfig.NodeItem mPlayingNodeItem, HmScratchMessage interactionParam) {
        mActivity.showCloudAniIfNeed(() -> {
            mActivity.removePopVideoProgress();
            mActivity.displayGame(false);
            sendTaskbarPrepareComplete();
            HmTaskbarNotice.Notice notice = new HmTaskbarNotice.Notice();
            notice.setOperType(HmTaskbarNotice.Constant.EVENT_PLAY_INTERACTION);
            notice.setNodeId(mPlayingNodeItem.getNodeId());
            notice.setParam(interactionParam);
            sendNoticeEvent(notice);
        });
    }

    private void sendMessageToEgret(String jsonMessage) {
        // Messages to Egret are dropped, with a log entry, when there is no activity.
        if (mActivity == null) {
            HmLog.e(TAG, "activity居然为null,无法发送消息给白鹭");
            return;
        }
        mActivity.sendEgretMessage(jsonMessage);
    }

    private void stopInteractionNode(LocalLessonConfig.NodeItem nodeItem) {
        // Tells Egret to close the interaction with the given node id.
        HmTaskbarNotice.Notice notice = new HmTaskbarNotice.Notice();
        notice.setOperType(HmTaskbarNotice.Constant.EVENT_CLOSE_INTERACTION);
        notice.setNodeId(nodeItem.getNodeId());
        sendNoticeEvent(notice);
    }

    private void playNodeItem(LocalLessonConfig.NodeItem nodeItem) {
        playNodeItem(nodeItem, null);
    }

    private void playNodeItem(LocalLessonConfig.NodeItem nodeItem, HmScratchMessage mInteractionParam) {
        String nodeType = nodeItem.getNodeType();
        // An unplayable node leaves all state untouched. Debug builds show a toast, other builds
        // only log.
        if (!isCanPlayNode(nodeItem)) {
            String msg = nodeItem.getNodeName() + "不是一个可播放的节点";
            // In debug builds the message goes through ToastUtils.showShort; otherwise it is only logged.
            if (KLConfigs.isDebug()) {
                ToastUtils.showShort(msg);
            } else {
                HmLog.e(TAG, msg);
            }
            return;
        }
        // mLastPlayNodeItem is what the video and scratch paths stop before starting the new node.
        mLastPlayNodeItem = mPlayingNodeItem;
        mPlayingNodeItem = nodeItem;
        HmCourseLinkEnterQuitEvent.enterLink(nodeItem, mConfigDataModel);//进入环节埋点
        // The node is activated locally before the store is asked to unlock earlier nodes.
        nodeItem.setActiveState(true);
        mStore.checkAndUnlockNodeBeforeLastActive(mConfigDataModel, mPlayingNodeItem, mLearnerLinkId);
        // Interaction, scratch and other types detach the video end handler. Other types also stop
        // the video and only send the prepared notice.
        if ("video".equalsIgnoreCase(nodeType)) {
            playVideoNode(nodeItem);
        } else if ("interaction".equalsIgnoreCase(nodeType)) {
            removeVideoGodListener();
            playInteractionNode(nodeItem, mInteractionParam);
        } else if ("scratch".equalsIgnoreCase(nodeType)) {
            removeVideoGodListener();
            playScratchNode(nodeItem);
        } else {
            removeVideoGodListener();
            stopVideo();
            sendTaskbarPrepareComplete();
        }
        // Location and status 3 are reported for every node that passes the playability check,
        // whatever its type.
        mStore.updateLinkLocation(mBaseConfig, nodeItem.getNodeId());
        mStore.updateLinkStatus(mConfigDataModel, mLearnerLinkId, nodeItem.getNodeId(), 3).subscribe(new Observer<JsonObject>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {


            }

            @Override
            public void onNext(@NonNull JsonObject dataEntityResponse) {
                HmLog.d(TAG, nodeItem.getNodeName() + " 环节标注为学习中，成功");
            }

            @Override
            public void onError(@NonNull Throwable t) {
                HmLog.e(TAG, nodeItem.getNodeName() + " 环节标注为学习中，失败");
            }

            @Override
            public void onComplete() {

            }
        });
        // Refreshes the list with the new node's siblings, then closes the dialog and shows the
        // switch.
        HmTaskbarAdapter taskBarAdapter = popTaskbarDialog.getTaskBarAdapter();
        if (taskBarAdapter != null) {
            List<LocalLessonConfig.NodeItem> data = mConfigDataModel.parentIdNodeMap.get(nodeItem.getParentNodeId());
            taskBarAdapter.setCurrentNodeItem(mPlayingNodeItem);
            taskBarAdapter.updateAllView(data);
        }
        hiddenTaskbar();
        showSwitch();
    }

    /**
     * 播放指定节点
     */
    @Override
    public void setupCurrentNodeItem(int nodeId) {
        setupCurrentNodeItem(nodeId, null);
    }

    /**
     * 播放指定节点，节点不可播放时自动查找下一个可播放节点
     */
    public void setupCurrentNodeItem(int nodeId, HmScratchMessage mInteractionParam) {
        // The flag is set before validation, so it is true even when the id turns out to be
        // unknown.
        onClassRoomAndPlaying = true;
        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(nodeId);
        if (nodeItem == null) {
            HmLog.e(TAG, "传入了一个不存在的NodeId");
            return;
        }
        // A tag or step id is replaced by the next playable node found from that id.
        if (!isCanPlayNode(nodeItem)) {
            HmLog.e(TAG, "传入的节点不可播放，自动查找下一个可播放节点。");
            nodeItem = mConfigDataModel.findNextPlayNode(nodeId);
        }
        playNodeItem(nodeItem, mInteractionParam);
    }
}
