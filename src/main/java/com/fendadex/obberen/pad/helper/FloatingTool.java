/*
 * Shows a debug-only draggable button in a system overlay window, built once and then re-added or
 * removed by the static show and hide calls. The button's layout parameters are shared with its
 * touch listener, which moves the window on drag. On release, the listener either saves the
 * position to shared preferences for the next construction or toggles a wider state that reveals
 * the settings icon. The settings icon opens the environment dialog on the current top activity.
 * Showing requires the overlay permission, checked through the app-ops service.
 */
package com.fendadex.obberen.pad.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ActivityUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class FloatingTool {
    private final View floatView;
    private final View settingView;
    private final View logView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private SharedPreferences prefs;
    private boolean moved = true;
    private boolean showing;

    /**
     * Kept after hide so a later show re-adds the same view instead of inflating a new one.
     */
    private static FloatingTool instance;

    public static void show() {
        if (!KLConfigs.isDebug())
            return;
        if (hasOverlayPermission(Utils.getApp())) {
            // Construction ends by adding the view, so a first show needs no separate add.
            if (instance == null) {
                instance = new FloatingTool();
            } else {
                if (!instance.isShowing()) {
                    instance.addToWindow();
                }
            }
        }
    }

    public static void hide() {
        if (instance != null) {
            if (instance.isShowing()) {
                instance.remove();
            }
        }
    }


    private FloatingTool() {
        View floatView = LayoutInflater.from(ActivityUtils.getTopActivity()).inflate(R.layout.layout_float_tool, null);
        this.floatView = floatView;

        settingView = floatView.findViewById(R.id.iv_setting);
        this.logView = floatView.findViewById(R.id.iv_log);

        SettingsClickListener settingsClickListener = new SettingsClickListener();
        settingView.setOnClickListener(settingsClickListener);
        logView.setOnClickListener(settingsClickListener);

        floatView.setOnTouchListener(new DragTouchListener());

        windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Android O and later only allow TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The overlay takes no key focus, and touches outside its bounds go to the windows behind
        // it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = AutoSizeUtils.dp2px(ActivityUtils.getTopActivity(), 50);
        layoutParams.height = AutoSizeUtils.dp2px(ActivityUtils.getTopActivity(), 50);
        // The same preference file and keys are written on drag release, so a new instance
        // reappears where the last drag ended.
        prefs = Utils.getApp().getSharedPreferences("FloatingSettingManager", Context.MODE_PRIVATE);
        int defaultPosX = prefs.getInt("params_x", 0);
        int defaultPosY = prefs.getInt("params_y", 0);
        layoutParams.x = defaultPosX;
        layoutParams.y = defaultPosY;

        // With top-left gravity the saved x and y are pixel offsets from the top-left corner; with
        // nothing saved the button starts at 0, 0.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        addToWindow();
    }

    /**
     * Check for whether the operation is allowed by the AppOpsManager.
     */
    private static boolean isOpAllowed(Context context, int op) {
        // Starting from MODE_ERRORED means the result is false unless the app-ops call itself
        // reports MODE_ALLOWED.
        int property = AppOpsManager.MODE_ERRORED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOp is looked up by reflection; if the lookup or the call throws, the
                // permission counts as missing.
                Method m = mAppOpsManager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                property = (int) m.invoke(mAppOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                Log.e("FloatingSettingManager", " property: " + property);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.e("FloatingSettingManager", "Below API 19 cannot invoke!");
        }

        return property == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Check for SYSTEM_ALERT_WINDOW permission.
     */
    private static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
            // 24 is the app op code of SYSTEM_ALERT_WINDOW
            return isOpAllowed(context, 24);
        }

        // Below API 19 the answer comes from one bit of the application flags.
        return (context.getApplicationInfo().flags & 0x8000000) == 0x8000000;
    }

    private void addToWindow() {
        windowManager.addView(floatView, layoutParams);
        showing = true;
    }

    public void remove() {
        // Removal happens only while the view is attached; otherwise showing is left as it was.
        if (windowManager != null && floatView != null && floatView.isAttachedToWindow()) {
            windowManager.removeView(floatView);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;
        private int downX;
        private int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int rawX, rawY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts as a possible tap; the move branch upgrades it to a drag.
                    moved = false;
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // The window follows each step from the previous event, while the drag
                    // decision uses the total distance from the press point.
                    int dx = rawX - lastX;
                    int dy = rawY - lastY;

                    // Example: a press at (100, 200) and a move to (130, 260) is 60 px vertically,
                    // over the 50 px limit, so release will save the position instead of toggling.
                    if (Math.abs(downX - rawX) > 50 || Math.abs(downY - rawY) > 50) {
                        moved = true;
                    }

                    lastX = rawX;
                    lastY = rawY;

                    layoutParams.x += dx;
                    layoutParams.y += dy;

                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:

                    // A drag stores the window position for the next construction. A tap instead
                    // toggles the expanded state and resizes the window.
                    if (moved) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("params_x", layoutParams.x);
                        edit.putInt("params_y", layoutParams.y);
                        edit.apply();
                    } else {

                        if (settingView.getVisibility() == View.VISIBLE) {
                            settingView.setVisibility(View.GONE);
                            logView.setVisibility(View.GONE);
                            // Collapsing hides both icons and returns to the 50 dp square;
                            // expanding shows only the settings icon and doubles the width to 100
                            // dp.
                            layoutParams.width = AutoSizeUtils.dp2px(ActivityUtils.getTopActivity(), 50);
                        } else {
                            settingView.setVisibility(View.VISIBLE);
                            layoutParams.width = AutoSizeUtils.dp2px(ActivityUtils.getTopActivity(), 100);
                        }

                        windowManager.updateViewLayout(v, layoutParams);
                    }

                    downX = 0;
                    downY = 0;
                    break;
            }
            // Returning false leaves each event unconsumed by this listener, so the view's own
            // touch handling still runs.
            return false;
        }
    }

    private class SettingsClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only the settings icon opens a dialog; the log icon only reaches the click tracking.
            // The cast requires ActivityUtils.getTopActivity() to return a FragmentActivity here.
            switch (v.getId()) {
                case R.id.iv_setting:
                    FragmentActivity current = (FragmentActivity) ActivityUtils.getTopActivity();
                    new EnvironmentDialog(current, current.getSupportFragmentManager()).show();
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }


    }
}
