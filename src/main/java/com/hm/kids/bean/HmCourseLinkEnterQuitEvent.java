/*
 * Records a learner entering and leaving one course link (lesson node) and reports each as an
 * analytics event. enterLink calls initData, which starts the timer, copies course fields from
 * HmEgretPreviewLoadEvent's PreviewLoadEntity and node and parent-node fields from the config, and
 * resets the skip and pass flags. It then sends "programming_app_enter_link". Between entry and
 * exit, courseSkip can mark the link as skipped. A quitLink variant then sends
 * "programming_app_quit_link" with the time spent, and clears startTime. All fields are static, so
 * one link is tracked at a time, and getCourseLinkBean copies the current values into an
 * HmScratchLinkBean.
 */
package com.hm.kids.bean;

import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.taskbar.ConfigDataModel;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.utils.NumberUtil;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * 进入、退出关卡事件
 */
public class HmCourseLinkEnterQuitEvent {

    private static long startTime;
    private static boolean mIsSkip; // 是否跳过
    /**
     * initData sets this to 2 on each entry. It is only reported for nodes whose type is not
     * video.
     */
    private static int mInteraction_passOrNot; // 是否通过
    private static String courseCategory,//课程大类别
            courseID,//课程ID
            courseName,//课程名称
            coursewareID,//课件ID
            coursewareName,//课件名称
            sortId,//关卡编号(字符串类型)
            nodeName,//关卡名称
            nodeType,
            nodeTypeName, // 关卡类型名称
            mLinkName, //父关卡名字
            mChapterId;//关卡ID
    private static int mLinkSort;//父关卡编号

    private static boolean isActiveState;   //是否是激活状态 激活状态（1是未激活 2是已激活）

    /**
     * 进入关卡
     */
    public static void enterLink(LocalLessonConfig.NodeItem nodeItem, ConfigDataModel configDataModel) {
        initData(nodeItem, configDataModel);
        // 发送进入关卡的数据
        sensorsToEnterEvent();
    }

    /**
     * 退出关卡
     */
    public static void quitLink(int isSkip, int interaction_passOrNot) {
        // Only the value 1 sets the flag; any other value leaves it as it was, so a skip already
        // recorded by courseSkip is kept.
        if (isSkip == 1) {
            mIsSkip = true;
        }
        mInteraction_passOrNot = interaction_passOrNot;
        sensorsToQuitEvent();
    }

    /**
     * 退出关卡
     */
    public static void quitLink() {
        // Reports the skip and pass values that are already stored: the defaults from initData
        // unless courseSkip or an earlier quitLink changed them.
        sensorsToQuitEvent();
    }

    public static void courseSkip() {
        mIsSkip = true;
    }

    /**
     * Takes a snapshot of the current static fields; called before any enterLink it yields nulls,
     * 0 and false. nodeType, the skip flag and the pass flag are not copied.
     */
    public static HmScratchLinkBean getCourseLinkBean() {
        HmScratchLinkBean bean = new HmScratchLinkBean();
        bean.setCourseCategory(courseCategory);
        bean.setCourseID(courseID);
        bean.setCourseName(courseName);
        bean.setCoursewareID(coursewareID);
        bean.setCoursewareName(coursewareName);
        bean.setSortId(sortId);
        bean.setNodeName(nodeName);
        bean.setLinkSort(mLinkSort);
        bean.setLinkName(mLinkName);
        bean.setChapterId(mChapterId);
        bean.setActiveState(isActiveState);
        return bean;
    }


    private static void initData(LocalLessonConfig.NodeItem nodeItem, ConfigDataModel configDataModel) {
        // 进入关卡开始计时
        startTime = System.currentTimeMillis();
        HmEgretPreviewLoadEvent.PreviewLoadEntity bean = HmEgretPreviewLoadEvent.PreviewLoadEntity.getBean();
        courseCategory = bean.getEventCourseCategory();
        courseID = bean.getCourseID();
        courseName = bean.getCourseName();
        coursewareID = bean.getCoursewareID();
        coursewareName = bean.getCoursewareName();
        // Reset on every entry so that a skip or pass result from the previous link is not
        // reported for this one.
        mIsSkip = false;
        mInteraction_passOrNot = 2;
        isActiveState = nodeItem.isActiveState();
        int parentNodeId = nodeItem.getParentNodeId();
        LocalLessonConfig.NodeItem parentNodeItem = configDataModel.nodeIdMap.get(parentNodeId);
        // The sort id is stored as a string, for example 3 becomes "3", because the events send it
        // as text.
        sortId = nodeItem.getSortId() + "";
        nodeName = nodeItem.getNodeName();
        nodeType = nodeItem.getNodeType();
        nodeTypeName = getNodeTypeName(nodeItem.getNodeType());
        // The parent node from nodeIdMap supplies the link sort id and name, so it is expected to
        // be present for every entered node.
        mLinkSort = parentNodeItem.getSortId();
        mLinkName = parentNodeItem.getNodeName();
        mChapterId = configDataModel.localLessonConfig.getId();
    }

    /**
     * Matches without regard to case, so "VIDEO" and "video" both give the video label. Any other
     * type, or null, gives an empty string.
     */
    private static String getNodeTypeName(String nodeType) {
        String nodeTypeName = "";
        if ("video".equalsIgnoreCase(nodeType)) {
            nodeTypeName = "视频";
        } else if ("interaction".equalsIgnoreCase(nodeType)) {
            nodeTypeName = "交互";
        } else if ("scratch".equalsIgnoreCase(nodeType)) {
            nodeTypeName = "下发";
        }
        return nodeTypeName;
    }


    public static double getTimeLong() {
        return NumberUtil.formatEventTime(System.currentTimeMillis() - startTime);
    }

    /**
     * Does not clear startTime, so the quit event's timelong covers the whole stay from enterLink
     * onward.
     */
    public static void sensorsToEnterEvent() {
        // 如果startTime为0说明在开始统计时存在问题
        if (startTime == 0) {
            LogUtil.logNativeInfo("发送埋点数据失败，原因：没有设置初始时间 programming_app_enter_link");
            return;
        }
        HmSensorsEventSender.with("programming_app_enter_link")
                .putContent("courseCategory", courseCategory)//课程大类别
                .putContent("courseID", courseID)//课程ID
                .putContent("courseName", courseName)//课程名称
                .putContent("coursewareID", coursewareID)//课件ID
                .putContent("coursewareName", coursewareName)//课件名称

                .putContent("chapterId", mChapterId)//关卡ID

                .putContent("link_sort", mLinkSort + "")//父关卡编号
                .putContent("link_name", mLinkName)//父关卡名字

                .putContent("sort", sortId)//子关卡编号
                .putContent("sub_link_name", nodeName)//关卡名字
                .putContent("sub_link_type", nodeTypeName)//关卡类型

                .putContent("is_first_time_study", isActiveState ? "2" : "1" + "")//是否是激活
                .send();
    }

    /**
     * Both quit variants end up here; without a preceding enterLink, startTime is zero and nothing
     * is sent.
     */
    public static void sensorsToQuitEvent() {
        // 如果startTime为0说明在开始统计时存在问题
        if (startTime == 0) {
            LogUtil.logNativeInfo("发送埋点数据失败，原因：没有设置初始时间 programming_app_quit_link");
            return;
        }

        HmSensorsEventSender.Builder with = HmSensorsEventSender.with("programming_app_quit_link")
                .putContent("courseCategory", courseCategory)//课程大类别
                .putContent("courseID", courseID)//课程ID
                .putContent("courseName", courseName)//课程名称
                .putContent("coursewareID", coursewareID)//课件ID
                .putContent("coursewareName", coursewareName)//课件名称

                .putContent("chapterId", mChapterId)//关卡ID

                .putContent("link_sort", mLinkSort + "")//父关卡编号
                .putContent("link_name", mLinkName)//父关卡名字

                .putContent("sort", sortId)//子关卡编号
                .putContent("sub_link_name", nodeName)//关卡名字
                .putContent("sub_link_type", nodeTypeName)//关卡类型

                .putContent("is_first_time_study", isActiveState ? "2" : "1" + "")//是否是激活

                .putContent("is_skip", mIsSkip ? "1" : "2")//是否跳过
                .putContent("timelong", getTimeLong() + "");// 耗时


        // Video links have no pass or fail result, so their quit event leaves out
        // interaction_passOrNot.
        if (!"video".equalsIgnoreCase(nodeType)) {
            with.putContent("interaction_passOrNot", mInteraction_passOrNot + "");//通过标记
        }
        with.send();
        // Clearing the timer stops a second quit for the same entry from sending a duplicate
        // event.
        startTime = 0;
    }
}
