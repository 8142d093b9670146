package com.fendadex.think.mainpage.settings;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static com.fendadex.think.mainpage.login.LoginMoreJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fendadex.backend.SupportService;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.ui.view.calendarkit.CalendarUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.setting.FunctionSettingFragment;
import com.fendadex.think.mainpage.setting.ParentSettingsActivity;
import com.fendadex.think.mainpage.setting.UserFunctionViewModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** The parent settings' sprite setting and course calendar, behind the parent check from the home's system_setting. */
@RunWith(RobolectricTestRunner.class)
public class SpriteCalendarJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = ParentSettingsJobTest.signedInHome();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /** The app's config is left to the next test's home, which opens with the signed-in user still held (statically). */
    @AfterClass
    public static void forgetConfig() {
        GlobalState.setAppConfig(null);
    }

    @Test
    public void spriteSwitchedOffIsSavedReadBackAndToldToTheHome() throws Exception {
        ParentSettingsActivity settings = openSettings(1);
        Checkable elf = settings.findViewById(R.id.sb_switchElf);
        // Waiting for the loaded state as well means the click below toggles the value read from
        // the server.
        assertTrue("the spirit is on", until(() -> loaded(settings) && elf.isChecked()));
        settings.findViewById(R.id.sb_switchElf).performClick();
        assertTrue("saved off", until(() -> sprite().get("openSwitch").getAsInt() == 0));
        // The whole list is compared, so List.of(2) means exactly one sprite event has been sent
        // so far.
        assertTrue("the home's page is told: off (openType 2)", until(() -> spriteStates().equals(List.of(2))));
        // Finishing and idling lets this activity go away before the second openSettings starts
        // another one.
        settings.finish();
        HomePage.idle();

        ParentSettingsActivity again = openSettings(1);
        assertTrue(until(() -> loaded(again)));
        assertFalse("read back off", ((Checkable) again.findViewById(R.id.sb_switchElf)).isChecked());
        again.finish();
        // Entering the home (its storage granted) tells its page the saved state again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.openView("enterHomePage_action", "{}");
        // The whole list is compared, so [2, 2] proves that entering the home added exactly one
        // more event.
        assertTrue(until(() -> spriteStates().equals(List.of(2, 2))));
    }

    @Test
    public void timedSpiritIsSavedOnlyWithItsEndAfterItsStart() throws Exception {
        ParentSettingsActivity settings = openSettings(1);
        assertTrue(until(() -> loaded(settings)));
        // The custom option has to be chosen first; idling lets its week and time pickers appear
        // before they are tapped.
        settings.findViewById(R.id.rb_custom).performClick();
        HomePage.idle();
        // Each week picker has one wheel. Values 0 and 4 come out as week [1,5] in the saved
        // config, so the wheel counts from zero.
        pick(settings, R.id.tv_week1, 0);
        pick(settings, R.id.tv_week2, 4);
        pick(settings, R.id.tv_time1, 18, 0);
        // 09:30 comes before the 18:00 start, so it must be refused: the toast shows and the end
        // field stays empty.
        pick(settings, R.id.tv_time2, 9, 30);
        assertTrue(until(() -> toastShows("结束时间要在开始时间之前哦！")));
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_time2)).getText().toString());
        pick(settings, R.id.tv_time2, 20, 0);
        // The refused time sent nothing, so only the accepted one adds an event, with openType 3.
        assertTrue("星期一 to 星期五, 18:00 to 20:00, told to the page once", until(() -> spriteStates().equals(List.of(3))));
        com.google.gson.JsonObject saved = sprite();
        assertEquals(3, saved.get("openType").getAsInt());
        // Gson's compact toString is compared as a string, so key order and spacing must match
        // exactly.
        assertEquals("{\"time\":[\"18:00\",\"20:00\"],\"week\":[1,5]}", saved.get("openConfig").toString());
    }

    /** Taps the view that opens a picker, turns its wheels to these values and submits. */
    private static void pick(ParentSettingsActivity settings, int opener, int... values) throws Exception {
        settings.findViewById(opener).performClick();
        HomePage.idle();
        // getShownDialogs also returns dialogs from earlier picks, so closed ones and ones without
        // a wheel are skipped.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            List<View> wheels = new ArrayList<>(), buttons = new ArrayList<>();
            collect(d.getWindow().getDecorView(), wheels, buttons);
            if (wheels.isEmpty()) continue;
            // Wheels are set in the depth-first order collect found them, so values line up with
            // them by position.
            for (int i = 0; i < values.length; i++) ((android.widget.NumberPicker) wheels.get(i)).setValue(values[i]);
            // The last Button found in the tree is taken as the submit button.
            buttons.get(buttons.size() - 1).performClick();
            HomePage.idle();
            return;
        }
        throw new AssertionError("no picker shows");
    }

    private static void collect(View v, List<View> wheels, List<View> buttons) {
        // NumberPicker is itself a ViewGroup. Matching it first keeps its inner widgets out of
        // both lists.
        if (v instanceof android.widget.NumberPicker) wheels.add(v);
        else if (v instanceof android.widget.Button) buttons.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels, buttons);
    }

    @Test
    public void calendarShowsTheMonthsCoursesAndTheNextMonths() throws Exception {
        Calendar month = Calendar.getInstance();
        int uid = Integer.parseInt(SessionManager.getSessionUid());
        // Lesson times are in seconds, so the current time is too; it decides which lessons still
        // lie ahead.
        long now = System.currentTimeMillis() / 1000;
        SupportService support = SupportService.of(home.server);
        // a and b fall in this month and c in the next, all at 10:00.
        long a = at(month, 0, 3), b = at(month, 0, 17), c = at(month, 1, 5);
        support.scheduleLesson(uid, a, true, true, false);
        support.scheduleLesson(uid, b, true, false, false);
        support.scheduleLesson(uid, c, true, true, true);
        ParentSettingsActivity settings = openSettings(3);
        assertTrue("this month's days are marked", until(() -> marked().equals(days(a, b))));
        assertEquals("the title at open is this month's year/MM月", String.format(Locale.US, "%d/%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1),
                ((TextView) settings.findViewById(R.id.tv_date_settings)).getText().toString());
        // c is always in the future. For example, on the 10th a is past and b is ahead, so left =
        // 0 + 1 + 1 = 2 and the text reads "2.0 (余) / 3.0 (总)".
        int left = (a > now ? 1 : 0) + (b > now ? 1 : 0) + 1;
        View screen = settings.getWindow().getDecorView();
        assertTrue("live hours", holds(screen, left + ".0 (余) / 3.0 (总)"));
        assertTrue("previews of the month", holds(screen, "2次"));
        assertTrue("homework of the month", holds(screen, "1次"));

        // After this tap only c's day is expected among the marks, so the marked set is replaced
        // by the new month's.
        settings.findViewById(R.id.iv_next_page).performClick();
        assertTrue("next month's days", until(() -> marked().equals(days(c))));
        Calendar next = (Calendar) month.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals(String.format(Locale.US, "%d/%02d月", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1),
                ((TextView) settings.findViewById(R.id.tv_date_settings)).getText().toString());
    }

    /** Seconds of 10:00 on this day of the month so many months after the given one. */
    private static long at(Calendar month, int monthsOn, int day) {
        Calendar c = (Calendar) month.clone();
        // The day is set to 1 before the month moves, so the month goes forward by exactly
        // monthsOn before the target day is set.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsOn);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are never reset, but integer division by 1000 drops them.
        return c.getTimeInMillis() / 1000;
    }

    private static TreeSet<String> days(long... seconds) {
        TreeSet<String> out = new TreeSet<>();
        // %tF takes epoch milliseconds and gives a yyyy-MM-dd date in the default time zone. The
        // marked keys are compared against this format.
        for (long s : seconds) out.add(String.format(Locale.US, "%tF", s * 1000));
        return out;
    }

    private static TreeSet<String> marked() {
        // The keys are copied into a TreeSet so the comparison with days() ignores map order.
        return new TreeSet<>(CalendarUtils.getMarkData().keySet());
    }

    /** Whether the function settings show the spirit's config from the server (only it offers the entry). */
    private static boolean loaded(ParentSettingsActivity settings) {
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof FunctionSettingFragment)) continue;
            // The provider is scoped to the fragment, so it returns the view model the fragment
            // itself uses.
            UserFunctionViewModel.FunctionState state = new ViewModelProvider(f).get(UserFunctionViewModel.class).getSettingsLiveData().getValue();
            return state != null && state.showConfig && settings.findViewById(R.id.group_elf).getVisibility() == View.VISIBLE;
        }
        // The method also returns false when no FunctionSettingFragment has been attached yet.
        return false;
    }

    /** The openType of each spirit state the home's page was told. */
    private List<Integer> spriteStates() {
        List<Integer> out = new ArrayList<>();
        // sentToPage is split into lines, and each line naming the sprite event is parsed as JSON
        // on its own.
        for (String line : home.sentToPage().split("\n")) {
            if (!line.contains("event_sprite_home_state_setting")) continue;
            out.add(com.google.gson.JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("data").get("openType").getAsInt());
        }
        return out;
    }

    /** The spirit's settings the stand-in holds for the user. */
    private com.google.gson.JsonObject sprite() {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(home.server.getBaseUrl() + "/api_index.php/student/parent_center/getSpriteConfig?userId=" + SessionManager.getSessionUid())
                .build()).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
        } catch (java.io.IOException e) {
            // sprite() runs inside until lambdas, which cannot throw checked exceptions, so an I/O
            // failure becomes a test failure instead.
            throw new AssertionError(e);
        }
    }

    /** Opens the parent settings from the home (the parent check answered) on this tab. */
    private ParentSettingsActivity openSettings(int tab) throws Exception {
        home.openView("system_setting", "{}");
        ParentSettingsJobTest.answerParentCheck(true);
        ParentSettingsActivity settings = started(ParentSettingsActivity.class);
        ((ViewGroup) settings.findViewById(R.id.gl_content_setting_views)).getChildAt(tab).performClick();
        HomePage.idle();
        return settings;
    }
}
