/*
 * Builds its layout in code, without resources: a title, restart and close buttons, and the crash
 * stack in a scroll view. Both buttons first tell the callback, if one came in the Intent, then
 * finish and kill the process; restart also starts the app's launcher activity in a fresh task.
 */
package com.fendadex.obberen.pad.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 崩溃页: shows the stack of the crash; "重新启动" starts the app again, "关闭" ends it.
 */
public class CrashActivity extends Activity {

    private CrashHelper.CrashCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deserialized from the Intent extra; null when none was passed, which is why both
        // handlers check it.
        callback = (CrashHelper.CrashCallback) getIntent().getSerializableExtra(CrashHelper.EXTRA_CALLBACK);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("程序出现异常");
        root.addView(title);
        Button restart = new Button(this);
        restart.setText("重新启动");
        restart.setOnClickListener(v -> restart());
        root.addView(restart);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(v -> close());
        root.addView(close);
        ScrollView scroll = new ScrollView(this);
        TextView stack = new TextView(this);
        // A missing extra leaves the stack view empty.
        stack.setText(getIntent().getStringExtra(CrashHelper.EXTRA_STACK));
        scroll.addView(stack);
        root.addView(scroll);
        setContentView(root);
    }

    private void restart() {
        if (callback != null) {
            callback.onRestart();
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // restart only ends the process.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // NEW_TASK with CLEAR_TASK starts the launcher activity in a new task and discards the
            // activities of the old one.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
        // Ends this process right after the start request, so nothing of the crashed run remains
        // in memory.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void close() {
        if (callback != null) {
            callback.onFinish();
        }
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
