package com.fendadex.obberen.pad.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.think.mainpage.auth.SessionManager.AuthorizationHolder;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;

/**
 * The home as the start leaves it (ContainerActivity with H5Fragment at its root, Laya up) against a
 * backend stand-in, and the page's side of the Laya bridge: what the page sends, what native answers,
 * what the screens show. Tests open it in @Before and close it in @After.
 */
public final class HomePage {
    public final BackendServer server;
    public final ActivityController<ContainerActivity> controller;
    /** Scripts of earlier tests (the bridge keeps its last 500), told apart by identity. */
    private final Set<String> earlier = Collections.newSetFromMap(new IdentityHashMap<>());

    private HomePage() throws Exception {
        earlier.addAll(ConchJNI.getScripts());
        // A device answers start() on a player with no source with error -38; Robolectric does so only when told.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        idle();
        // What the end of H5Fragment's cloud animation does (the animation does not end on the JVM host).
        ((H5Fragment) controller.get().getSupportFragmentManager().getFragments().get(0)).initLaya();
        idle();
    }

    public static HomePage open() throws Exception {
        return new HomePage();
    }

    /** Signs in as a user of the stand-in, as the login screen does (the login call, then the app holds the user). */
    public void signIn(String mobile, String password, String name) {
        server.addUser(mobile, password, name);
        UserBean user = ApiService.getInstance().getLoginApi().login(new LoginBean(mobile, password, 86, "pad-1")).blockingFirst();
        // The token's expiry, which the app takes from the user info it reads after a login, held before the
        // user is: the requests that the new user sets off at once would otherwise each renew the token, and
        // one (or the test's next) would go out with a dropped one.
        AuthorizationHolder.setExpiredTime2(Long.parseLong(user.getTokenExpired()));
        RouterServices.getLoginService().saveUserBean(user);
    }

    public void close() throws Exception {
        // The bus is static: a home left alive would take the next test's page messages too.
        controller.pause().stop().destroy();
        server.stop();
        // What a course download leaves in static state.
        GlobalState.clearItems();
        GlobalState.courseAdapter = null;
        Field okDownload = OkDownload.class.getDeclaredField("singleton");
        okDownload.setAccessible(true);
        okDownload.set(null, null);
        OkDownloadProvider.context = null;
        // The eye-shield overlay, made at the home's stop, holds this test's window manager.
        Field floatToast = FloatToast.class.getDeclaredField("instance");
        floatToast.setAccessible(true);
        floatToast.set(null, null);
    }

    /** The page's requestOpenView of a module with its param (a JSON text). */
    public void openView(String module, String param) throws Exception {
        page("{\"action\":\"requestOpenView\",\"msgid\":\"m1\",\"data\":{\"module\":\"" + module + "\",\"param\":" + param + "}}");
    }

    /** The page's call into Java, as the Laya runtime makes it. */
    public static void page(String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.msgH5, message);
        idle();
    }

    /** What native sent back to the page since the home opened (karen.native.nativeCallJSB64, decoded). */
    public String sentToPage() {
        StringBuilder out = new StringBuilder();
        for (String script : ConchJNI.getScripts()) {
            if (earlier.contains(script)) continue;
            int start = script.indexOf("nativeCallJSB64('");
            if (start >= 0) {
                String b64 = script.substring(start + 17, script.lastIndexOf("')"));
                out.append(new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return out.toString();
    }

    /** The page on top of the home's activity (dialogs aside). */
    public Fragment top() {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i > 0; i--) if (!(fragments.get(i) instanceof DialogFragment)) return fragments.get(i);
        return fragments.get(0);
    }

    /** Runs the main looper until a page of this type is on top (at most 30 s): work on other threads posts to it. */
    public <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300 && !type.isInstance(top()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("shown: " + top(), type.isInstance(top()));
        return type.cast(top());
    }

    public static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    public static View shownView(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view != null) return view;
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    public static boolean toastShows(String text) {
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && holds(toast.getView(), text)) return true;
        }
        return false;
    }

    /** Whether a TextView in this view's tree shows the text. */
    public static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finger's tap at the middle of this view: the touch goes to whichever view there takes it. */
    public static void tapOn(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's drag across this view from its start to its end, in ten steps. */
    public static void dragAcross(android.view.View view) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i < 10 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, view.getWidth() * i / 10f, view.getHeight() / 2f, 0));
        }
    }

    /** Idles until the check holds: work on a background thread posts its outcome to the main looper. */
    public static boolean eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) idle();
        return check.getAsBoolean();
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
