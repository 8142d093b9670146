/*
 * Feeds courseware notices to GoOverCommunicationParser and checks, by the order of lines its
 * callback records, which callback each message reaches. Each notice is wrapped as a noticeNative
 * command and run through Laya2NativeCommunication.parseData, so the parser gets the same Args the
 * bridge would build. The callback turns every call into one text line in heard, and each test
 * compares the comma-joined list against one expected string. JUnit makes a new instance per test,
 * so each test starts with an empty list.
 */
package com.fendadex.think.airecord;

import static org.junit.Assert.assertEquals;

import com.fendadex.obberen.pad.utils.command.receive.communication.Laya2NativeCommunication;
import com.fendadex.obberen.pad.utils.command.receive.communication.goover.GoOverCommunicationParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The review's stage 2 reads the courseware's answers: what counts as right, which page it is, the mode switches. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAnswerRulesTest {
    /**
     * One line per callback, in call order; joined with commas it gives the whole sequence the
     * assertions compare.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each line keeps only what the tests check: onAnswer records page/item, right or wrong and
     * the time, and onComplete only totalTime, so isClear, wrongTime and clearPercent never reach
     * an assertion.
     */
    private final GoOverCommunicationParser parser = new GoOverCommunicationParser(new GoOverCommunicationParser.ReviewCallback() {
        @Override public void onAnswer(int pageIndex, int itemIndex, int time, boolean isClear, boolean right, int wrongTime) {
            heard.add("answer " + pageIndex + "/" + itemIndex + " " + (right ? "right" : "wrong") + " " + time + "s");
        }
        @Override public void onModeChanged(boolean normal) { heard.add(normal ? "answering" : "video"); }
        @Override public void onGameFinish() { heard.add("finish"); }
        @Override public void onComplete(int totalTime, float clearPercent) { heard.add("complete " + totalTime); }
        @Override public void onOutTiming() { heard.add("timeout"); }
        @Override public void onProgress(int totalLevel, int currLevel) { heard.add("level " + currLevel + "/" + totalLevel); }
    });

    /**
     * The data text is pasted into the JSON unquoted, so it must itself be valid JSON such as an
     * object.
     */
    private void notice(String type, String act, String data) {
        Laya2NativeCommunication.Args args = Laya2NativeCommunication.parseData(
                "{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"" + type + "\",\"act\":\"" + act + "\",\"data\":" + data + "}}").getArgs();
        parser.handle(args.getType(), args.getAct(), args);
    }

    @Test
    public void onlyOneOrTrueCountsAsARightAnswer() {
        // Ten answers on the same page 3/1 with time 7: the expected list reads the first four
        // ("1", "1.0", "true", "TRUE") as right and the other six, "2", "-1" and the empty string
        // among them, as wrong.
        for (String answer : new String[]{"1", "1.0", "true", "TRUE", "0", "2", "-1", "false", "yes", ""}) {
            notice("JLReview", "done", "{\"answer\":\"" + answer + "\",\"pageIdx\":[3,1],\"time\":7}");
        }
        assertEquals("answer 3/1 right 7s,answer 3/1 right 7s,answer 3/1 right 7s,answer 3/1 right 7s,"
                + "answer 3/1 wrong 7s,answer 3/1 wrong 7s,answer 3/1 wrong 7s,answer 3/1 wrong 7s,answer 3/1 wrong 7s,answer 3/1 wrong 7s",
                String.join(",", heard));
    }

    @Test
    public void secondStageMessagesAndModeSwitchesReachTheirSteps() {
        // The expected string lists the events in the order sent: level 2/4 comes from currLevel 2
        // of totalLevel 4, "nomal" reaches onModeChanged(true) and "video" onModeChanged(false).
        // The "other" notice reaches no callback, which is why seven notices give six lines.
        notice("JLReviewSecond", "JLReviewSecondInfo", "{\"totalLevel\":4,\"currLevel\":2}");
        notice("JLReviewSecond", "JLReviewOutTiming", "{}");
        notice("JLReviewSecond", "gameFinish", "{}");
        notice("JLReview", "complete", "{\"totalTime\":95,\"clearPercent\":0.5}");
        notice("nomal", "", "{}");
        notice("video", "", "{}");
        notice("other", "", "{}");
        assertEquals("level 2/4,timeout,finish,complete 95,answering,video", String.join(",", heard));
    }
}
