/*
 * Times entry into the IDE for one lesson node and reports it as a "programming_app_enter_ide"
 * analytics event. start() records the time and available memory, keeps the node, works out its
 * mode and active state, and looks up the parent node in configDataModel.nodeIdMap to get the link
 * sort id and name. sensorsToEvent adds course fields from
 * HmEgretPreviewLoadEvent.PreviewLoadEntity.getBean() and sends the event. It then clears
 * startTime, so start() must run again before the next report.
 */
package com.hm.kids.bean;

import com.blankj.utilcode.util.Utils;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.taskbar.ConfigDataModel;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.utils.HmMemoryUtil;
import com.hm.kids.utils.NumberUtil;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * 进入IDE事件
 */
public class HmAppEnterIdeEvent {
    private static long startTime;
    private static String mLinkName;
    private static int mLinkSort;
    private static double enterCurrentRouteMemory;
    private static String mChapterId;
    private static LocalLessonConfig.NodeItem mPlayNodeItem;
    private static boolean isActiveState;
    /**
     * Text form of the node's scratch mode, produced by getMode in start().
     */
    private static String mode;

    public static void start(LocalLessonConfig.NodeItem nodeItem, ConfigDataModel configDataModel) {
        // 进入IDE开始计时
        startTime = System.currentTimeMillis();
        // 获取当前系统可用内存
        enterCurrentRouteMemory = HmMemoryUtil.getAvailMem(Utils.getApp(), 1073741824, 2);
        mPlayNodeItem = nodeItem;
        mode = getMode(nodeItem.getScratchMode());
        isActiveState = nodeItem.isActiveState();
        int parentNodeId = nodeItem.getParentNodeId();
        // The parent node is expected to be in nodeIdMap; its sort id and name become link_sort
        // and link_name.
        LocalLessonConfig.NodeItem parentNodeItem = configDataModel.nodeIdMap.get(parentNodeId);
        mLinkSort = parentNodeItem.getSortId();
        mLinkName = parentNodeItem.getNodeName();
        mChapterId = configDataModel.localLessonConfig.getId();
    }

    /**
     * Turns the numeric scratch mode into a label: 0 gives "course", 1 gives "courseplayer", and
     * any other value, for example 2 or -1, gives "normal".
     */
    private static String getMode(int nodeItem) {
        switch (nodeItem) {
            case 0:
                return "course";
            case 1:
                return "courseplayer";
            default:
                return "normal";
        }
    }


    public static double getTimeLong() {
        return NumberUtil.formatEventTime(System.currentTimeMillis() - startTime);
    }


    /**
     * Reads mPlayNodeItem and the link fields that start() stored, so it depends on start() having
     * run for the current node.
     */
    public static void sensorsToEvent(boolean isSuccess, String errorMessage) {
        // 如果startTime为0说明在开始统计时存在问题
        if (startTime == 0) {
            LogUtil.logNativeInfo("发送埋点数据失败，原因：没有设置初始时间 programming_app_enter_ide");
            return;
        }

        HmEgretPreviewLoadEvent.PreviewLoadEntity bean = HmEgretPreviewLoadEvent.PreviewLoadEntity.getBean();
        // is_first_time_study is "2" for an active node and "1" for an inactive one; the trailing
        // + "" attaches only to "1" and does not change the value.
        HmSensorsEventSender
                .with("programming_app_enter_ide")
                .putContent("courseCategory", bean.getEventCourseCategory())
                .putContent("courseID", bean.getCourseID())//课程ID
                .putContent("courseName", bean.getCourseName())//课程名称
                .putContent("coursewareID", bean.getCoursewareID())//课件ID
                .putContent("coursewareName", bean.getCoursewareName())//课件名称

                .putContent("chapterId", mChapterId)//关卡ID

                .putContent("link_sort", mLinkSort + "")//关卡编号
                .putContent("link_name", mLinkName)// 关卡名称

                .putContent("sort", mPlayNodeItem.getSortId() + "")//子关卡编号
                .putContent("sub_link_name", mPlayNodeItem.getNodeName())// 子关卡名称

                .putContent("is_first_time_study", isActiveState ? "2" : "1" + "")//是否是激活状态：1是未激活,2是已激活

                .putContent("enter_timelong", getTimeLong() + "")//耗时
                .putContent("is_enter_success", isSuccess ? "1" : "2")//是否成功
                .putContent("enter_fail_reason", errorMessage)//失败原因
                .putContent("allMemory", HmMemoryUtil.getTotalMem(Utils.getApp(), 1073741824, 2) + "")//总内存
                .putContent("enterCurrentRouteMemory", enterCurrentRouteMemory + "")//当前内存
                .send();
        // Cleared on success and on failure alike, so a second call without a new start() only
        // logs and returns.
        startTime = 0;
    }
}
