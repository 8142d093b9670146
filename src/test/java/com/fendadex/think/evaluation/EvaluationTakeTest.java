package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import com.fendadex.backend.BackendServer;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.evaluation.detail.EvaluationTestFragment;
import com.fendadex.think.evaluation.old.ExaminationReportActivity;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.think.evaluation.camp.CampReportActivity;
import com.fendadex.think.evaluation.grade.MathReportActivity;
import com.fendadex.think.evaluation.stage.StageReportFragment;
import com.fendadex.think.evaluation.topic.TopicReportActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** Job 15: an evaluation taken from the home's action, through its answers to its report. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTakeTest {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private HomePage home;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        server = home.server;
        home.signIn("13900000007", "pw1234", "Lin");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void evaluationLessonIsAnsweredAndOpensItsReport() throws Exception {
        home.openView("evaluation_lesson", evaluation(31, 4, "res_eva31").toString());
        EvaluationTestFragment test = home.shown(EvaluationTestFragment.class);
        assertEquals(31, test.evaluationId);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer1.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"captureScreenComplete\",\"data\":{\"filePath\":\"" + photo + "\",\"page\":1,\"submitData\":{\"answer\":\"1\",\"time\":12}}}}");
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"captureScreenComplete\",\"data\":{\"filePath\":\"\",\"page\":2,\"submitData\":{\"answer\":\"0\",\"time\":20}}}}");
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"gdEvaluation\",\"data\":{\"act\":\"complete\"}}}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExaminationReportActivity.class.getName(), report.getComponent().getClassName());
        ExaminationReportActivity shown = Robolectric.buildActivity(ExaminationReportActivity.class, report).setup().get();
        eventually(() -> "50分".equals(text(shown, R.id.tv_fraction_report)));
        assertEquals("50分", text(shown, R.id.tv_fraction_report));
        assertTrue(text(shown, R.id.tv_grade_right_report).startsWith("1题"));
        // The ability chart: per question its points (max) and the points got.
        com.github.mikephil.charting.data.BarData chart = ((com.github.mikephil.charting.charts.BarChart) shown.findViewById(R.id.bc_ability_report)).getData();
        assertEquals(50f, chart.getDataSets().get(0).getEntryForIndex(1).getY(), 0.01f);
        assertEquals(50f, chart.getDataSets().get(1).getEntryForIndex(0).getY(), 0.01f);
        assertEquals(0f, chart.getDataSets().get(1).getEntryForIndex(1).getY(), 0.01f);
    }

    /** An answer saved as the test page saves it. */
    private static void answer(int evaId, int question, boolean right, int seconds) {
        SetEvaluationAnswerBean bean = new SetEvaluationAnswerBean();
        bean.setEvaId(evaId);
        bean.setQuestionIndex(question);
        bean.setAnswer(right);
        bean.setTimeLong(seconds);
        bean.setUserId(RouterServices.getLoginService().getUid());
        ApiService.getInstance().getBaseApi().setEvaluationAnswer(bean).blockingFirst();
    }

    private static Intent started() throws InterruptedException {
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(android.view.View root, int id) {
        android.view.View view = root.findViewById(id);
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }

    private static String text(android.app.Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** What the home page hands over for an evaluation: its ids, the game url and its packages. */
    private JsonObject evaluation(int id, int categoryId, String resource) {
        publish("courseSdk", "index.html");
        publish("courseShare", "libs/laya.core.js");
        publish("courseVersion", "version.json");
        publish(resource, "index.js");
        JsonObject publicConfig = new JsonObject();
        for (String name : new String[]{"courseSdk", "courseShare", "courseVersion"}) publicConfig.add(name, server.resourceConfig(name));
        JsonObject live = new JsonObject();
        live.add("publicConfig", publicConfig);
        live.add("thisConfig", server.resourceConfig(resource));
        JsonObject courseConfig = new JsonObject();
        courseConfig.add("liveChapterConfig", live);
        JsonObject eva = new JsonObject();
        eva.addProperty("id", id);
        eva.addProperty("code", resource);
        eva.addProperty("name", "数学能力测评");
        eva.addProperty("categoryId", categoryId);
        eva.addProperty("gradeType", 0);
        eva.addProperty("count", 2);
        eva.addProperty("status", 1);
        eva.addProperty("gameUrl", "http://game/index.html?course=" + resource);
        eva.add("courseConfig", courseConfig);
        eva.add("studyInfoData", new JsonObject());
        return eva;
    }

    private void publish(String name, String file) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(file, (name + "\n").getBytes(StandardCharsets.UTF_8));
        server.publishResource(name, files);
    }

    /** The courseware's call into Java, as the Laya runtime makes it. */
    private static void laya(String message) throws Exception {
        JsonObject m = com.google.gson.JsonParser.parseString(message).getAsJsonObject();
        ConchJNI.callJava(JSInterface.class.getName(), "callJsEvent", BridgeAction.valueOf(m.get("cmd").getAsString()), message);
        idle();
    }
}
