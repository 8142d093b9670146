/*
 * Checks report screens built from study logs that are posted straight to the API. studied posts a
 * lesson's start log and, when the lesson was learned through, an end log with 3 stars, the action
 * count and the seconds; answered posts one evaluation answer. The first test opens the lesson
 * report dialog and its share code. The second opens CourseAiReportActivity for a camp before and
 * after its second lesson is finished, and reads the certificate's QR code with ZXing. It then
 * opens the same report from the achievement center.
 */
package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.airecord.report.CourseAiReportActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** A recorded lesson's report (stars, shared by its code) and the camp's new report with its certificate and share poster, also from the achievement center. */
@RunWith(RobolectricTestRunner.class)
public class RecordReportJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000021", "pw1234", "Yun");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void lessonReportShowsItsStarsAndSharesByCode() throws Exception {
        // Two learned lessons in camp 8 give the camp's 6 stars; only the second lesson's reportId
        // is opened, so its 180 s shows as 3 minutes.
        studied("8", "401", 240, 6, true);
        String reportId = studied("8", "402", 180, 4, true);
        // The reportId is the number returned by the start log, spliced unquoted into the JSON.
        home.openView("record_course_report", "{\"reportID\":" + reportId + ",\"position\":1,\"reportData\":{\"chapterList\":[{\"chapterName\":\"第401课\"},{\"chapterName\":\"第402课\"}]}}");
        assertTrue(eventually(() -> dialogShows("本课获得3颗星星")));
        assertTrue(dialogShows("本课学习了3分钟"));
        assertTrue(dialogShows("累计获得6颗星星")); // the camp's stars: two lessons of 3

        View share = shownView(R.id.ll_share_report);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(holds(share, "分享"));
        share.performClick();
        // shownView's AssertionError means nothing is shown yet, so it becomes false and polling
        // goes on until the QR image has loaded.
        assertTrue(eventually(() -> {
            try {
                return ((ImageView) shownView(R.id.iv_qr_envelope)).getDrawable() instanceof BitmapDrawable;
            } catch (AssertionError none) {
                return false;
            }
        }));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded for real: an answer that is no picture loads none
    public void campReportNewOpensTheCertificateOnceTheCampIsLearned() throws Exception {
        studied("9", "501", 300, 5, true);
        // Lesson 502 only gets its start log, with no stars or time, so the camp is not learned
        // through yet.
        studied("9", "502", 60, 0, false);
        // One right answer to question 1 of evaluation 61, lasting 20 s; the score "100" below is
        // expected from it.
        answered(61, 1, true);
        home.openView("recordCourse_campEnd_openReportNew", "{\"evaluationID\":61,\"campId\":9,\"recordCid\":4}");
        Activity report = open(CourseAiReportActivity.class);
        assertTrue(eventually(() -> "100".equals(text(report, R.id.tv_fraction_course))));
        View cert = report.findViewById(R.id.iv_course_ai_report_graduation_certificate);
        cert.performClick();
        idle();
        // A null latest dialog counts as none shown; a showing dialog here fails the test.
        assertFalse("a lesson begun but not learned through: no certificate", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Now 502 gets start and end logs: 300 + 200 s and 3 + 3 stars across the camp's two
        // lessons.
        studied("9", "502", 200, 3, true);
        // The action is sent again, so a new report activity reads the updated logs.
        home.openView("recordCourse_campEnd_openReportNew", "{\"evaluationID\":61,\"campId\":9,\"recordCid\":4}");
        Activity again = open(CourseAiReportActivity.class);
        assertTrue(eventually(() -> "100".equals(text(again, R.id.tv_fraction_course))));
        assertEquals("8", text(again, R.id.tv_study_time_total_course)); // 300 s + 200 s, in minutes
        assertEquals("6", text(again, R.id.tv_star_total_course));
        again.findViewById(R.id.iv_course_ai_report_graduation_certificate).performClick();
        idle();
        assertTrue(eventually(() -> ((ImageView) shownView(R.id.iv_graduation_certificate)).getDrawable() instanceof BitmapDrawable));
        Bitmap qr = ((BitmapDrawable) ((ImageView) shownView(R.id.iv_graduation_certificate)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap's ARGB pixels go through a luminance source and a hybrid binarizer to
        // QRCodeReader; decode throws if no code is found, which fails the test.
        String said = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(said, said.contains("结业证书")); // the certificate's code reads in Chinese
        sharesItsPoster(again);

        // The achievement center (newRole 1) asks for the same camp's report by the camp alone.
        home.openView("recordCourse_achievement_center", "{\"newRole\":1,\"evaluationID\":61,\"campId\":9,\"recordCid\":4}");
        Activity center = open(CourseAiReportActivity.class);
        assertTrue(eventually(() -> "100".equals(text(center, R.id.tv_fraction_course))));
        assertEquals("第9期训练营", text(center, R.id.tv_course_ai_report_cate));
        assertEquals("\"测评报告\"", text(center, R.id.tv_course_ai_report_title));
        assertEquals("0", text(center, R.id.tv_answer_time_minutes)); // the one answer's 20 s
        assertEquals("20", text(center, R.id.tv_answer_time_seconds));
        assertEquals("6", text(center, R.id.tv_star_total_course));
        // The 2 is the camp's two lessons, both learned through by now.
        assertEquals("的同学，已学完全部2课，继续保持！", text(center, R.id.tv_study_over_encourage));
        sharesItsPoster(center);
    }

    /** The report's share buttons are there, and a tap shows its poster (the image loaded). */
    private static void sharesItsPoster(Activity report) throws InterruptedException {
        View share = report.findViewById(R.id.iv_course_ai_report_share_top);
        assertEquals(View.VISIBLE, share.getVisibility());
        // The code frame must be visible right after the tap, while the poster image itself is
        // polled below.
        share.performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.fl_course_ai_report_code).getVisibility());
        assertTrue(eventually(() -> ((ImageView) report.findViewById(R.id.iv_course_ai_report_code)).getDrawable() instanceof BitmapDrawable));
    }

    /** A lesson's logs as the lesson page sends them: the start (its answer names the report), then the end with stars when learned through. */
    private static String studied(String camp, String lesson, int seconds, int actions, boolean through) {
        // Keeps the first id returned, which is the start log's; the end log's id is dropped.
        String reportId = null;
        // When through is false only type "1" is posted, so no stars, actions or time are logged.
        for (String type : through ? new String[]{"1", "2"} : new String[]{"1"}) {
            Map<String, String> info = new HashMap<>();
            info.put("campId", camp);
            info.put("relationId", lesson);
            info.put("studyNum", "1");
            info.put("type", type);
            // Only the end log carries the stars (always "3"), the action count and the seconds.
            if ("2".equals(type)) {
                info.put("starNum", "3");
                info.put("operNum", String.valueOf(actions));
                info.put("learningTime", String.valueOf(seconds));
            }
            String id = ApiService.getInstance().getBaseApi().addStudyInfo(info).blockingFirst().getData().getReportId();
            if (reportId == null) reportId = id;
        }
        return reportId;
    }

    private static void answered(int evaId, int question, boolean right) {
        SetEvaluationAnswerBean bean = new SetEvaluationAnswerBean();
        bean.setEvaId(evaId);
        bean.setQuestionIndex(question);
        bean.setAnswer(right);
        // Every answer lasts 20 s, which the achievement center shows as 0 minutes 20 seconds.
        bean.setTimeLong(20);
        bean.setUserId(RouterServices.getLoginService().getUid());
        ApiService.getInstance().getBaseApi().setEvaluationAnswer(bean).blockingFirst();
    }

    private static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // Waits for a started activity, checks its class and builds it with the caught intent,
        // because Robolectric records starts without launching them.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view reads as "", so eventually can poll for text without a
        // NullPointerException.
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }
}
