package com.fendadex.obberen.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendadex.backend.BackendServer;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.api.ServiceHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.browser.ConchJNI;

/**
 * The README's start command: starts the backend stand-in, points every host at it, runs the app
 * under Robolectric from its manifest (the Application, then the launcher Activity), agrees to the
 * privacy dialog as a user would, follows each Activity the app starts (handing a finished one's
 * result back to the one that asked for it) and prints what each screen holds; on the home it plays
 * the page's side of the Laya bridge (initH5, a requestData, the enter-home view) and prints what
 * native answers. Not a CI test (surefire's default names leave it out):
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        System.out.println("START: backend stand-in at " + server.getBaseUrl());
        // The process start creates the manifest's providers (Robolectric creates them when asked); the host disk reports free space.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        // The storage permissions the home asks for are granted, as a user would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // A player started before it has a source reports an error, as on a device, instead of failing the host.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("START: crash on " + thread.getName());
            e.printStackTrace(System.out);
            if (crash != null) crash.uncaughtException(thread, e);
        });
        ConchJNI.setJSListener(script -> {
            Matcher m = Pattern.compile("nativeCallJSB64\\('([^']*)'\\)").matcher(script);
            System.out.println("START: native -> page: " + (m.find() ? new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8) : script));
        });
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("START: the manifest names no launcher Activity");
            return;
        }
        // Each Activity started, with the one that started it and its request code (-1: no result asked).
        List<Object[]> running = new ArrayList<>();
        running.add(new Object[]{launch(found.get(0).activityInfo.name, main), null, -1});
        String[] page = {"initH5", "requestData", "enterHomePage_action"};
        int pageStep = 0;
        for (int step = 0; step < 300 && !running.isEmpty(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && click(dialog.getWindow().getDecorView(), "btn_privacy_agree")) {
                    System.out.println("START: privacy dialog shown, agreed");
                }
            }
            Activity top = (Activity) running.get(running.size() - 1)[0];
            if (!top.isFinishing() && top.getClass().getSimpleName().equals("BannerActivity") && step % 10 == 0) {
                show(top);
                if (click(top.getWindow().getDecorView(), "tv_skip")) System.out.println("START: boot ad shown, skipped");
            }
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                show(top);
                running.add(new Object[]{launch(next.intent.getComponent().getClassName(), next.intent), top, next.requestCode});
                continue;
            }
            for (Object[] each : new ArrayList<>(running)) {
                Activity activity = (Activity) each[0];
                if (!activity.isFinishing()) continue;
                show(activity);
                System.out.println("START: " + activity.getClass().getName() + " finished, result " + shadowOf(activity).getResultCode());
                running.remove(each);
                if (each[1] != null && (int) each[2] >= 0 && !((Activity) each[1]).isFinishing()) {
                    shadowOf((Activity) each[1]).callOnActivityResult((int) each[2], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
            }
            // The home: once the page is loaded (the runtime was handed its URL), play the page's side.
            if (pageStep < page.length && step % 20 == 0 && top instanceof ContainerActivity && ConchJNI.getScripts().stream().anyMatch(x -> x.contains("setHref"))) {
                JsonObject message = new JsonObject();
                JsonObject data = new JsonObject();
                String action = page[pageStep];
                if (action.equals("requestData")) {
                    data.addProperty("domain", server.getBaseUrl());
                    data.addProperty("path", "/api_index.php/index/check_device/checkDeviceStatus");
                    JsonObject param = new JsonObject();
                    param.addProperty("device_id", "start-app");
                    data.add("param", param);
                } else if (!action.equals("initH5")) {
                    data.addProperty("module", action);
                    action = "requestOpenView";
                }
                message.addProperty("action", action);
                message.addProperty("msgid", "start-" + pageStep++);
                message.add("data", data);
                System.out.println("START: page -> native: " + message);
                ConchJNI.callJava(JSInterface.class.getName(), "callJsEvent", BridgeAction.msgH5, message.toString());
            }
        }
        if (!running.isEmpty()) show((Activity) running.get(running.size() - 1)[0]);
        server.stop();
    }

    private static Activity launch(String name, Intent intent) throws Exception {
        System.out.println("START: starting " + name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity) {
        System.out.println("START: " + activity.getClass().getName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog " + dialog.getClass().getName() + ":");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static boolean click(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return view != null && view.isShown() && view.performClick();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
