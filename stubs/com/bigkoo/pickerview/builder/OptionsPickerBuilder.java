// Stand-in for Android-PickerView (com.bigkoo.pickerview, not on Maven Central): builds an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSelectOptions(int option1) { options.option1 = option1; return this; }
    public OptionsPickerBuilder setTitleText(String text) { options.titleText = text; return this; }
    public OptionsPickerBuilder setContentTextSize(int size) { options.textSizeContent = size; return this; }
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) { options.centerLabel = centerLabel; return this; }

    public <T> OptionsPickerView<T> build() { return new OptionsPickerView<>(options); }
}
