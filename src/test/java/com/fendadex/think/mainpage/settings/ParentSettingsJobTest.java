package com.fendadex.think.mainpage.settings;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.think.mainpage.login.LoginMoreJobsTest.started;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.helper.GlobalState;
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

import java.util.ArrayList;
import java.util.List;

/** Job 24: the parent settings behind the parent check, from the home's system_setting. */
@RunWith(RobolectricTestRunner.class)
public class ParentSettingsJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        LoginMoreJobsTest.startConfig(home);
        home.signIn("13800000000", "abc123", "Ann");
        // the signed-in user's info, as the app holds it after its login
        UserInfoManager.fetchMyInfo().blockingFirst();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void parentSettingsBehindTheParentCheck() throws Exception {
        home.openView("system_setting", "{}");
        answerParentCheck(false);
        assertTrue("a wrong answer is refused", until(() -> dialogShows("验证失败")));
        home.openView("system_setting", "{}");
        answerParentCheck(true);
        ParentSettingsActivity settings = started(ParentSettingsActivity.class);
        assertTrue("the account shows", until(() -> holds(settings.getWindow().getDecorView(), "13800000000")));
    }

    /** Taps the numbers the parent check asks for (in Chinese numerals), or the wrong ones. */
    private static void answerParentCheck(boolean right) throws Exception {
        assertTrue(until(() -> {
            try {
                return shownView(R.id.tv_topic) != null;
            } catch (AssertionError e) {
                return false;
            }
        }));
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
