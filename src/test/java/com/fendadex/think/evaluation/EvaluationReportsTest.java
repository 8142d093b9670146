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
import com.fendadex.think.evaluation.topic.TopicStateReportFragment;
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

/** Job 16: the evaluation reports the home opens, each read from the saved answers. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationReportsTest {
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
    public void evaluationReportsOpenByCategoryWithTheSavedAnswers() throws Exception {
        answer(41, 1, true, 30);
        answer(41, 2, true, 40);
        answer(41, 3, false, 50);
        home.openView("open_evaluation_report", "{\"evaType\":1,\"reportUrl\":\"http://report.test/r?id=41\"}");
        Intent web = started();
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("http://report.test/r?id=41&avatar="));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":5,\"stage\":2,\"gameUrl\":\"http://game/index.html\"}");
        StageReportFragment stage = home.shown(StageReportFragment.class);
        assertTrue(eventually(() -> text(stage.getView(), R.id.tv_correct_question_stage).startsWith("2题")));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"evaId\":41,\"categoryId\":4,\"gradeType\":1,\"courseStep\":\"L2\",\"code\":\"m41\"}");
        Intent rate = started();
        assertEquals(MathReportActivity.class.getName(), rate.getComponent().getClassName());
        MathReportActivity math = Robolectric.buildActivity(MathReportActivity.class, rate).setup().get();
        assertTrue(eventually(() -> text(math.getWindow().getDecorView(), R.id.tv_true_count).startsWith("2道")));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":2,\"subjectType\":1}");
        Intent topic = started();
        TopicReportActivity topicReport = Robolectric.buildActivity(TopicReportActivity.class, topic).setup().get();
        assertTrue(eventually(() -> text(topicReport.getWindow().getDecorView(), R.id.tv_grade_right_report).startsWith("2题")));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":6}");
        CampReportActivity camp = Robolectric.buildActivity(CampReportActivity.class, started()).setup().get();
        assertTrue(eventually(() -> text(camp.getWindow().getDecorView(), R.id.tv_fraction_camp_head_view).startsWith("67")));
        assertTrue(text(camp.getWindow().getDecorView(), R.id.tv_right_camp_head_view).startsWith("2"));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":2,\"subjectType\":11,\"code\":\"t41\"}");
        // Found among the home's pages: the reports' images add Glide's own fragment after it.
        assertTrue(eventually(() -> pushed(TopicStateReportFragment.class) != null));
        TopicStateReportFragment state = pushed(TopicStateReportFragment.class);
        androidx.recyclerview.widget.RecyclerView rows = state.getView().findViewById(R.id.rcl_root_topic_state);
        assertTrue(eventually(() -> rows.getAdapter() != null));
        rows.scrollToPosition(1); // the figures come after the header
        assertTrue(eventually(() -> text(state.getView(), R.id.tv_right_counts_topic).startsWith("2道")));
        assertTrue(text(state.getView(), R.id.tv_wrong_counts_topic).startsWith("1道"));
    }

    private <T extends androidx.fragment.app.Fragment> T pushed(Class<T> type) {
        for (androidx.fragment.app.Fragment f : home.controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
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
