/*
 * Callbacks the star summary dialog fires for replay, share, homework and finish clicks.
 */
package com.fendadex.think.airecord.boutique;

import android.graphics.Bitmap;

public interface CongratulateStarListener {
    void onAgain();

    void onShare(Bitmap qrCode);

    void onHomework(int onlineWorkId);

    void onFinish();
}
