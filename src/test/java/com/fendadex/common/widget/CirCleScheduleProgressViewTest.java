/*
 * Checks that the ring, after two progress values are set and show() runs, draws the later value
 * as its label. The view is laid out at 200 by 200 in a Robolectric activity. The main looper is
 * then advanced one second so the animation can finish. A Canvas subclass records every drawText
 * string for the assertion.
 */
package com.fendadex.common.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ring's animated progress: what it shows once the animation has run. */
@RunWith(RobolectricTestRunner.class)
public class CirCleScheduleProgressViewTest {

    @Test
    public void aProgressSetAgainIsTheOneTheRingAnimatesTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CirCleScheduleProgressView ring = new CirCleScheduleProgressView(activity);
        activity.setContentView(ring, new ViewGroup.LayoutParams(200, 200));
        // Runs the queued main-looper work, including layout, so the ring has its 200 by 200 size
        // before any progress is set.
        shadowOf(Looper.getMainLooper()).idle();
        ring.setProgress(30);
        ring.setProgress(80);
        ring.show();
        // One second of fake main-looper time, so the assertion holds only if the animation ends
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String> texts = new ArrayList<>();
        // Only drawText is overridden, so other drawing goes to the bitmap as usual while each
        // label string is collected.
        ring.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertTrue(texts.toString(), texts.contains("80%"));
    }
}
