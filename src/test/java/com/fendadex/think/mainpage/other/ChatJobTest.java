/*
 * Tests that two home actions open ChatWindow, a dialog holding a WebView on the server's chat
 * page, and how each one closes. shownChat finds the dialog among Robolectric's shown dialogs, and
 * loaded reads the URL its WebView last loaded. The tests poll both through eventually.
 */
package com.fendadex.think.mainpage.other;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer-service chat window (open_online_service) and the evaluation service (evaluation_service) from the home. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        // Each test runs signed in as this user.
        home.signIn("13800000000", "abc123", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    private static ChatWindow shownChat() {
        // Returns the first showing ChatWindow, or null when none is showing; the close checks
        // wait for that null.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ChatWindow && d.isShowing()) return (ChatWindow) d;
        return null;
    }

    private static String loaded(ChatWindow chat) {
        WebView web = chat == null ? null : chat.getWebView();
        // Gives an empty string rather than null when there is no window, WebView or loaded URL,
        // so the startsWith checks fail quietly until the page has loaded.
        return web == null || shadowOf(web).getLastLoadedUrl() == null ? "" : shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void chatWindowLoadsTheServicePageAndTheActionClosesIt() throws Exception {
        home.openView("open_online_service", "{\"serviceType\":1}");
        assertTrue(eventually(() -> dialogShows("小星星正在为您服务...")));
        // Only the prefix is compared, so the partnerid value itself is not checked; type=1
        // follows from serviceType 1.
        String prefix = home.server.getBaseUrl() + "/chat/h5?type=1&partnerid=";
        assertTrue(loaded(shownChat()), eventually(() -> loaded(shownChat()).startsWith(prefix)));
        // This chat can be dismissed by back or an outside touch, unlike the evaluation chat
        // below.
        assertTrue(shadowOf(shownChat()).isCancelable());

        // The same action again closes the window.
        home.openView("open_online_service", "{\"serviceType\":1}");
        // A second identical action on an open window closes it.
        assertTrue(eventually(() -> shownChat() == null));
    }

    @Test
    public void evaluationServiceIsTheChatOfType10ThatOnlyItsCloseEnds() throws Exception {
        home.openView("evaluation_service", "{}");
        assertTrue(eventually(() -> dialogShows("小星星正在为您服务...")));
        ChatWindow chat = shownChat();
        // type=10 appears even though the action passed no serviceType.
        assertTrue(eventually(() -> loaded(chat).startsWith(home.server.getBaseUrl() + "/chat/h5?type=10&")));
        // Not cancelable, so only the close icon dismisses it.
        assertFalse(shadowOf(chat).isCancelable());
        chat.findViewById(com.fendadex.obberen.pad.R.id.iv_chat_close).performClick();
        assertTrue(eventually(() -> shownChat() == null));
    }
}
