/*
 * Sends the home page requestOpenView messages for course type 2 and checks which screen starts,
 * with what extras, or which toast shows. setUp opens the home before each test and tearDown
 * closes it. english sends one message, waits until an activity start is queued and takes that
 * intent.
 */
package com.fendadex.obberen.pad.ui.fragment;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendadex.mmears.MmearsStandInActivity;
import com.fendadex.think.mainpage.other.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's English (courseCateType 2) requestOpenView reaches /mmears/navigator through H5EventHandler. */
@RunWith(RobolectricTestRunner.class)
public class EnglishModuleTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    private static Intent english(String subModule, String param) throws Exception {
        // param is spliced in as raw text, so each caller passes ready JSON.
        HomePage.page("{\"action\":\"requestOpenView\",\"msgid\":\"m1\",\"courseCateType\":2,\"data\":{\"module\":\"en\",\"subModule\":\""
                + subModule + "\",\"param\":" + param + "}}");
        // peek leaves the intent queued; get below removes it, so later checks only see newer
        // starts.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anEnglishActionOpensTheModulesScreenWithThePagesData() throws Exception {
        Intent started = english("en_open_lookCourse", "{\"data\":{\"level\":\"A2\",\"lesson\":3}}");
        assertEquals(MmearsStandInActivity.class.getName(), started.getComponent().getClassName());
        // Only the data member of param reaches the screen, passed as its JSON text.
        assertEquals("{\"level\":\"A2\",\"lesson\":3}", started.getStringExtra(MmearsStandInActivity.EXTRA_DATA));
        // Besides starting the screen, the app tells the page the view opened natively.
        assertTrue(home.sentToPage().contains("\"type\":\"Native\""));
    }

    @Test
    public void anEnglishEvaluationLinkOpensTheWebPage() throws Exception {
        Intent started = english("en_evaluation_monthly",
                "{\"data\":{\"desc\":\"Monthly test\",\"data\":{\"value\":\"https://eval.example/report?id=7\",\"type\":7}}}");
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // The URL is taken from param.data.data.value, two data levels down.
        assertEquals("https://eval.example/report?id=7", started.getStringExtra("url"));
    }

    @Test
    public void aGradingRequestWithoutParamShowsAnError() throws Exception {
        // This message has no param member at all, unlike the ones english builds.
        HomePage.page("{\"action\":\"requestOpenView\",\"msgid\":\"m1\",\"courseCateType\":2,\"data\":{\"module\":\"en\",\"subModule\":\"en_evaluation_grading\"}}");
        assertTrue(eventually(() -> HomePage.toastShows("数据出错")));
    }
}
