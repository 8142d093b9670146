/*
 * Records one courseware preload for analytics and sends it as an event. A PreviewLoadEntity holds
 * the course identity, timing, download size and progress, and writes itself as JSON to AppPrefs
 * each time the download size or progress changes. The static finish method reads that stored JSON
 * back through getBean, sets the end time, status and fail reason, and passes the result to
 * sensorsToEvent, which sends one "programming_app_popup" event. Start time and progress must
 * reach the stored copy before finish is called, and finish does not save its result back.
 */
package com.hm.kids.bean;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.utils.HmMemoryUtil;
import com.hm.kids.utils.NumberUtil;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;

/**
 *  异格预加载bridge信息
 */
public class HmEgretPreviewLoadEvent extends HmBaseEgretMessage<HmEgretPreviewLoadEvent.PreviewLoadEntity> {


    /**
     * Fields start as empty strings and zeros; sensorsToEvent reads a startTime of 0 as "never
     * started".
     */
    public static class PreviewLoadEntity {
        private String courseID = "";
        private String courseName= "";
        private String coursewareID= "";
        private String coursewareName= "";
        private String courseCategory= "";

        /**
         * Adds one to the category when it parses as an integer, so "2" becomes "3". A non-numeric
         * value such as "abc" comes back unchanged after its stack trace is printed. A null
         * category also comes back as null, because parseInt throws NumberFormatException for
         * null.
         */
        public String getEventCourseCategory() {
            String cate = courseCategory;
            try {
                cate = Integer.parseInt(courseCategory) + 1 + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return cate;
        }

        public void setCourseCategory(String courseCategory) {
            this.courseCategory = courseCategory;
        }

        /**
         * finish fills endTime from System.currentTimeMillis(), so the caller must set startTime
         * on the same millisecond clock for the durations below to hold.
         */
        private String courseStep= "";
        private long  startTime = 0;
        private long endTime= 0;
        private String status = "";
        private String failReason= "";

        /**
         * cloudDownloadSize stores the setter's argument divided by 1024. getSpeed treats the two
         * progress values as percentages by dividing their difference by 100.
         */
        private double cloudDownloadSize = 0;
        private double cloudDownloadProgressStart = 0;
        private double cloudDownloadProgressEnd = 0;
        //进入当前课件的路由时内存大小
        private double enterCurrentRouteMemory=0;

        public void setCourseID(String courseID) {
            this.courseID = courseID;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCoursewareID(String coursewareID) {
            this.coursewareID = coursewareID;
        }

        public void setCoursewareName(String coursewareName) {
            this.coursewareName = coursewareName;
        }

        public void setCourseStep(String courseStep) {
            this.courseStep = courseStep;
        }

        public String getCourseID() {
            return courseID;
        }

        public String getCoursewareID() {
            return coursewareID;
        }


        public String getCourseCategory() {
            return courseCategory;
        }

        public String getCourseStep() {
            return courseStep;
        }

        public long getStartTime() {
            return startTime;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCoursewareName() {
            return coursewareName;
        }

        /**
         * setStartTime does not write to AppPrefs. The start time reaches the stored copy only on
         * the next setCloudDownloadSize or setProgress call, and finish reads only that stored
         * copy.
         */
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setFailReason(String failReason) {
            this.failReason = failReason;
        }

        public String getFailReason() {
            return failReason;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public double getCloudDownloadProgressEnd() {
            return cloudDownloadProgressEnd;
        }

        public double getCloudDownloadProgressStart() {
            return cloudDownloadProgressStart;
        }

        public double getCloudDownloadSize() {
            return cloudDownloadSize;
        }

        public void setCloudDownloadProgressEnd(double cloudDownloadProgressEnd) {
            this.cloudDownloadProgressEnd = cloudDownloadProgressEnd;
        }

        public void setCloudDownloadProgressStart(double cloudDownloadProgressStart) {
            this.cloudDownloadProgressStart = cloudDownloadProgressStart;
        }

        public void setCloudDownloadSize(double cloudDownloadSize) {
            // Stores the size divided by 1024, so 5120 becomes 5.0. It then saves the whole entity
            // as JSON so that finish can recover it.
            this.cloudDownloadSize = cloudDownloadSize / 1024;
            AppPrefs.setHmCourseInfo(this.toString());
        }

        public double getEnterCurrentRouteMemory() {
            return enterCurrentRouteMemory;
        }

        public void setEnterCurrentRouteMemory(double enterCurrentRouteMemory) {
            this.enterCurrentRouteMemory = enterCurrentRouteMemory;
        }

        /**
         * A parse exception is swallowed and a null result is replaced by a new default entity, so
         * this never returns null. A fresh entity has startTime 0, so it will not be sent.
         */
        public static PreviewLoadEntity getBean() {
            PreviewLoadEntity entity = null;
            try {
                entity = GsonUtils.fromJson(AppPrefs.getHmCourseInfo(), PreviewLoadEntity.class);
            } catch (Exception e) {

            }
            if (entity == null) {entity = new PreviewLoadEntity();}
            return entity;
        }

        /**
         *
         * @param state 状态
         * @param failReason 失败原因
         */
        public static void finish(String state, String failReason) {
            // Works on the stored copy, so values set on an in-memory entity after its last save
            // are not seen here.
            PreviewLoadEntity entity = PreviewLoadEntity.getBean();
            entity.setEndTime(System.currentTimeMillis());
            entity.setStatus(state);
            entity.setFailReason(failReason);
            sensorsToEvent(entity);
        }

        @Override
        public String toString() {
            // This Gson form is both what is saved in AppPrefs and what is logged when a send is
            // skipped.
            return GsonUtils.toJson(this);
        }

        /**
         * 耗时（秒）
         */
        public long getTimeLong() {
            // Integer division drops the remainder: 2500 ms gives 2, and anything under 1000 ms
            // gives 0.
            return (endTime - startTime) / 1000;
        }


        /**
         * 下载速度
         */
        public double getSpeed() {
            // Example: size 10.0 and progress from 20 to 70 (0.5) over 5 seconds gives 10.0 * 0.5
            // / 5 = 1.0. With time 0 the double division gives Infinity, or NaN when the numerator
            // is 0.
            long time = getTimeLong();
            double progress = this.cloudDownloadProgressEnd - this.cloudDownloadProgressStart;
            progress /= 100;
            return this.cloudDownloadSize * progress / time;
        }

         private static void sensorsToEvent(PreviewLoadEntity entity) {
             // With no start time recorded, the event is logged and dropped.
             if (entity.startTime == 0 ) {
                 LogUtil.logNativeInfo("发送埋点数据失败，原因：没有100161回调设置初始时间 " + entity.toString());
                 return;
             }
             // timelong is formatted from the raw millisecond difference, while speed uses the
             // whole-second time from getTimeLong. allMemory is queried at send time.
             HmSensorsEventSender.with("programming_app_popup")
                     .putContent("pageProperties", "课件预加载")
                     .putContent("courseID", entity.courseID)
                     .putContent("courseName", entity.courseName)
                     .putContent("coursewareID", entity.coursewareID)
                     .putContent("coursewareName", entity.coursewareName)
                     .putContent("timelong", "" + NumberUtil.formatEventTime(entity.endTime - entity.startTime))
                     .putContent("status", entity.status)
                     .putContent("fail_reason", entity.failReason)
                     .putContent("cloud_download_size", "" + entity.cloudDownloadSize)
                     .putContent("speed", "" + entity.getSpeed())
                     .putContent("allMemory", "" + HmMemoryUtil.getTotalMem(Utils.getApp(), 1024 * 1024 *1024,2))
                     .putContent("enterCurrentRouteMemory", "" + entity.enterCurrentRouteMemory)
                     .send();
        }

        public void setProgress(int progress) {
            // The first progress value also becomes the start, because the end is still 0; later
            // calls move only the end. For example, 30 then 80 gives start 30 and end 80. A first
            // value of 0 leaves the end at 0, so the next call sets the start again.
            if (getCloudDownloadProgressEnd() == 0) {
                setCloudDownloadProgressStart(progress);
            }
            setCloudDownloadProgressEnd(progress);
            // Saving after every update keeps the copy that finish reads up to date.
            AppPrefs.setHmCourseInfo(this.toString());
        }
    }
}
