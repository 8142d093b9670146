// Stand-in for getActivity's Toast library (com.hjq.toast, not on Maven Central): shows the text in
// an android.widget.Toast on the main thread, inside the layout given to setView when one is set.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {
    private static Application sApplication;
    private static int sLayoutId;
    private static Toast sToast;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setView(int layoutId) {
        sLayoutId = layoutId;
    }

    /**
     * An unknown resource id makes getText throw here, while the library catches that and shows
     * the id number as text.
     */
    public static void show(int id) {
        if (sApplication != null) show(sApplication.getText(id));
    }

    public static void show(CharSequence text) {
        if (sApplication == null || text == null || text.length() == 0) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HANDLER.post(() -> show(text));
            return;
        }
        if (sToast != null) sToast.cancel();
        int duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (sLayoutId == 0) {
            sToast = Toast.makeText(sApplication, text, duration);
        } else {
            View view = LayoutInflater.from(sApplication).inflate(sLayoutId, null);
            TextView message = view.findViewById(android.R.id.message);
            if (message == null) message = findTextView(view);
            if (message != null) message.setText(text);
            sToast = new Toast(sApplication);
            sToast.setView(view);
            sToast.setDuration(duration);
        }
        sToast.show();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView tv = findTextView(group.getChildAt(i));
                if (tv != null) return tv;
            }
        }
        return null;
    }
}
