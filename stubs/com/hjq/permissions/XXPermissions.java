// Stand-in for XXPermissions (com.hjq.permissions, not on Maven Central): checks permissions with the
// framework (overlay through Settings, all-files access through its app op) and requests them from a
// headless fragment: runtime permissions with requestPermissions, the special ones through their
// settings page; the result is checked again on return and reported to OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) { this.activity = activity; }

    public static XXPermissions with(Activity activity) { return new XXPermissions(activity); }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) if (!this.permissions.contains(p)) this.permissions.add(p);
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) if (!granted(context, p)) return false;
        return true;
    }

    private static boolean isSpecial(String p) {
        return Permission.SYSTEM_ALERT_WINDOW.equals(p) || Permission.MANAGE_EXTERNAL_STORAGE.equals(p);
    }

    private static boolean granted(Context context, String p) {
        if (Permission.SYSTEM_ALERT_WINDOW.equals(p)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? ((android.app.AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).unsafeCheckOpNoThrow(
                    "android:manage_external_storage", android.os.Process.myUid(),
                    context.getPackageName()) == android.app.AppOpsManager.MODE_ALLOWED
                    : granted(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(OnPermission callback) {
        if (isGranted(activity, permissions.toArray(new String[0]))) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    /** Headless fragment that asks for the permissions and reports once. */
    public static final class RequestFragment extends Fragment {
        private static final int CODE = 1025;
        List<String> permissions = Collections.emptyList();
        OnPermission callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (callback == null) { remove(); return; }
            for (String p : permissions) {
                if (isSpecial(p) && !granted(context, p)) {
                    String action = Permission.SYSTEM_ALERT_WINDOW.equals(p) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                            : Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
                    startActivityForResult(new Intent(action, Uri.parse("package:" + context.getPackageName())), CODE);
                    return;
                }
            }
            requestRuntime();
        }

        private void requestRuntime() {
            List<String> runtime = new ArrayList<>();
            for (String p : permissions) if (!isSpecial(p) && !granted(getActivity(), p)) runtime.add(p);
            if (runtime.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) report();
            else requestPermissions(runtime.toArray(new String[0]), CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == CODE) requestRuntime();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            if (requestCode == CODE) report();
        }

        private void report() {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
            for (String p : permissions) (granted(activity, p) ? granted : denied).add(p);
            boolean never = false;
            for (String p : denied) {
                if (!isSpecial(p) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(p)) never = true;
            }
            OnPermission cb = callback;
            callback = null;
            remove();
            if (!granted.isEmpty()) cb.hasPermission(granted, denied.isEmpty());
            if (!denied.isEmpty()) cb.noPermission(denied, never);
        }

        private void remove() {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
