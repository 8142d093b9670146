package com.fendadex.think.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The exercise park and the daily practice from the home's actions: answered in the courseware, the stars handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ParkJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000017", "abc123", "小园");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /** Opens the task, answers three questions (the first with a screenshot, two right), ends it; the page's return message. */
    private JsonObject play(String action, String resource, String returnAction) throws Exception {
        return play(action, "", resource, returnAction, 3);
    }

    /** As above, with what the action adds to the task's param; answers the given number of pages; the page's last return message. */
    private JsonObject play(String action, String extra, String resource, String returnAction, int pages) throws Exception {
        long before = home.sentToPage().lines().filter(l -> l.contains(returnAction)).count();
        home.openView(action, "{" + extra + "\"playId\":71,\"testId\":8,\"testSort\":2,\"testName\":\"第2关\",\"gameUrl\":\"index.html?course=" + resource + "\","
                + "\"courseCategory\":\"math\",\"courseStep\":\"2\",\"courseKey\":\"" + resource + "\",\"tId\":3,\"cId\":4,\"chapterId\":51,\"step\":1,"
                + "\"grade\":\"1\",\"stage\":\"1\",\"difficulty\":\"1\",\"questId\":1,\"courseConfig\":" + AfterClassPages.courseConfig(home, resource + "_hw") + "}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + AfterClassPages.answerShot(resource + ".png") + "\",\"page\":1,\"submitData\":{\"status\":1,\"time\":9}}");
        if (pages > 1) {
            AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":2,\"submitData\":{\"status\":0,\"time\":12}}");
            AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":3,\"submitData\":{\"status\":1,\"time\":7}}");
        }
        AfterClassPages.layaNotice("kpUpgrade", "{\"act\":\"complete\"}");
        assertTrue("the task closed", HomePage.eventually(() -> home.controller.get().getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HomeworkFragment)));
        // The home's page, back, says it is ready; what native held for it is sent.
        HomePage.page("{\"action\":\"action_page_prepared\",\"msgid\":\"pp\",\"data\":{}}");
        assertTrue("the page is told", HomePage.eventually(() -> home.sentToPage().lines().filter(l -> l.contains(returnAction)).count() > before));
        JsonObject back = null;
        for (String line : home.sentToPage().split("\n")) {
            if (line.contains(returnAction)) back = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("data");
        }
        return back;
    }

    @Test
    public void theParksHandTheirStarsToThePageAndUploadTheirImagesAndTheWrongBookRedoesInTheSameAttempt() throws Exception {
        int exerciseLog = 0;
        for (String[] task : new String[][]{{"open_class_exercise_park", "res_pk1", "class_exercise_returnH5_park"},
                {"open_dailyPractice_park", "res_dp1", "daily_exercise_returnH5_park"}}) {
            JsonObject back = play(task[0], task[1], task[2]);
            assertEquals(task[0], 1, back.get("backCode").getAsInt());
            assertEquals(3, back.get("tId").getAsInt());
            assertEquals("a star for each right answer", 2, back.get("currStar").getAsInt());
            int log = back.get("logId").getAsInt();
            if (exerciseLog == 0) exerciseLog = log;
            assertTrue("the answer image uploaded", HomePage.eventually(() -> AfterClassService.of(home.server).parkImage(log, 1) != null));
            assertArrayEquals(AfterClassPages.PNG, AfterClassService.of(home.server).parkImage(log, 1));
        }

        // The exercise's wrong-question book: the attempt and its wrong question (0-based); the courseware's page 1 is question 2, redone right in the same attempt.
        int log = exerciseLog;
        JsonObject redone = play("class_exercise_wrong_park", "\"logId\":" + log + ",\"preLogId\":0,\"wrongIndex\":[1],", "res_pk1", "class_exercise_returnH5_park", 1);
        assertEquals(log, redone.get("logId").getAsInt());
        assertEquals("all three right now", 3, redone.get("currStar").getAsInt());
        assertTrue("the redo's image uploaded", HomePage.eventually(() -> AfterClassService.of(home.server).parkImage(log, 2) != null));
    }
}
