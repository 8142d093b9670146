package com.fendadex.mmears;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * STAND-IN screen for the English (mmears) module's pages, which are not part of this build: shows
 * which page was asked for and what it was handed (a level or the page's JSON).
 */
public class MmearsStandInActivity extends Activity {

    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_SCREEN) + "\n" + getIntent().getStringExtra(EXTRA_DATA));
        setContentView(text);
    }
}
