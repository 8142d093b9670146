/*
 * Builds a cancelable, full-screen dialog fragment that shows a given QR bitmap in its envelope
 * layout. Everything is set up in the constructor.
 */
package com.fendadex.think.airecord.boutique;

import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.think.airecord.R;

public final class EnvelopeDialog extends BaseDialogFragment.DialogFragmentBuilder<EnvelopeDialog> {

    public EnvelopeDialog(FragmentActivity activity, Bitmap qrCode) {
        super(activity);
        setContentView(R.layout.dialog_envelope);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(true);

        ImageView qrView = findViewById(R.id.iv_qr_envelope);
        // A null bitmap leaves the image view with whatever image the layout defines.
        if (qrCode != null) {
            qrView.setImageBitmap(qrCode);
        }
    }
}
