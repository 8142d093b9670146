/*
 * Shows a toast, then after 5000 ms on the UI thread opens the main page through KlzzNavigator
 * with toMainPageFlag(true), and finishes so this screen leaves the back stack.
 */
package com.fendadex.think.mainpage.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;

public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lauch);

        ToastUtils.showShort("5秒后跳转");

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                KlzzNavigator.getInstance(LaunchActivity.this).toMainPageFlag(true);
                finish();
            }
        }, 5000);
    }
}
