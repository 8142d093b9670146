/*
 * Shows DownloadProgressDialog with a course-download message and a close callback, then taps its
 * close icon to cancel. It checks the failure prompt that appears next and that backing out of
 * that prompt runs the callback exactly once.
 */
package com.fendadex.obberen.pad.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.obberen.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** A download the user cancels: the failure prompt, and what runs once it is closed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {

    @Test
    public void theFailurePromptClosedByBackRunsTheCallersCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        new DownloadProgressDialog(activity, closed::incrementAndGet).setMessage(R.string.download_course_notice).show();
        // Each idle runs the main-thread work the previous step queued, so the next view lookup
        // sees its result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_ui_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the failure prompt, not the progress dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.download_fail_notice), ((TextView) prompt.findViewById(R.id.iv_dialog_content)).getText().toString());

        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed.get());
    }
}
