/*
 * Callbacks fired by CourseReportDialog's again, share and close buttons.
 */
package com.fendadex.think.airecord.lesson;

import android.graphics.Bitmap;

public interface CourseReportListener {

    void onAgain();

    void onShare(Bitmap qrCode);

    void onClose();

}
