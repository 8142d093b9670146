/*
 * Drives an in-lesson task bar made of two views: a small switch button pinned to the top-right of
 * the activity content, and a TaskbarPop dialog listing the lesson's nodes. JSON messages arrive
 * through receiveEgretMessage and are routed by protocol number: they load the lesson config into
 * a ConfigDataModel, select the playing node, or trigger leaving the classroom. Opening the switch
 * shows the dialog filled with the siblings of mPlayingNodeItem. Clicking a node either plays a
 * video popup in place or asks HmScratchMan to exit and then finishes the activity with a result.
 * Both views are created lazily on first show, and the isDisableClickSwitchPop lock blocks the
 * switch while an exit request is pending.
 */
package com.hm.kids.taskbar;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hm.kids.R;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmOpenNodeMessage;
import com.hm.kids.bean.HmTaskbarConfigMess;
import com.hm.kids.bean.HmTaskbarNotice;
import com.hm.kids.bean.HmTaskbarStateMess;
import com.hm.kids.constant.HmCommonConfig;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmToastUtils;
import com.hm.kids.webview.HmScratchMan;
import com.hm.kids.webview.HmWebViewActivity;
import com.hm.kids.webview.OnScratchCallBack;
import com.hm.kids.webview.bean.HmWebResultData;
import com.hm.kids.webview.intent.HmWebResultDataUtil;
import com.hm.kids.webview.mess.HmScratchMessage;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HmTaskbarWeb extends AbsTaskbar {

    private static final String TAG = "HmTaskbarWeb->>>";

    private View switchView;
    private TaskbarPop popTaskbarDialog;
    private HmWebViewActivity mActivity;
    private String mConfigRootAbsDir;
    /**
     * Starts from an empty config so lookups work before any config arrives. Every later
     * assignment is a constructed model or an RxJava onNext value, which cannot be null, so this
     * field is never null.
     */
    private ConfigDataModel mConfigDataModel = new ConfigDataModel(new LocalLessonConfig());

    /**
     * 当编辑器在存在某些弹窗时 需要防止再次点击
     * 否则会导致连续请求编辑器的事件连续发生
     */
    private boolean isDisableClickSwitchPop = false;
    /**
     * Placeholder node so that doActionClickSwitch and showTaskbar can read IDs before
     * setupCurrentNodeItem or a non-video click replaces it.
     */
    private LocalLessonConfig.NodeItem mPlayingNodeItem = new LocalLessonConfig.NodeItem();
    private HmTaskbarStore mStore;
    /**
     * Keeps the latest raw JSON for protocols 100149 and 100151, keyed by protocol. Protocol
     * 100152 messages are not stored.
     */
    private HashMap<Integer, String> taskbarMessMap;

    public HmTaskbarWeb(HmWebViewActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        taskbarMessMap = new HashMap<>();
        mStore = new HmTaskbarStore();
    }

    /**
     * 退出教室 并且向编辑器发送停止所有逻辑的信号
     */
    private void exitClassRoom() {
        hiddenTaskbar();
        // Locks the switch while the exit request is pending. The success callback unlocks it,
        // shows the switch, sets EXIT_CLASS_ROOM and finishes the activity. The timeout lambda
        // only unlocks, so the switch works again if no reply arrives.
        disableClickSwitchPop(true);
        /**
         * 执行退出 编辑器内部的所有功能 不必让编辑器执行其他扩充的功能 在下课时刻
         */
        HmScratchMan.get(mActivity).requestExitScratchWithJsCall(new OnScratchCallBack() {
            @Override
            public void onCall(HmScratchMessage msg) {
                disableClickSwitchPop(false);
                showSwitch();
                mActivity.setResult(HmCommonConfig.ResponseCode.EXIT_CLASS_ROOM);
                mActivity.finish();
            }
        }, (timeout, unit) -> disableClickSwitchPop(false));
    }

    /**
     * 处理并且添加一个弹性的视频控件 处理视频节点(播放视频)
     *
     * @param currentNoteItem 视频的NodeItem
     */
    private void playVideoNode(final LocalLessonConfig.NodeItem currentNoteItem) {
        HmEgretVideoPlayer hmEgretVideoPlayer;
        HmEgretVideoPlayer.EgretVideoPlayer videoPlayer;
        hmEgretVideoPlayer = new HmEgretVideoPlayer();
        videoPlayer = new HmEgretVideoPlayer.EgretVideoPlayer();
        videoPlayer.setOperType(1);
        // The path is the config root, then "/video/", then the node's url. If the root was never
        // set by loadTaskbarSourceData or updateConfigRootAbsDir, Java string concatenation puts
        // "null" at the front.
        videoPlayer.setUrl(mConfigRootAbsDir
                + "/video"
                + "/" + currentNoteItem.getNodeData().getUrl());
        final List<Integer> rect = new ArrayList<>();
        /**
         * 这个动态的视频view偏大 宽度为整个屏幕宽度的1.5分之1 高宽比16:9
         */
        int rectX = ScreenUtils.getScreenWidth() / 20;
        int rectY = ScreenUtils.getScreenHeight() / 8;
        rect.add(rectX);
        rect.add(rectY);
        // If ScreenUtils.getScreenWidth() returns 1920, the width is (int)(1920 / 1.5) = 1280.
        int width = (int) (ScreenUtils.getScreenWidth() / 1.5);
        // Integer division happens before the multiply. For 1280 this gives 1280/16 = 80 and 80*9
        // = 720. A width that is not a multiple of 16 loses the remainder first: 1000/16 = 62,
        // then 62*9 = 558.
        int height = width / 16 * 9;
        rect.add(width);
        rect.add(height);
        videoPlayer.setRect(rect);
        videoPlayer.setFitMode(1);
        videoPlayer.setVideoControl(2);
        videoPlayer.setSeek(0);
        hmEgretVideoPlayer.setData(videoPlayer);
        mActivity.createVideoPopupWindowByMessage(hmEgretVideoPlayer);
    }

    /**
     * 注册一些对某些View的操作 这些方法一般都是在show方法内部调用
     *
     * @param popTaskbarDialog 展示任务条的控制器，这个类对控件进行展示，管理
     */
    private void registerTaskbarDialogListener(final TaskbarPop popTaskbarDialog) {
        /**
         * 点击之后 退出教室
         */
        popTaskbarDialog.getTvTaskbarExitRoom().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                /**
                 * 执行退出 编辑器内部的所有功能 不必让编辑器执行其他扩充的功能 在下课时刻
                 */
                exitClassRoom();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        /**
         * 点击之后 收回
         */
        popTaskbarDialog.getLayoutTaskbarBackIcon().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                /**
                 * 隐藏任务栏区域
                 */
                mActivity.removePopVideoV2();
                hiddenTaskbar();
                showSwitch();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        /**
         * 条目的点击逻辑
         */
        popTaskbarDialog.getTaskBarAdapter().setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, final int position) {
                // The guards run in order and each ends the click: a missing item, the node
                // already playing, a "step" header row, and a position the adapter reports as
                // locked (that one shows a toast).
                final HmTaskbarAdapter adapter = popTaskbarDialog.getTaskBarAdapter();
                final LocalLessonConfig.NodeItem clickNoteItem = adapter.getItem(position);
                if (clickNoteItem == null) {
                    return;
                }
                if (clickNoteItem.getNodeId() == mPlayingNodeItem.getNodeId()) {
                    HmLog.d(TAG, "两次点击的是同一个id，忽略...");
                    return;
                }
                if ("step".equalsIgnoreCase(clickNoteItem.getNodeType())) {
                    HmLog.d(TAG, "点中了小标题，忽略...");
                    return;
                }
                if(adapter.isLockOnView(position)){
                    HmToastUtils.showError("学习要一步步来哟~");
                    return;
                }

                // The node is marked active and the list redrawn before branching, so both the
                // video and non-video paths show the selection.
                clickNoteItem.setActiveState(true);
                adapter.notifyDataSetChanged();
                // A video node plays inside this activity. The dialog stays open and
                // mPlayingNodeItem is not changed, so another video can be picked right away.
                if ("video".equalsIgnoreCase(clickNoteItem.getNodeType())) {
                    /**
                     * 这里只处理自己的播放视频的模块
                     * 而不用给运行编辑器发信息
                     * 因为编辑器不处理 视频类型的逻辑
                     */
                    playVideoNode(clickNoteItem);

                    return;
                } else {
                    /**
                     * 控件全部消失
                     */
                    hiddenTaskbar();
                    // 不是视频模式
                    mPlayingNodeItem = clickNoteItem;
                    // 防止编辑器设置两个个对话框
                    disableClickSwitchPop(true);
                    HmScratchMan.get(mActivity).requestExitScratchWithJsCall(new OnScratchCallBack() {
                        @Override
                        public void onCall(HmScratchMessage msg) {
                            disableClickSwitchPop(false);
                            /**
                             * 在编辑器保存完毕之后 启动加载动画
                             */
                            mActivity.showCloudAni(() -> {
                                HmWebResultData data = new HmWebResultData();
                                data.setPlayNodeItem(clickNoteItem);
                                data.setScratchMessage(msg);
                                Intent intent = HmWebResultDataUtil.inflateJsonIntent(data);
                                mActivity.setResult(HmCommonConfig.ResponseCode.PLAY_SPOT_NODE, intent);
                                mActivity.finish();
                            });
                        }
                    }, (timeout, unit) -> disableClickSwitchPop(false));
                }

            }
        });
    }

    private void sendNoticeEvent(HmTaskbarNotice.Notice notice) {
        // Wraps the notice in an HmTaskbarNotice under protocol 100150 and sends it through the
        // same channel as sendMessageToEgret.
        HmBaseEgretMessage<HmTaskbarNotice.Notice> messageData = new HmTaskbarNotice();
        messageData.setProtocol(100150);
        messageData.setData(notice);
        sendMessageToEgret(messageData);
    }

    public void disableClickSwitchPop(boolean disableClickSwitchPop) {
        // The only reader of this flag is doActionClickSwitch. The exit flows set it before their
        // HmScratchMan request and clear it in the reply or timeout callback.
        isDisableClickSwitchPop = disableClickSwitchPop;
    }

    @Override
    public void dismiss() {
        hiddenTaskbar();
        hiddenSwitch();
    }

    @Override
    public void doActionClickSwitch() {
        // While locked, the click is dropped without changing either view.
        if (isDisableClickSwitchPop) {
            HmLog.e(TAG, "不响应事件，防止编辑器保存弹窗越弹越多，导致整个界面变黑");
            return;
        }
        hiddenSwitch();
        showTaskbar();
        if (popTaskbarDialog.getTaskBarAdapter() == null) {
            HmLog.e(TAG, "适配器为空，无法设置数据");
            return;
        }
        int parentNodeId = mPlayingNodeItem.getParentNodeId();
        int selectPosition = mPlayingNodeItem.getNodeId();
        // Loads the siblings of the playing node, found by its parent ID. This can be null when
        // the parent ID is not a key in the map, and it is passed to updateAllView as is.
        List<LocalLessonConfig.NodeItem> nodeItems = mConfigDataModel.parentIdNodeMap.get(parentNodeId);
        popTaskbarDialog.getTaskBarAdapter().setCurrentNodeItem(mPlayingNodeItem);
        /**
         * 更新任务区域
         */
        popTaskbarDialog.getTaskBarAdapter().updateAllView(nodeItems);
        /**
         * 让任务区域到指定的nodeItem
         */
        popTaskbarDialog.smoothCurrentPosition();
    }

    public View getParentView() {
        // Returns the dialog window's decor view, or null if the dialog was never created or has
        // no window yet.
        if (popTaskbarDialog == null) {
            return null;
        }
        if (popTaskbarDialog.getWindow() == null) {
            return null;
        }
        return popTaskbarDialog.getWindow().getDecorView();
    }

    /**
     * 获得标记的消息指令
     *
     * @return 指令
     */
    @Override
    public HashMap<Integer, String> getTaskbarMessMap() {
        return this.taskbarMessMap;
    }

    @Override
    public void hiddenSwitch() {
        if (switchView != null) {
            // INVISIBLE rather than GONE, so the button keeps its place in the content frame.
            switchView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hiddenTaskbar() {
        if (popTaskbarDialog != null) {
            popTaskbarDialog.dismiss();
        }
    }


    /**
     * 在activity的内容区域右上角添加切换按钮
     *
     * @param activity 全局的Activity
     */
    @Override
    protected void initSwitchPop(final Activity activity) {
        // The switch is added to the activity's content frame with explicit wrap-content params
        // and TOP|RIGHT gravity. It is inflated with a null parent, so only these params apply.
        // showSwitch calls this only while switchView is null.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        switchView = LayoutInflater.from(activity).inflate(R.layout.hm_pop_taskbar_switch, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        contentView.addView(switchView, layoutParams);

        switchView.setOnClickListener(view -> {
            doActionClickSwitch();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    protected void initTaskbarPop(final Activity activity) {
        popTaskbarDialog = TaskbarPop.with(activity, R.layout.hm_taskbar_container)
                .setOnDismissListener(dialogInterface -> {
                    if (mActivity.isPopVideoDemoV2Show()) {

                    } else {
                        showSwitch();
                        dialogInterface.dismiss();
                    }
                })
                .setLifeObserver(taskbarPop -> {
                    registerTaskbarDialogListener(taskbarPop);
                })
                .create();
    }

    @Override
    public boolean isShowing() {
        // Returns false until both views exist. After that, the task bar counts as showing if
        // either the dialog is open or the switch is visible.
        if (popTaskbarDialog == null || switchView == null) {
            return false;
        }
        return popTaskbarDialog.isShowing() || switchView.getVisibility() == View.VISIBLE;
    }

    public void loadTaskbarSourceData(HmTaskbarConfigMess mess) {
        /**
         * 传入了一个初始化的模块路径
         */
        HmTaskbarConfigMess.DataEntity data = mess.getData();
        if (data == null) {
            HmLog.e(TAG, "数据都没有");
            return;
        }
        String type = HmCourseDownloadTask.mapFileTypeToName(data.getType());
        /**
         * 获得基础路径
         */
        mConfigRootAbsDir = HmCourseDownloadTask.getFullTargetDir(type, data.getConfigRoot());

        /**
         * 拼成 index路径，所有的东西全靠这个模块运行完毕获得
         */
        String index = mConfigRootAbsDir + "/config/index.json";
        if (StringUtils.isSpace(mConfigRootAbsDir)) {
            HmLog.e(TAG, "这课件，目录都没有");
            return;
        }
        mStore.loadConfigAndMarkActiveState(index, data.getLearnerSectionId())
                .subscribe(new Observer<ConfigDataModel>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Load errors are only logged. The previous model stays in use.
                        HmLog.e(TAG, e);
                    }

                    @Override
                    public void onNext(@NonNull ConfigDataModel model) {
                        // Each model emitted replaces the current one. The adapter is refreshed
                        // only if the dialog already exists; otherwise the new model is used at
                        // the next doActionClickSwitch.
                        mConfigDataModel = model;
                        int parentNodeId = mPlayingNodeItem.getParentNodeId();
                        int selectPosition = mPlayingNodeItem.getNodeId();
                        List<LocalLessonConfig.NodeItem> nodeItems = mConfigDataModel.parentIdNodeMap.get(parentNodeId);
                        HmTaskbarAdapter adapter = popTaskbarDialog == null ? null : popTaskbarDialog.getTaskBarAdapter();
                        if (adapter != null) {
                            adapter.setCurrentNodeItem(mPlayingNodeItem);
                            adapter.updateAllView(nodeItems);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }
                });
        // Called right after subscribing, with the same data entity.
        mStore.updateSectionLocation(data);
    }

    @Override
    public void receiveEgretMessage(String resultJson) {
        // The JSON is parsed once as a base message to read the protocol, then parsed again into
        // the specific message type for that protocol.
        HmBaseEgretMessage baseEgretMessage = HmGsonUtils.jsonToBean(resultJson, HmBaseEgretMessage.class);
        if (baseEgretMessage.getProtocol() == 100149) {
            // 更新数据模型
            taskbarMessMap.put(100149, resultJson);
            HmTaskbarConfigMess egretMessage = HmGsonUtils.jsonToBean(resultJson, HmTaskbarConfigMess.class);
            /**
             * 读取index.json 更新View
             */
            loadTaskbarSourceData(egretMessage);

        } else if (baseEgretMessage.getProtocol() == 100151) {
            taskbarMessMap.put(100151, resultJson);
            HmOpenNodeMessage hmOpenNodeMessage = HmGsonUtils.jsonToBean(resultJson, HmOpenNodeMessage.class);
            HmOpenNodeMessage.DataEntity data = hmOpenNodeMessage.getData();
            // The node ID in the message becomes the playing node through setupCurrentNodeItem,
            // which ignores unknown IDs.
            setupCurrentNodeItem(data.getNodeId());
        } else if (baseEgretMessage.getProtocol() == 100152) {
            HmTaskbarStateMess hmTaskbarStateMess = HmGsonUtils.jsonToBean(resultJson, HmTaskbarStateMess.class);
            HmTaskbarStateMess.State data = hmTaskbarStateMess.getData();
            // Only operType 1 is handled. Both views are hidden, the same state message is sent
            // back, and then exitClassRoom runs, which finishes the activity when its reply
            // arrives.
            if (data.getOperType() == 1) {
                HmLog.e(TAG, "白鹭通知app操作任务栏，1.退出上课，关闭导航栏");
                dismiss();
                sendMessageToEgret(hmTaskbarStateMess);// 将收到的状态消息回传给白鹭
                /**
                 * 退出上课
                 */
                exitClassRoom();
            }
        }
    }

    @Override
    public void sendMessageToEgret(HmBaseEgretMessage message) {
        // Every outgoing message goes through the HmScratchMan obtained for this activity.
        HmScratchMan.get(mActivity).sendMessToEgret(message);
    }

    @Override
    public void setupCurrentNodeItem(int nodeId) {
        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(nodeId);
        // An unknown ID is logged and changes nothing. A known ID becomes the playing node, and
        // the view swaps from the dialog back to the switch.
        if (nodeItem != null) {
            mPlayingNodeItem = mConfigDataModel.nodeIdMap.get(nodeId);
            showSwitch();
            hiddenTaskbar();
        } else {
            HmLog.e(TAG, "传入了一个不存在的nodeId");
        }
    }

    @Override
    public void showSwitch() {
        /**
         * 切换按钮还没有创建时 先初始化
         */
        if (switchView == null) {
            // Lazy creation, so the first showSwitch also adds the button to the layout.
            initSwitchPop(mActivity);
        }
        switchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTaskbar() {
        if (popTaskbarDialog == null) {
            // The dialog is built on first use, which also registers its click listeners through
            // the life observer.
            initTaskbarPop(mActivity);
        }
        popTaskbarDialog.show();
        int parentNodeId = mPlayingNodeItem.getParentNodeId();
        // The title is the name of the playing node's parent. It is left unchanged when that
        // parent ID has no entry in nodeIdMap.
        LocalLessonConfig.NodeItem nodeItem = mConfigDataModel.nodeIdMap.get(parentNodeId);
        if (nodeItem != null) {
            popTaskbarDialog.updateTitle(nodeItem.getNodeName());
        }
    }


    /**
     * 传入初始化类型 更新mConfigDataModel
     *
     * @param resultJson 传入的json
     */
    public void updateBaseConfigData(String resultJson) {
        // Replaces the model directly from the given JSON, without mStore. A parse result of null
        // is logged and the current model is kept.
        LocalLessonConfig localLessonConfig = HmGsonUtils.jsonToBean(resultJson, LocalLessonConfig.class);
        if (localLessonConfig == null) {
            HmLog.e(TAG, "传入的配置为空，没法更新数据model");
            return;
        }
        mConfigDataModel = new ConfigDataModel(localLessonConfig);
    }

    /**
     * 根据传入的egret消息 更新课件配置的根路径
     *
     * @param resultJson 传入的json
     */
    public void updateConfigRootAbsDir(String resultJson) {
        // Parsed as HmTaskbarConfigMess and then cast back to that type. It resolves the root
        // directory the same way loadTaskbarSourceData does, but does not load index.json.
        HmBaseEgretMessage messageObject = HmGsonUtils.jsonToBean(resultJson, HmTaskbarConfigMess.class);
        if (messageObject == null) {
            HmLog.e(TAG, "传入的egret mess为null，没法更新根路径");
            return;
        }
        HmTaskbarConfigMess messageConfigObject = (HmTaskbarConfigMess) messageObject;
        HmTaskbarConfigMess.DataEntity data = messageConfigObject.getData();
        String type = HmCourseDownloadTask.mapFileTypeToName(data.getType());
        mConfigRootAbsDir = HmCourseDownloadTask.getFullTargetDir(type, data.getConfigRoot());
    }

}
