package com.fendadex.think.mainpage.settings;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.think.mainpage.login.LoginMoreJobsTest.started;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.backend.MainPageService;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.login.LoginMoreJobsTest;
import com.fendadex.think.mainpage.setting.ParentSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The parent settings behind the parent check, from the home's system_setting. */
@RunWith(RobolectricTestRunner.class)
public class ParentSettingsJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = signedInHome();
    }

    /** A home with Ann signed in, her info held as the app holds it after its login. */
    static HomePage signedInHome() throws Exception {
        HomePage home = HomePage.open();
        LoginMoreJobsTest.startConfig(home);
        home.signIn("13800000000", "abc123", "Ann");
        UserInfoManager.fetchMyInfo().blockingFirst();
        return home;
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void parentSettingsBehindTheParentCheck() throws Exception {
        // The storage the settings read, and 64 KB of other resources cached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File cached = new File(StorageUtils.getCacheDirPath(), "cached.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[64 * 1024]);
        home.openView("system_setting", "{}");
        answerParentCheck(false);
        assertTrue("a wrong answer is refused", until(() -> dialogShows("验证失败")));
        home.openView("system_setting", "{}");
        answerParentCheck(true);
        ParentSettingsActivity settings = started(ParentSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        assertTrue("the account shows", until(() -> holds(screen, "13800000000")));

        // Account: bind WeChat by its QR code, then unbind it.
        LoginMoreJobsTest.wechatHostsToStandIn();
        MainPageService service = MainPageService.of(home.server);
        assertTrue("the account page lies beside the tabs, on screen", onPage((ViewGroup) screen, settings.findViewById(R.id.vp_content_setting_views), settings.findViewById(R.id.tv_wechatBindState)));
        settings.findViewById(R.id.tv_wechatBindState).performClick();
        assertTrue(until(() -> dialogView(R.id.iv_qrCode) != null && ((ImageView) dialogView(R.id.iv_qrCode)).getDrawable() != null));
        service.wechatCode("openid-ann", "");
        assertTrue(until(() -> "openid-ann".equals(service.wechatOf("13800000000"))));
        assertTrue(until(() -> holds(screen, "已绑定")));
        settings.findViewById(R.id.tv_wechatBindState).performClick();
        assertTrue(until(() -> dialogShows("是否更换或解除绑定")));
        tap("是否更换或解除绑定", R.id.tv_message_cancel);
        assertTrue(until(() -> service.wechatOf("13800000000") == null));

        // Function settings: the class reminder off is saved.
        tab(settings, 1);
        assertTrue(until(() -> ((android.widget.Checkable) settings.findViewById(R.id.sb_switchClassNotify)).isChecked()));
        settings.findViewById(R.id.sb_switchClassNotify).performClick();
        assertTrue(until(() -> remindSwitch() == 0));
        // Eye protection with the overlay allowed: a finger drags the strength end to end, to the overlay's last level.
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.sb_switch).performClick();
        HomePage.dragAcross(settings.findViewById(R.id.sb_progress));
        assertEquals(8, AppPrefs.getEyeshieldLevel());

        // Clear the cache: its size shows, clearing the other resources removes them.
        tab(settings, 2);
        assertTrue(until(() -> holds(screen, "当前缓存大小：64.00KB")));
        RecyclerView rows = settings.findViewById(R.id.recyclerview);
        assertTrue(until(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 900, 900);
            return row(rows, "其他资源") != null;
        }));
        row(rows, "其他资源").findViewById(R.id.tv_clear).performClick();
        assertTrue(until(() -> dialogShows("确定清除其他资源，这将会导致下次观看资源需要重新加载")));
        tap("确定清除其他资源，这将会导致下次观看资源需要重新加载", R.id.tv_message_confirm);
        assertTrue("cleared", until(() -> !cached.exists()));

        // About us, then log out from the account page.
        tab(settings, 4);
        assertTrue(holds(screen, "当前版本：1.0.0"));
        tab(settings, 0);
        settings.findViewById(R.id.tv_btnChangeLogin).performClick();
        assertTrue(until(() -> dialogShows("温馨提示")));
        tap("温馨提示", R.id.tv_message_confirm);
        assertTrue("logged out", until(() -> !SessionManager.isLoggedIn()));
    }

    /** Whether the control shows on the tab's page, within the screen laid out at 1280x800. */
    private static boolean onPage(ViewGroup screen, View page, View control) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 800);
        android.graphics.Rect p = new android.graphics.Rect(0, 0, page.getWidth(), page.getHeight());
        android.graphics.Rect c = new android.graphics.Rect(0, 0, control.getWidth(), control.getHeight());
        screen.offsetDescendantRectToMyCoords(page, p);
        screen.offsetDescendantRectToMyCoords(control, c);
        return control.isShown() && !c.isEmpty() && p.contains(c) && p.bottom <= 800;
    }

    /** The row of the cache list whose size line names this category, or null. */
    private static View row(RecyclerView rows, String category) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView size = rows.getChildAt(i).findViewById(R.id.tv_sourceMemory);
            if (size != null && size.getText().toString().contains(category)) return rows.getChildAt(i);
        }
        return null;
    }

    /** Taps a view of the shown dialog that holds this text. */
    private static void tap(String text, int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) {
                d.getWindow().getDecorView().findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** A view of a shown dialog, or null. */
    private static View dialogView(int id) {
        try {
            return shownView(id);
        } catch (AssertionError e) {
            return null;
        }
    }

    /** The class reminder switch the stand-in holds for the user (1 on). */
    private int remindSwitch() {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(home.server.getBaseUrl() + "/api_index.php/student/parent_center/getGoClassRemindConfig?userId=" + SessionManager.getSessionUid())
                .build()).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data").get("switch").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a tab of the settings' bottom bar. */
    private static void tab(ParentSettingsActivity settings, int index) throws Exception {
        ((ViewGroup) settings.findViewById(R.id.gl_content_setting_views)).getChildAt(index).performClick();
        HomePage.idle();
    }

    /** Taps the numbers the parent check asks for (in Chinese numerals), or the wrong ones. */
    /** Taps the numbers the parent check asks for (in Chinese numerals), in their order, or reversed for a wrong answer. */
    public static void answerParentCheck(boolean right) throws Exception {
        assertTrue(until(() -> dialogView(R.id.tv_topic) != null));
        String topic = ((TextView) shownView(R.id.tv_topic)).getText().toString();
        List<Integer> asked = new ArrayList<>();
        for (String part : topic.substring(topic.indexOf(' ')).trim().split("\\s+")) {
            for (int n = 1; n <= 9; n++) if (ParentVerifyDialog.toChineseNumeral(n).equals(part)) asked.add(n);
        }
        assertEquals(topic, 3, asked.size());
        if (!right) java.util.Collections.reverse(asked);
        RecyclerView points = (RecyclerView) shownView(R.id.rv_index);
        points.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        points.layout(0, 0, 900, 900);
        for (int n : asked) points.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        HomePage.idle();
    }
}
