/*
 * Signs in, gives the file system free space, starts OkDownload's provider and loads the app
 * config. The test opens a challenge, replays two answered pages through laya notices and requests
 * the result. It polls the scripts sent to the courseware for the result, which carries the
 * attempt's log id, then completes the challenge. It checks that the first answer image reached
 * the backend under that log id. It then opens the wrong-question redo for the same log. After the
 * redone page is completed, it checks that the backend has question 2 marked right with its image.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.browser.ConchJNI;

/** A challenge from the home's action: answered in the courseware, its result handed to the courseware, the answer image uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000013", "abc123", "小强");
        // Registers block counts for the root path so any free-space check reads the root as
        // having available space.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // OkDownload is set up through its content provider, so the provider is started by hand
        // here.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void aChallengesResultAndImageReachTheBackendAndItsWrongQuestionIsRedoneFromTheWrongBook() throws Exception {
        JsonObject courseConfig = AfterClassPages.courseConfig(home, "res_ch1_hw");
        home.openView("open_upgrade_challenge", "{\"playId\":61,\"testId\":7,\"testSort\":1,\"testName\":\"闯关 第1关\",\"gameUrl\":\"index.html?course=res_ch1\","
                + "\"courseCategory\":\"math\",\"courseStep\":\"1\",\"courseKey\":\"res_ch1\",\"courseConfig\":" + courseConfig + "}");
        HomeworkFragment challenge = AfterClassPages.awaitPage(home, HomeworkFragment.class);
        // The html game URL must become index.js with loadResMode=1 appended to its query.
        assertTrue(challenge.getLayaUrl(), challenge.getLayaUrl().endsWith("index.js?course=res_ch1&loadResMode=1"));
        File shot = AfterClassPages.answerShot("challenge1.png");
        // Page 1 is right and carries a screenshot. Page 2 is wrong and has none.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + shot + "\",\"page\":1,\"submitData\":{\"status\":1,\"time\":9}}");
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":2,\"submitData\":{\"status\":0,\"time\":15}}");
        AfterClassPages.layaNotice("kpUpgrade", "{\"act\":\"getUpgradeResultData\"}");
        // Native hands the courseware the challenge's result: one star, one of two right.
        String result = null;
        // Polls up to 30 times, idling between tries, for a script sent to the courseware that
        // contains sendUpgradeResultData.
        for (int i = 0; i < 30 && result == null; i++) {
            for (String script : ConchJNI.getScripts()) if (script.contains("sendUpgradeResultData")) result = script;
            HomePage.idle();
        }
        // One right answer of two gives startNum 1. The check accepts the field with escaped or
        // plain quotes.
        assertTrue(String.valueOf(result), result != null && result.contains("\\\"startNum\\\":1") || result.contains("\"startNum\":1"));
        // Matches logId, an optional backslash, a quote and a colon, and captures the digits after
        // them as the attempt's id.
        Matcher logId = Pattern.compile("logId\\\\?\":(\\d+)").matcher(result);
        assertTrue(logId.find());
        AfterClassPages.layaNotice("kpUpgrade", "{\"act\":\"complete\"}");
        int log = Integer.parseInt(logId.group(1));
        assertTrue("the answer image uploaded", HomePage.eventually(() -> AfterClassService.of(home.server).challengeImage(log, 1) != null));
        // The uploaded bytes must equal the shot written by answerShot.
        assertArrayEquals(AfterClassPages.PNG, AfterClassService.of(home.server).challengeImage(log, 1));
        assertTrue("the challenge page closed", HomePage.eventually(() -> home.controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HomeworkFragment)));

        // The wrong-question book: the page sends the attempt and its wrong questions (0-based); the courseware replays question 2 as its page 1.
        HomePage.page("{\"action\":\"action_page_prepared\",\"msgid\":\"pp\",\"data\":{}}");
        home.openView("open_upgrade_challenge_wrong", "{\"playId\":61,\"testId\":7,\"testSort\":1,\"testName\":\"闯关 第1关\",\"gameUrl\":\"index.html?course=res_ch1\","
                + "\"logId\":" + log + ",\"preLogId\":0,\"step\":1,\"wrongIndex\":[1],\"courseCategory\":\"math\",\"courseStep\":\"1\",\"courseKey\":\"res_ch1\","
                + "\"courseConfig\":" + courseConfig + "}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        // The redo's page 1 stands for question 2.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + AfterClassPages.answerShot("redo2.png") + "\",\"page\":1,\"submitData\":{\"status\":1,\"time\":6}}");
        AfterClassPages.layaNotice("kpUpgrade", "{\"act\":\"complete\"}");
        assertTrue("the redo page closed", HomePage.eventually(() -> home.controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HomeworkFragment)));
        // Question 2 of the same attempt must now be recorded as answered right.
        assertTrue("question 2 redone right in the same attempt", HomePage.eventually(() -> Integer.valueOf(1).equals(AfterClassService.of(home.server).challengeAnswers(log).get(2))));
        assertTrue("the redo's image uploaded", HomePage.eventually(() -> AfterClassService.of(home.server).challengeImage(log, 2) != null));
    }
}
