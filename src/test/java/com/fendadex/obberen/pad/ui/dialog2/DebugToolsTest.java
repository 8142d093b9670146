package com.fendadex.obberen.pad.ui.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.think.mainpage.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * In a debug build the splash shows the floating tool, whose settings button opens the
 * environment dialog; the environment chosen there is the one the hosts come from after the app's
 * restart. Confirming logs out and restarts the app (the process exits), so surefire runs this
 * class in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @Test
    public void theFloatingToolsEnvironmentChoiceSwitchesTheHosts() {
        Application app = RuntimeEnvironment.getApplication();
        KLConfigs.getStaticConfig().debug = true;
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        String releaseHost = ServiceHosts.getServiceUrl(15);

        Robolectric.buildActivity(SplashActivity.class).setup();
        View tool = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (root.findViewById(R.id.iv_setting) != null) tool = root;
        }
        tool.findViewById(R.id.iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.rb_dev) != null) dialog = shown;
        }
        dialog.findViewById(R.id.rb_dev).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        // What the restart does: the environment is read afresh.
        ServiceHosts.environmentCache.reset();
        assertNotEquals(releaseHost, ServiceHosts.getServiceUrl(15));
        assertEquals(2, ServiceHosts.environmentCache.get().intValue());
    }
}
