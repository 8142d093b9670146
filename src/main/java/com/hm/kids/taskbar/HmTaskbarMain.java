/*
 * Drives the in-lesson taskbar of a course activity: a floating switch popup, plus a taskbar
 * dialog listing the sibling nodes of the node being played. JSON messages from the Egret side
 * arrive in receiveEgretMessage. Protocol 100149 loads the lesson config from disk into
 * mConfigDataModel, 100151 sets the playing node, and 100152 dismisses, shows or hides the switch.
 * Tapping the switch, directly or through proxyActivityTouchEvent, hides it and opens the dialog
 * filled from parentIdNodeMap. Picking an item sends a protocol 100150 notice back through the
 * activity. Node ids resolve only through nodeIdMap, so the config must load before a node can be
 * set up.
 */
package com.hm.kids.taskbar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.StringUtils;
import com.hm.kids.R;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmOpenNodeMessage;
import com.hm.kids.bean.HmTaskbarMenuMessage;
import com.hm.kids.bean.HmTaskbarNotice;
import com.hm.kids.bean.HmTaskbarStateMess;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.ui.HmCourseActivity;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmToastUtils;
import com.fendadex.common.rx.bus.EventBus;

import java.util.HashMap;
import java.util.List;

public class HmTaskbarMain extends AbsTaskbar{

    private static final String TAG = "HmTaskbarMain->>>";
    private HmCourseActivity mActivity;
    /**
     * Starts as a model over a fresh LocalLessonConfig, so the field is never null before loading.
     * onNext replaces it as a whole with the loaded model.
     */
    private ConfigDataModel mConfigDataModel = new ConfigDataModel(
            new LocalLessonConfig());
    /**
     * Holds the latest JSON per protocol number: 100149 keeps the raw menu message, and 100151 the
     * open-node message, which getTaskbarMessMap rebuilds from the playing node.
     */
    private HashMap<Integer, String> taskbarMessMap;

    /**
     * Both start as empty NodeItem objects rather than null, so showTaskbar, doActionClickSwitch
     * and getTaskbarMessMap can read ids before any node is set up.
     */
    private LocalLessonConfig.NodeItem mPlayingNodeItem = new LocalLessonConfig.NodeItem();
    private LocalLessonConfig.NodeItem mLastPlayNodeItem = new LocalLessonConfig.NodeItem();

    /**
     * Last player request handed to the activity; stopVideo does nothing while this is still null.
     */
    private HmEgretVideoPlayer mVideoDataSource;

    private TaskbarPop popTaskbarDialog;
    private PopupWindow popSwitch;

    /**
     * 是否已进入课堂并在播放：设置当前节点后变成true；
     * 退出课堂后变成false；
     */
    private boolean onClassRoomAndPlaying = false;
    private HmTaskbarStore mStore;
    private String mConfigRootAbsDir;

    public HmTaskbarMain(HmCourseActivity activity) {
        super(activity);
        this.mActivity = activity;
        mStore = new HmTaskbarStore();
        taskbarMessMap = new HashMap<>();
    }


    private void playVideoNode(LocalLessonConfig.NodeItem nodeItem) {
        HmEgretVideoPlayer videoPlayer = new HmEgretVideoPlayer();

        HmEgretVideoPlayer.EgretVideoPlayer data = new HmEgretVideoPlayer.EgretVideoPlayer();
        data.setOperType(1);
        // Path is config root + "/video/" + the node's url, so root /a/b with url x.mp4 gives
        // /a/b/video/x.mp4. mConfigRootAbsDir must already be set by loadTaskbarSourceData, or the
        // path starts with "null".
        data.setUrl(mConfigRootAbsDir + "/video/" + nodeItem.getNodeData().getUrl());

        videoPlayer.setData(data);
        mVideoDataSource = videoPlayer;

        mActivity.playVideo(mVideoDataSource);

    }

    public void stopVideo() {

        if (mVideoDataSource == null)
            return;

        // Passes back the same player object that started playback, so the activity stops that
        // video.
        mActivity.stopVideo(mVideoDataSource);


    }


    @Override
    public void hiddenTaskbar() {

        if (popTaskbarDialog != null)
            popTaskbarDialog.dismiss();
    }

    @Override
    public void showTaskbar() {

        // The dialog is created lazily on first show; later calls reuse it.
        if (popTaskbarDialog == null) {
            initTaskbarPop(mActivity);
        }

        popTaskbarDialog.show();

        LocalLessonConfig.NodeItem playingNodeItem = mPlayingNodeItem;
        int parentNodeId = playingNodeItem.getParentNodeId();

        // The title is set only when the playing node's parent id is in nodeIdMap. Before any node
        // is set, the empty node's parent id is looked up instead.
        LocalLessonConfig.NodeItem parentNodeItem = mConfigDataModel.nodeIdMap.get(parentNodeId);
        if (parentNodeItem != null) {
            popTaskbarDialog.updateTitle(parentNodeItem.getNodeName());
        }

        // Pauses the video progress while the taskbar is open; this pairs with the restart posted
        // when the dialog is dismissed.
        EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_PAUSE,HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);

    }

    @Override
    protected void initTaskbarPop(Activity activity) {

        // Dismissing the dialog posts the restart event, and tapping its background brings the
        // switch back. Item and button listeners are wired only when the lifecycle observer hands
        // over the pop.
        popTaskbarDialog = TaskbarPop.with(activity, R.layout.hm_taskbar_container)
                .setOnDismissListener(dialog -> {
                    dialog.dismiss();
                    EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_RESTART,HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);

                })
                .setOnBackgroundClickListener(dialog -> showSwitch())
                .setLifeObserver(pop -> registerTaskbarDialogListener(pop))
                .create();
    }

    @Override
    protected void initSwitchPop(Activity activity) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.hm_pop_taskbar_switch, null, false);

        // A non-focusable popup does not take key focus from the activity. The ColorDrawable
        // background is set together with the touch flags.
        popSwitch = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popSwitch.setBackgroundDrawable(new ColorDrawable());
        popSwitch.setFocusable(false);
        popSwitch.setOutsideTouchable(false);
        popSwitch.setTouchable(true);

        inflate.findViewById(R.id.hm_ivTaskbarSwitch)
                .setOnClickListener(v -> doActionClickSwitch());
    }

    /**
     * listener of taskbar dialog
     */
    private void registerTaskbarDialogListener(TaskbarPop pop) {

        pop.getTvTaskbarExitRoom().setOnClickListener(v -> {
            doActionExitClassRoom();
        });

        pop.getLayoutTaskbarBackIcon().setOnClickListener(v -> {
            hiddenTaskbar();
            showSwitch();
        });

        // Checks run in order: null items, the node already playing, "step" headers, then inactive
        // items, which show a toast. Only an item passing all four changes the playing node.
        pop.getTaskBarAdapter().setOnItemClickListener((parent, view, position) -> {

            HmTaskbarAdapter taskBarAdapter = pop.getTaskBarAdapter();
            LocalLessonConfig.NodeItem item = taskBarAdapter.getItem(position);
            if (item == null) {
                return;
            }

            if (item.getNodeId() == mPlayingNodeItem.getNodeId()) {
                HmLog.d(TAG, "两次点击的是同一个id，忽略...");
                return;
            }

            if ("step".equalsIgnoreCase(item.getNodeType())) {
                HmLog.d(TAG, "点中了小标题，忽略...");
                return;
            }

            if (!item.isActiveState()) {
                HmToastUtils.showError("学习要一步步来哟~");
                return;
            }

            item.setActiveState(true);
            taskBarAdapter.notifyDataSetChanged();

            //通知停止主视频的播放；
            if ("video".equalsIgnoreCase(mPlayingNodeItem.getNodeType())) {
                stopVideo();
            }

            EventBus.getInstance().post(HmVideoProgressMain.HM_VIDEO_PROGRESS_DISMISS,HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT);


            //点击任务栏，一般点击完，就会变换当前Id；
            //通知互动展播；
            mLastPlayNodeItem = mPlayingNodeItem;
            mPlayingNodeItem = item;

            HmTaskbarNotice.Notice noticeBean = new HmTaskbarNotice.Notice();
            noticeBean.setOperType(HmTaskbarNotice.Constant.EVENT_PLAY_NEXT_TAG);
            noticeBean.setNodeId(item.getNodeId());
            sendNoticeEvent(noticeBean);
            hiddenTaskbar();

        });

    }

    private void sendNoticeEvent(HmTaskbarNotice.Notice data) {
        HmTaskbarNotice noticeToJs = new HmTaskbarNotice();
        // Play-next and exit-classroom notices both go out under this one protocol; operType tells
        // them apart.
        noticeToJs.setProtocol(100150);
        noticeToJs.setData(data);

        sendMessageToEgret(noticeToJs);
    }

    /**
     * 触摸点是否落在悬浮开关区域内
     *
     */
    private boolean inFloatSwitchRect(MotionEvent ev) {

        // A switch that was never created, or is hidden, never matches.
        if (popSwitch == null || !popSwitch.isShowing())
            return false;

        float touchX = ev.getX();
        float touchY = ev.getY();

        View popView = popSwitch.getContentView();
        // The left bound is measured from the right edge of rootLayout because the switch is
        // anchored top-right. With a root width of 1080 and a popup width of 120, left is 960, so
        // x 1000 hits and x 900 misses; the strict comparisons leave the edges out.
        float left = rootLayout.getWidth() - popView.getWidth();
        float bottom = popView.getBottom();
        float top = popView.getTop();

        if (touchX > left && touchY < bottom && touchY > top) {
            return true;
        }

        return false;
    }


    @Override
    public void showSwitch() {

        if (popSwitch == null) {
            initSwitchPop(mActivity);
        }
        // Showing is deferred through post and anchored to the top-right corner of rootLayout with
        // no offset.
        post(() -> {
            popSwitch.showAtLocation(rootLayout, Gravity.RIGHT|Gravity.TOP, 0, 0);
        });


    }

    @Override
    public void hiddenSwitch() {
        if (popSwitch != null)
            popSwitch.dismiss();
    }

    @Override
    public void setupCurrentNodeItem(int nodeId){

        // The flag turns true even when nodeId is unknown; in that case only an error is logged
        // and the playing node stays as it was.
        onClassRoomAndPlaying = true;

        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(nodeId);

        if (nodeItem != null) {
            mPlayingNodeItem = mConfigDataModel.nodeIdMap.get(nodeId);
            hiddenTaskbar();
            // The dialog is closed either way. Interaction nodes hide the switch, and every other
            // node type shows it.
            if ("interaction".equalsIgnoreCase(nodeItem.getNodeType())) {
                hiddenSwitch();
            } else {
                showSwitch();
            }
        } else
            HmLog.e(TAG, "传入了一个不存在的NodeId");

    }

    @Override
    public boolean isShowing() {

        // A popup that has not been created yet counts as not showing.
        return (popTaskbarDialog != null && popTaskbarDialog.isShowing())
                || (popSwitch != null && popSwitch.isShowing());
    }

    @Override
    public void doActionClickSwitch() {

        hiddenSwitch();
        // showTaskbar creates popTaskbarDialog when missing, so the calls below rely on it running
        // first.
        showTaskbar();

        if (popTaskbarDialog.getTaskBarAdapter() == null) {
            HmLog.e(TAG, "适配器为空，无法设置数据");
            return;
        }

        LocalLessonConfig.NodeItem playingNodeItem = mPlayingNodeItem;
        int parentNodeId = playingNodeItem.getParentNodeId();
        int current = playingNodeItem.getNodeId();

        // The dialog lists the siblings of the playing node, keyed by its parent id. The adapter
        // marks the playing node, and the dialog then scrolls to it.
        List<LocalLessonConfig.NodeItem> items = mConfigDataModel.parentIdNodeMap.get(parentNodeId);

        popTaskbarDialog.getTaskBarAdapter().setCurrentNodeItem(mPlayingNodeItem);
        popTaskbarDialog.getTaskBarAdapter().updateAllView(items);
        popTaskbarDialog.smoothCurrentPosition();

    }

    private void doActionExitClassRoom() {

        //发送一条退出课件任务栏的信息
        HmTaskbarNotice.Notice data = new HmTaskbarNotice.Notice();
        // Egret is told first; then dismiss closes both popups and stops video, and only then is
        // the classroom flag cleared.
        data.setOperType(HmTaskbarNotice.Constant.EVENT_EXIT_CLASS_ROOM);

        sendNoticeEvent(data);
        dismiss();

        onClassRoomAndPlaying = false;
    }


    @Override
    public void dismiss() {
        // Each hide call checks for null, so this is harmless before either popup exists.
        hiddenTaskbar();
        hiddenSwitch();

        stopVideo();
    }


    @Override
    public HashMap<Integer, String> getTaskbarMessMap() {

        // Entry 100151 is rebuilt from the current playing node on every call. The shared map
        // field itself is returned, not a copy.
        HmBaseEgretMessage<HmOpenNodeMessage.DataEntity> openNodeMessageMessage = new HmOpenNodeMessage();
        openNodeMessageMessage.setProtocol(100151);
        HmOpenNodeMessage.DataEntity dataEntity = new HmOpenNodeMessage.DataEntity();
        dataEntity.setNodeId(mPlayingNodeItem.getNodeId());
        openNodeMessageMessage.setData(dataEntity);
        String beanToJson = HmGsonUtils.beanToJson(openNodeMessageMessage);
        taskbarMessMap.put(100151,beanToJson);

        return taskbarMessMap;
    }



    public String getBaseConfigData() {

        // Serialises the loaded config, or the placeholder config if nothing has loaded yet.
        return HmGsonUtils.beanToJson(mConfigDataModel.localLessonConfig);
    }

    public LocalLessonConfig.NodeItem getCurrentNodeItem() {

        return mPlayingNodeItem;
    }

    public boolean isOnClassRoomAndPlaying() {
        return onClassRoomAndPlaying;
    }

    @Override
    public void receiveEgretMessage(String mess) {

        // The JSON is parsed once as the base type to read the protocol, then again as the
        // specific type. Protocols other than the three below are ignored.
        HmBaseEgretMessage protocolMess = HmGsonUtils.jsonToBean(mess, HmBaseEgretMessage.class);

        if (protocolMess.getProtocol() == 100149) {
            taskbarMessMap.put(100149,mess);
            HmTaskbarMenuMessage protocolMessage = HmGsonUtils.jsonToBean(mess, HmTaskbarMenuMessage.class);
            loadTaskbarSourceData(protocolMessage);

        } else if (protocolMess.getProtocol() == 100151){
            taskbarMessMap.put(100151,mess);
            HmOpenNodeMessage openNodeMessage = HmGsonUtils.jsonToBean(mess, HmOpenNodeMessage.class);
            int nodeId = openNodeMessage.getData().getNodeId();
            setupCurrentNodeItem(nodeId);
        }else if (protocolMess.getProtocol() == 100152) {
            HmTaskbarStateMess taskbarState = HmGsonUtils.jsonToBean(mess, HmTaskbarStateMess.class);
            HmTaskbarStateMess.State data = taskbarState.getData();
            int operType = data.getOperType();
            // 1 dismisses everything, 2 shows the switch, 3 hides it; any other value only logs.
            switch (operType) {

                case 1:
                    HmLog.e(TAG, "播完所有课节，课件主动通知APP退出任务栏");
                    dismiss();
                    break;
                case 2:
                    showSwitch();
                    break;
                case 3:
                    hiddenSwitch();
                    break;
                default:
                    HmLog.e(TAG, "课件对任务栏进行未知（无效）操作，operType：" + operType);
                    break;
            }
        }

    }

    public void loadTaskbarSourceData(HmTaskbarMenuMessage protocolMessage) {

        HmTaskbarMenuMessage.TaskbarConfig taskbar = protocolMessage.getData();
        if (taskbar == null) {
            HmLog.e(TAG, "数据都没有");
            return;
        }

        // The root comes from the download task's mapping of the config type and configRoot, and
        // the config file is <root>/config/index.json.
        mConfigRootAbsDir = HmCourseDownloadTask.getFullTargetDir(HmCourseDownloadTask.mapFileTypeToName(taskbar.getType()), taskbar.getConfigRoot());
        String configFileAbsDir = mConfigRootAbsDir + "/config/index.json";

        // The check runs after the path string is built, but nothing is read until the store call
        // below.
        if (StringUtils.isSpace(mConfigRootAbsDir)) {
            HmLog.e(TAG, "这课件，目录都没有");
            return;
        }
        // The model is swapped only in onNext. Until then, or after an error, which only logs,
        // lookups keep using the previous model.
        mStore.loadConfig(configFileAbsDir).subscribe(new Observer<ConfigDataModel>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ConfigDataModel dataModel) {

                // Lock states from the menu list are applied before the model becomes visible to
                // lookups.
                dataModel.markLockState(taskbar.getMenuList());
                mConfigDataModel = dataModel;

            }

            @Override
            public void onError(@NonNull Throwable e) {
                HmLog.e(TAG, "加载配置失败：" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void sendMessageToEgret(HmBaseEgretMessage mess) {
        // Serialises any message bean to JSON and forwards it through the private string overload.
        String dataJson = HmGsonUtils.beanToJson(mess);
        sendMessageToEgret(dataJson);
    }
    private void sendMessageToEgret(String messJson) {
        // Without an activity the message is dropped and only logged.
        if (mActivity == null) {
            HmLog.e(TAG, "activity居然为null,无法发送消息给白鹭");
            return;
        }

        mActivity.sendEgretMessage(messJson);
    }

    public void proxyActivityTouchEvent(MotionEvent ev) {

        // Only a finger lift inside the switch bounds counts, and it acts like a click on the
        // switch icon.
        if (ev.getAction() == MotionEvent.ACTION_UP && inFloatSwitchRect(ev)) {
            doActionClickSwitch();
        }

    }

}
