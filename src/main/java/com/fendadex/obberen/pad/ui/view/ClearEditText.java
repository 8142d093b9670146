/*
 * Adds a clear icon to an AppCompatEditText as its right compound drawable. A focus listener and a
 * text watcher both update the icon, and onTouchEvent treats a release inside the icon's area as a
 * clear.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText with a clear icon at its right end, shown while it has focus and text; a tap on
 * the icon empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right compound drawable; one set in the layout is used as the icon,
        // otherwise a system icon is used.
        Drawable right = getCompoundDrawables()[2];
        clearDrawable = right != null ? right : context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawables' own bounds, so the icon needs them set or it
        // would not show.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // A caller that sets its own focus listener replaces this one, and the icon then no longer
        // follows focus.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the icon's left edge to the right padding. With width 400,
        // paddingRight 10 and a 48 px icon with no drawable padding, x must be between 342 and
        // 390.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
            // Emptying the text triggers onTextChanged, which hides the icon; returning true
            // consumes the release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
