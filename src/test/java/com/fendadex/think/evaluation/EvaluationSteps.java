/*
 * Steps the evaluation tests share. signedIn gives a home where packages can download. answer
 * saves results through the app's own ApiService and blocks until the call emits. started and
 * dialogItem poll with eventually before reading the intents and dialogs Robolectric recorded.
 * evaluation builds the payload the home page hands over, with its packages published on the
 * BackendServer, and laya sends a courseware message to JSInterface as the Laya runtime does.
 */
package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fendadex.backend.BackendServer;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** The steps the evaluation tests share: the signed-in home, the answers, the courseware's calls and the pages' texts. */
final class EvaluationSteps {
    private EvaluationSteps() {
    }

    /** The home opened and signed in, on a device with room for the packages and their downloader. */
    static HomePage signedIn() throws Exception {
        HomePage home = HomePage.open();
        home.signIn("13900000007", "pw1234", "Lin");
        // Storage room and OkDownload's content provider are set up after sign-in and before any
        // test asks for a package.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        return home;
    }

    /** An answer saved as the test page saves it. */
    static void answer(int evaId, int question, boolean right, int seconds) {
        SetEvaluationAnswerBean bean = new SetEvaluationAnswerBean();
        bean.setEvaId(evaId);
        bean.setQuestionIndex(question);
        bean.setAnswer(right);
        bean.setTimeLong(seconds);
        // The user id comes from the login service, so the answers belong to the signed-in user
        // whose reports the tests open.
        bean.setUserId(RouterServices.getLoginService().getUid());
        // blockingFirst waits for the first emission, so the answer is stored before the report
        // opens, and a failed call throws inside the test.
        ApiService.getInstance().getBaseApi().setEvaluationAnswer(bean).blockingFirst();
    }

    static Intent started() throws InterruptedException {
        // The peek waits without taking the intent; the get then takes it, so each call consumes
        // one intent in the order they were started.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The item at this position of the list in the dialog shown last, laid out. */
    static android.view.View dialogItem(int list, int position) throws InterruptedException {
        // Waits for the latest dialog to hold the list, then scrolls to the position and waits
        // until that row is bound before returning it.
        assertTrue(eventually(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(list) != null));
        androidx.recyclerview.widget.RecyclerView rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(list);
        rows.scrollToPosition(position);
        assertTrue(eventually(() -> rows.findViewHolderForAdapterPosition(position) != null));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(android.view.View root, int id) {
        android.view.View view = root.findViewById(id);
        // A missing view gives an empty string rather than an exception, so a condition passed to
        // eventually simply polls again.
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }

    static String text(android.app.Activity activity, int id) {
        // Unlike the View overload, a missing view makes this throw.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** What the home page hands over for an evaluation: its ids, the game url and its packages. */
    static JsonObject evaluation(BackendServer server, int id, int categoryId, String resource) {
        // Each of the three shared packages and the course's own gets one file whose content is
        // its name followed by a newline.
        publish(server, "courseSdk", "index.html");
        publish(server, "courseShare", "libs/laya.core.js");
        publish(server, "courseVersion", "version.json");
        publish(server, resource, "index.js");
        JsonObject publicConfig = new JsonObject();
        // publicConfig collects the configs of the three shared packages; the course's own config
        // goes into thisConfig.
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

    private static void publish(BackendServer server, String name, String file) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(file, (name + "\n").getBytes(StandardCharsets.UTF_8));
        server.publishResource(name, files);
    }

    /** The courseware's call into Java, as the Laya runtime makes it. */
    static void laya(String message) throws Exception {
        JsonObject m = com.google.gson.JsonParser.parseString(message).getAsJsonObject();
        // The cmd field picks the BridgeAction by enum name, so a cmd with no matching constant
        // makes valueOf throw; the whole message is passed on unchanged.
        ConchJNI.callJava(JSInterface.class.getName(), "callJsEvent", BridgeAction.valueOf(m.get("cmd").getAsString()), message);
        idle();
    }
}
