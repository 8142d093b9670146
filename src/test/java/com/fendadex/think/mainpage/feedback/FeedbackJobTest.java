/*
 * Drives the feedback screen end to end against the test server that HomePage starts: each test
 * signs in, opens the home entry feedback_suggestions, and works on the FeedbackAndSuggestActivity
 * that results. Which page shows is chosen by the entry's haveReply value, and the fragments are
 * found by tag: "0" is the form, "1" the list and "2" the detail. The static helpers lay out
 * views, click RecyclerView children, type into fields, press dialog buttons and answer the parent
 * check, and the other job tests reuse several of them. holdConfigAndUser must run after signIn,
 * because it fetches the user's info with the session that signIn leaves.
 */
package com.fendadex.think.mainpage.feedback;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.backend.SupportService;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.other.WebPagesJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Feedback from the home's feedback_suggestions: the form with a photo and the logs, then the list and a reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    /**
     * Base64 text that is decoded and written to the cache directory as the photo the album hands
     * back.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Opened fresh for each test in setUp and closed in tearDown, so no state carries from one
     * test to the next.
     */
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000000", "abc123", "Ann");
        // Without the config, the log upload has no channel to read, and without the user info the
        // screens' calls made as the user would fail.
        holdConfigAndUser(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded for real: an answer that is no picture loads none
    public void feedbackWithAPhotoAndLogsIsSentThenItsReplyIsRead() throws Exception {
        // haveReply 0 opens the empty form, which is the fragment tagged "0".
        home.openView("feedback_suggestions", "{\"haveReply\":0,\"pageKey\":\"home\"}");
        FeedbackAndSuggestActivity page = WebPagesJobTest.started(FeedbackAndSuggestActivity.class);
        // The form fragment is added with tag "0", which is how the test finds it without holding
        // a reference.
        View form = page.getSupportFragmentManager().findFragmentByTag("0").getView();
        // The top bar's service buttons (online chat, phone, WeChat) show whole: below the screen's top, above the form's first row.
        int[] at = new int[2];
        form.findViewById(R.id.rv_issues).getLocationOnScreen(at);
        // The top of the issue list is the lower limit that each service button must stay above.
        int formTop = at[1];
        for (int id : new int[]{R.id.tv_service_artificial, R.id.tv_service_phone, R.id.tv_service_wechat}) {
            View service = page.findViewById(id);
            service.getLocationOnScreen(at);
            // Each button must start at or below y 0 and end no lower than the form's first row,
            // so none of the three is clipped or overlaps the form.
            assertTrue(at[1] >= 0 && at[1] + service.getHeight() <= formTop);
        }
        // 微信客服: its popup shows the service's QR code (the image loaded).
        page.findViewById(R.id.tv_service_wechat).performClick();
        assertTrue(eventually(() -> {
            try {
                // shownView throws AssertionError while the popup is not yet up, so that case
                // reads as "not yet" and polling goes on.
                return ((ImageView) shownView(R.id.iv_service_qrcode)).getDrawable() instanceof BitmapDrawable;
            } catch (AssertionError none) {
                return false;
            }
        }));
        // The issue at child index 1 needs a description, so the text typed next is what allows
        // the form to be sent.
        click(form.findViewById(R.id.rv_issues), 1); // 功能建议: a description is required
        // countTextView is a container, and type finds the EditText inside it.
        type(form.findViewById(R.id.countTextView), "希望多一些图形练习");

        // A photo from the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file lives in the app's cache directory, so the picker result can point at it with a
        // file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        Files.write(photo.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        RecyclerView photos = form.findViewById(R.id.rv_photo);
        // Child 0 is the add tile, and clicking it starts the picker for a result, which the
        // shadow activity records instead of launching.
        click(photos, 0); // the add tile
        assertTrue(eventually(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // Hands the picker's answer back as RESULT_OK with the photo's URI, as the album would.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The count reaching 2 shows the photo was taken in next to the add tile.
        assertTrue(eventually(() -> photos.getAdapter().getItemCount() == 2));

        form.findViewById(R.id.tv_confirm).performClick();
        // Sending asks the parent check first, and the success dialog only comes after it is
        // passed.
        passPointCheck();
        assertTrue(eventually(() -> dialogShows("发送成功，您的反馈已经收到，请留意工作人员消息回复，感谢您的支持!")));
        SupportService support = SupportService.of(home.server);
        // Log status 0 for feedback 1 on the support service is the sign that the upload finished.
        assertEquals("the logs went up", Integer.valueOf(0), support.logStatus(1));

        // The staff answers; the home's entry opens the list (haveReply 1), then the thread.
        support.staffReply(1, "您好，已记录您的建议");
        // haveReply 1 opens the list (tag "1") instead of the form.
        home.openView("feedback_suggestions", "{\"haveReply\":1,\"pageKey\":\"home\"}");
        FeedbackAndSuggestActivity again = WebPagesJobTest.started(FeedbackAndSuggestActivity.class);
        View list = again.getSupportFragmentManager().findFragmentByTag("1").getView();
        // "1条" is the list's count of feedback items.
        assertTrue(eventually(() -> holds(list, "1条")));
        RecyclerView rows = list.findViewById(R.id.rv_list);
        assertTrue(eventually(() -> rows.getAdapter().getItemCount() == 1));
        // Clicking the only row opens the detail, tag "2", which holds the thread.
        click(rows, 0);
        View detail = again.getSupportFragmentManager().findFragmentByTag("2").getView();
        RecyclerView thread = detail.findViewById(R.id.rv_list);
        // Two items in the thread are the sent feedback and the staff reply.
        assertTrue(eventually(() -> thread.getAdapter().getItemCount() == 2));
        // Without layout the RecyclerView has no bound children, so holds would not find the
        // reply.
        layout(thread);
        assertTrue(holds(thread, "您好，已记录您的建议"));
        assertTrue(holds(detail, "希望多一些图形练习"));
    }

    /** The form's unsaved check: leaving an edited form asks first and stays on cancel; an untouched one closes at once. */
    @Test
    public void leavingAnEditedFormAsksFirst() throws Exception {
        home.openView("feedback_suggestions", "{\"haveReply\":0,\"pageKey\":\"home\"}");
        FeedbackAndSuggestActivity page = WebPagesJobTest.started(FeedbackAndSuggestActivity.class);
        FeedBackMainFragment form = (FeedBackMainFragment) page.getSupportFragmentManager().findFragmentByTag("0");
        // A freshly opened form has no edits.
        assertFalse(form.hasUnsavedChanges());
        type(form.getView().findViewById(R.id.countTextView), "写了一半");
        assertTrue(form.hasUnsavedChanges());

        page.findViewById(R.id.iv_close).performClick();
        idle();
        // With text entered, the close button shows the confirmation dialog instead of finishing.
        assertTrue(dialogShows("当前正在编辑，中途退出将不会保存反馈内容，确定要退出吗?"));
        press("取消");
        // Cancel must dismiss the dialog and keep the activity open.
        assertFalse(page.isFinishing());

        // Choosing an issue alone counts as an edit too; with the text cleared and none chosen, close leaves at once.
        type(form.getView().findViewById(R.id.countTextView), "");
        // With the text cleared, one click on issue 0 selects it, which alone counts as an edit.
        click(form.getView().findViewById(R.id.rv_issues), 0);
        assertTrue(form.hasUnsavedChanges());
        // A second click on the same issue deselects it, and with no text and no issue the form is
        // untouched again.
        click(form.getView().findViewById(R.id.rv_issues), 0);
        assertFalse(form.hasUnsavedChanges());
        page.findViewById(R.id.iv_close).performClick();
        idle();
        // An untouched form finishes at once, with no dialog.
        assertTrue(page.isFinishing());
    }

    /** The reply page: back and cancel go to the detail page through the navigator it was made with. */
    @Test
    public void replyPageBackAndCancelGoToTheDetail() throws Exception {
        home.openView("feedback_suggestions", "{\"haveReply\":1,\"pageKey\":\"home\"}");
        FeedbackAndSuggestActivity page = WebPagesJobTest.started(FeedbackAndSuggestActivity.class);
        List<Integer> pages = new ArrayList<>();
        // The navigator only records the pageType of each switchPage call, so the assertion can
        // check where back and cancel lead.
        FeedbackReplyFragment reply = FeedbackReplyFragment.newInstance(new FeedbackAndSuggestActivity.FeedbackNavigator() {
            @Override public void switchPage(Fragment targetFragment, int pageType) { pages.add(pageType); }
            @Override public void loadFeedbackDetail() { }
            @Override public void openDetail(DataSource dataSource) { }
            @Override public void exitFragment(Fragment fragment) { }
        });
        // Set before the fragment is added, so its views have an empty data source to bind when
        // they are created.
        reply.setDataSource(new DataSource());
        // commitNow adds the fragment synchronously, so getView is not null on the next lines.
        page.getSupportFragmentManager().beginTransaction().add(R.id.fl_fragmentContainer, reply, "reply").commitNow();
        idle();
        reply.getView().findViewById(R.id.tv_cancel).performClick();
        reply.getView().findViewById(R.id.iv_back).performClick();
        // Both cancel and back must ask for page type 2, in that order.
        assertEquals(java.util.Arrays.asList(2, 2), pages);
    }

    /** The parent check before sending: a wrong answer brings a new question on a grid with no number marked. */
    @Test
    public void aWrongParentCheckClearsTheTappedNumbers() throws Exception {
        home.openView("feedback_suggestions", "{\"haveReply\":0,\"pageKey\":\"home\"}");
        FeedbackAndSuggestActivity page = WebPagesJobTest.started(FeedbackAndSuggestActivity.class);
        // The form is sent empty, and the parent check comes up before anything else is validated.
        page.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.tv_confirm).performClick();
        idle();
        String numerals = "零壹貳叁肆伍陆柒捌玖";
        List<Integer> asked = new ArrayList<>();
        // indexOf above 0 keeps 壹 to 玖 as 1 to 9 and drops 零, so asked lists the digits the topic
        // names; for a topic naming 叁壹肆 it is [3, 1, 4].
        for (char c : ((TextView) shownView(R.id.tv_topic)).getText().toString().toCharArray()) if (numerals.indexOf(c) > 0) asked.add(numerals.indexOf(c));
        // A wrong order of the last three numbers, whose cards the refreshed grid takes up again.
        List<Integer> taps = Arrays.asList(9, 8, 7).equals(asked) ? Arrays.asList(7, 8, 9) : Arrays.asList(9, 8, 7);
        RecyclerView grid = (RecyclerView) shownView(R.id.rv_index);
        layout(grid);
        // Grid child n - 1 is the card for number n, so tapping 9 clicks child 8.
        for (int n : taps) grid.getChildAt(n - 1).performClick();
        idle();
        // The refreshed grid is laid out again so its new children can be read.
        layout(grid);
        int plain = page.getColor(R.color.plain_button);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            // Every card's first child must have the plain colour, meaning no number stays marked
            // after the new question.
            assertEquals("card " + i, plain, ((ColorDrawable) card.getBackground()).getColor());
        }
    }

    /** What the start and the home's entry leave: the app's config (the log upload reads its channel there) and the user's info. */
    public static void holdConfigAndUser(HomePage home) throws Exception {
        // Posts an empty JSON body to the config endpoint of the test server, as the app's start
        // does.
        String config = new OkHttpClient().newCall(new Request.Builder().url(home.server.getBaseUrl() + "/api/aic-config/open-api/appConfig")
                .post(RequestBody.create(null, "{}")).build()).execute().body().string();
        // Only the response's data member is mapped to AppConfigBean and kept in GlobalState.
        GlobalState.setAppConfig(new Gson().fromJson(JsonParser.parseString(config).getAsJsonObject().get("data"), AppConfigBean.class));
        // The home renews the token as it opens; a call made with the old one meanwhile is refused once.
        for (int i = 0; ; i++) {
            try {
                UserInfoManager.fetchMyInfo().blockingFirst();
                return;
            } catch (RuntimeException e) {
                if (i == 3) throw e;
                idle();
            }
        }
    }

    public static void layout(View v) {
        // Exact 1200 by 1600 specs give the view a fixed size, so a RecyclerView creates and binds
        // its children and getChildAt finds them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1200, 1600);
    }

    /**
     * position is an index among the laid-out children, which matches the adapter position only
     * while the list starts at its first item.
     */
    static void click(RecyclerView list, int position) throws InterruptedException {
        layout(list);
        list.getChildAt(position).performClick();
        idle();
    }

    static void type(View field, String text) {
        // Works whether field is the EditText itself or a container holding one.
        find(field, EditText.class).setText(text);
    }

    /**
     * Depth-first search that checks v before its children and returns the first match in that
     * order, or null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Looks at each dialog Robolectric has seen shown, skips those no longer showing, and clicks
     * the first TextView whose text equals the given text exactly; if no dialog has one, it
     * throws.
     */
    private static void press(String text) throws InterruptedException {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<TextView> views = new ArrayList<>();
            collect(d.getWindow().getDecorView(), text, views);
            if (d.isShowing() && !views.isEmpty()) {
                views.get(0).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void collect(View v, String text, List<TextView> out) {
        // contentEquals compares the whole text, so a label that only contains the text does not
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
    }

    /** The parent check: tap the numbers its topic names, in order (a question naming one not on the grid is answered wrong for a new one). */
    static void passPointCheck() throws InterruptedException {
        // The index of a character in this string is the number it names, 零 being 0.
        String numerals = "零壹貳叁肆伍陆柒捌玖";
        idle();
        // At most 30 questions are tried before giving up.
        for (int tries = 0; tries < 30; tries++) {
            TextView topic = (TextView) shownView(R.id.tv_topic);
            RecyclerView grid = (RecyclerView) shownView(R.id.rv_index);
            layout(grid);
            List<Integer> asked = new ArrayList<>();
            // Here 零 is kept (>= 0), so a topic naming it can be detected.
            for (char c : topic.getText().toString().toCharArray()) if (numerals.indexOf(c) >= 0) asked.add(numerals.indexOf(c));
            // Grid child n - 1 is number n, and there is no card for 0, so only a question without
            // 零 can be answered; for 壹叁伍 the taps are children 0, 2 and 4.
            if (!asked.contains(0)) {
                for (int n : asked) grid.getChildAt(n - 1).performClick();
                idle();
                return;
            }
            // A question naming 零 is answered on purpose with the first asked.size() cards, which
            // brings a new question on the next pass.
            for (int i = 0; i < asked.size(); i++) grid.getChildAt(i).performClick();
            idle();
        }
        throw new AssertionError("no question could be answered");
    }
}
