/*
 * Builds a dialog frame around content supplied by a subclass. initView inflates a shared layout,
 * finds the close button, content container and image view, then adds whatever createContent
 * returns into the container. The close button dismisses the dialog, and setElfImage swaps the
 * image once the views exist.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class ElfBaseDialog extends CommonDialog {
    /**
     * Drawable ids meant to be passed to setElfImage.
     */
    public static final int ELF_IMAGE_1 = R.drawable.ic_login_code_elf1;
    public static final int ELF_IMAGE_2 = R.drawable.ic_login_code_elf2;

    private View rootView;
    private View closeButton;
    private FrameLayout container;
    private ImageView elfImage;

    public ElfBaseDialog(FragmentManager fm) {
        super(fm);
    }

    /**
     * Does nothing before initView has run, since elfImage is only found there.
     */
    protected void setElfImage(int res) {
        if(elfImage != null){
            elfImage.setImageResource(res);
        }
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected abstract View createContent(Context context);

    @Override
    protected View initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vine_elf, null);
        closeButton = rootView.findViewById(R.id.iv_dialog_ui_close);
        container = rootView.findViewById(R.id.ll_dialog_ui_container);
        elfImage = rootView.findViewById(R.id.ll_dialog_common_image);
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        // Called only after the frame views are found. The returned view must not already have a
        // parent, or addView throws.
        View content = createContent(context);
        container.addView(content);
        return rootView;
    }

    @Override
    protected void onDestroy() {
        dismiss();
        super.onDestroy();
    }
}
