package com.fendadex.obberen.pad.analytics.event;

/**
 * Timing of a tracked video (watch time of a concept video, eye exercise ...): open begins and
 * close ends the ConceptEvent of the video's MTA key.
 */
public class VideoMtaReporter {

    public static void onVideoOpen(int mtaKey) {
        ConceptEvent.trackBegin(mtaKey);
    }

    public static void onVideoClose(int mtaKey) {
        ConceptEvent.trackEnd(mtaKey);
    }
}
