// Stand-in for Android-PickerView (com.bigkoo.pickerview, not on Maven Central): a panel with Cancel / title / Submit over wheels (android.widget.NumberPicker),
// shown in a Dialog at the bottom of the screen. The panel is the field "contentContainer" (the app reflects on it).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    /** The content panel. */
    protected ViewGroup contentContainer;
    protected final LinearLayout wheels;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        context = options.context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        RelativeLayout bar = new RelativeLayout(context);
        Button cancel = button("btnCancel", "取消", options.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        bar.addView(cancel, lp);
        TextView title = new TextView(context);
        title.setText(options.titleText);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(title, lp);
        Button submit = button("btnSubmit", "确定", options.submitColor);
        submit.setOnClickListener(v -> { onSubmit(v); dismiss(); });
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        bar.addView(submit, lp);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheels = new LinearLayout(context);
        wheels.setGravity(options.textGravity);
        panel.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer = panel;
    }

    private Button button(String idName, String text, int color) {
        Button b = new Button(context);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        b.setId(id != 0 ? id : View.generateViewId());
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(mPickerOptions.textSizeSubmitCancel);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    /** Adds one wheel, with its label beside it (center label) or after each value. */
    protected NumberPicker addWheel(int min, int max, int value, String label, int xOffset) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(mPickerOptions.cyclic);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent, context.getResources().getDisplayMetrics());
        // Content text size takes effect only on Android 10 and later here, because
        // NumberPicker.setTextSize exists only from that API level; the library's own wheels apply
        // it on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) picker.setTextSize(textPx);
        picker.setMinimumHeight((int) (mPickerOptions.itemsVisibleCount * textPx * mPickerOptions.lineSpacingMultiplier));
        boolean hasLabel = label != null && !label.isEmpty();
        if (hasLabel && !mPickerOptions.centerLabel) picker.setFormatter(v -> v + label);
        LinearLayout column = new LinearLayout(context);
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.setTranslationX(xOffset);
        column.addView(picker);
        if (hasLabel && mPickerOptions.centerLabel) {
            TextView tv = new TextView(context);
            tv.setText(label);
            column.addView(tv);
        }
        wheels.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    protected abstract void onSubmit(View submitButton);

    public <T extends View> T findViewById(int id) { return contentContainer.findViewById(id); }

    /**
     * This stub always opens a Dialog pinned to the bottom of the screen. Android-PickerView by
     * default adds the panel to the activity's decor view, and uses a dialog only when asked to.
     */
    public void show() {
        if (isShowing()) return;
        if (contentContainer.getParent() instanceof ViewGroup) ((ViewGroup) contentContainer.getParent()).removeView(contentContainer);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public boolean isShowing() { return dialog != null && dialog.isShowing(); }

    public void dismiss() { if (dialog != null) dialog.dismiss(); }
}
