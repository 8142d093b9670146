/*
 * Records review and courseware events by id through TrackEvent.recordEvent. eventOf maps ids 2 to
 * 9 to fixed keys in a switch and passes the key as both key and value, building a new instance on
 * each call.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class EventTracker2 extends TrackEvent {

    public EventTracker2(int id, String key, String value) {
        super(id, key, value);
    }

    public static void track(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    private static EventTracker2 eventOf(int id) {
        String key = "";
        switch (id) {
            case EventId.REVIEW_NEXTLEVEL_REMINDREVIEWLESSONS_ID:
                key = "NextLevel_RemindReviewLessons";
                break;
            case EventId.REVIEW_LASTLEVEL_REMINDREVIEWLESSONS_ID:
                key = "LastLevel_RemindReviewLessons";
                break;
            case EventId.REVIEW_STAY_REMINDREVIEWLESSONS_ID:
                key = "Stay_RemindReviewLess";
                break;
            case EventId.REVIEW_LEAVESTAY_REMINDREVIEWLESSONS_ID:
                key = "Leave_Stay_RemindReviewLess";
                break;
            case EventId.REVIEW_STAYSTAY_REMINDREVIEWLESSONS_ID:
                key = "Stay_Stay_RemindReviewLess";
                break;
            case EventId.REVIEW_REDOTHETOPIC_REMINDREVIEWLESSONS_ID:
                key = "RedoTheTopic_RemindReviewLess";
                break;
            // Id 8 is named REDOSKIPTOPIC and sends SkipTheTopic_RemindReviewLess.
            case EventId.REVIEW_REDOSKIPTOPIC_REMINDREVIEWLESSONS_ID:
                key = "SkipTheTopic_RemindReviewLess";
                break;
            case EventId.CLICK_COURSEWARE_EVENT_ID:
                key = "Click_courseware";
                break;
            // Any other id, including 1, which has no constant, keeps its number and gets an empty
            // key; unlike in EventTracker, it is not rewritten to -1.
            default:
                key = "";
        }
        return new EventTracker2(id, key, key);
    }

    /**
     * Ids start at 2; ids 4 to 8 send keys ending in RemindReviewLess, while 2 and 3 end in
     * RemindReviewLessons.
     */
    public interface EventId {
        //习题复盘下一级别预览未完成追踪
        int REVIEW_NEXTLEVEL_REMINDREVIEWLESSONS_ID = 2;
        //习题复盘上一级别预览未完成追踪
        int REVIEW_LASTLEVEL_REMINDREVIEWLESSONS_ID = 3;
        int REVIEW_STAY_REMINDREVIEWLESSONS_ID = 4;
        int REVIEW_LEAVESTAY_REMINDREVIEWLESSONS_ID = 5;
        int REVIEW_STAYSTAY_REMINDREVIEWLESSONS_ID = 6;
        //习题复盘作答失败重做某题追踪
        int REVIEW_REDOTHETOPIC_REMINDREVIEWLESSONS_ID = 7;
        //习题复盘作答失败跳过某题追踪
        int REVIEW_REDOSKIPTOPIC_REMINDREVIEWLESSONS_ID = 8;
        //进入课程课件节点
        int CLICK_COURSEWARE_EVENT_ID = 9;

    }
}
