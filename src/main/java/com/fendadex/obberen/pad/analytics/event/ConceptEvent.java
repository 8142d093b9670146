/*
 * Maps four concept ids (23, 32, 128 and 126) to plain TrackEvent instances and begins or ends
 * them with the caller's params. Each call builds a new TrackEvent, so a begin and its end share
 * no instance here.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class ConceptEvent extends TrackEvent {

    protected ConceptEvent() {
        super(0, null, null);
    }

    public static void trackBegin(int eventId, Object... params) {
        eventOf(eventId).beginEvent(params);
    }

    public static void trackEnd(int eventId, Object... params) {
        eventOf(eventId).endEvent(params);
    }

    private static TrackEvent eventOf(int eventId) {
        //观看视频
        if (eventId == 23) {
            // The third argument is the key with a time_ prefix, unlike the other event classes
            // here, which pass the same string twice.
            return new TrackEvent(23, "inConceptVideo", "time_inConceptVideo");
        }//知识点详情正文
        else if (eventId == 32) {
            return new TrackEvent(32, "inConceptView", "time_inConceptView");
        }//做习题
        else if (eventId == 128) {
            return new TrackEvent(128, "ExerciseTime", "time_exerciseTime");
        }//眼操统计
        else if (eventId == 126) {
            return new TrackEvent(126, "EyeHealthExerciseTime", "time_EyeHealthExerciseTime");
        } else {
            // An unknown id logs a native warning and yields id -1 with empty strings.
            LogUtil.logNativeWarn("传入了错误的MTAVideoEventId! " + eventId);
            return new TrackEvent(-1, "", "");
        }
    }
}
