/*
 * Wraps an inflated EditText and a counter TextView, so the counter shows typed length over the
 * maximum after every edit while a LengthFilter caps input at that maximum. One optional outside
 * TextWatcher receives every callback, and afterTextChanged is forwarded only after the counter is
 * updated.
 */
package com.fendadex.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.common.R;

public class CountTextView extends FrameLayout {
    private EditText mEtSuggest;
    /**
     * Default cap, applied by initView through setMaxCount.
     */
    private int mMaxCount = 200;
    private TextWatcher mWatcher;

    public CountTextView(@NonNull Context context) {
        this(context, null);
    }

    public CountTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = FrameLayout.inflate(context, R.layout.layout_count_text_view, this);
        mEtSuggest = view.findViewById(R.id.et_suggest);
        TextView tvCount = view.findViewById(R.id.tv_textCount);
        mEtSuggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mWatcher != null) {
                    mWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mWatcher != null) {
                    mWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text, spaces included, whereas getText trims: "ab " shows 3/200
                // but getText returns "ab".
                tvCount.setText(String.format("%d/%d", mEtSuggest.getText().toString().length(), mMaxCount));
                if (mWatcher != null) {
                    mWatcher.afterTextChanged(s);
                }
            }
        });
        // Installs the default length filter now that the EditText is found, since setMaxCount
        // skips the filter while the EditText is null.
        setMaxCount(mMaxCount);
    }

    public String getText() {
        return mEtSuggest != null ? mEtSuggest.getText().toString().trim() : "";
    }

    public void setHint(String hint) {
        mEtSuggest.setHint(hint);
    }

    /**
     * Replaces the existing LengthFilter in place, or appends one to a copy of the array so other
     * filters are kept. For example, [A, LengthFilter(200)] with 50 becomes [A, LengthFilter(50)],
     * and [A] becomes [A, LengthFilter(50)].
     */
    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
        if (mEtSuggest != null) {
            InputFilter[] filters = mEtSuggest.getFilters();
            int index = 0;
            if (filters != null) {
                int i2 = -1;
                // Keeps the index of the last LengthFilter when there are several.
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i] instanceof InputFilter.LengthFilter) {
                        i2 = i;
                    }
                }
                if (i2 == -1) {
                    InputFilter[] inputFilters = new InputFilter[filters.length + 1];
                    for (int i = 0; i < filters.length; i++) {
                        inputFilters[i] = filters[i];
                    }
                    index = filters.length;
                    filters = inputFilters;
                } else {
                    index = i2;
                }
            } else {
                filters = new InputFilter[1];
            }
            filters[index] = new InputFilter.LengthFilter(maxCount);
            mEtSuggest.setFilters(filters);
        }
    }

    public void setText(String text) {
        // Passes through the internal watcher, so the counter updates as well.
        mEtSuggest.setText(text);
    }

    public void setTextChangedListener(TextWatcher watcher) {
        // Holds a single watcher: a new call replaces the old one, and null stops forwarding.
        mWatcher = watcher;
    }

}
