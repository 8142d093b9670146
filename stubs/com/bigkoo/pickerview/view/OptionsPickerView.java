// Stand-in for Android-PickerView (com.bigkoo.pickerview, not on Maven Central): picks one item of a list on a wheel.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) { super(options); }

    public void setPicker(List<T> options1Items) {
        wheels.removeAllViews();
        wheel = null;
        if (options1Items == null || options1Items.isEmpty()) return;
        String[] values = new String[options1Items.size()];
        // Items are labelled with String.valueOf here; the library shows an IPickerViewData item's
        // picker text and an Integer as two digits.
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(options1Items.get(i));
        wheel = addWheel(0, values.length - 1, mPickerOptions.option1, null, 0);
        wheel.setDisplayedValues(values);
    }

    @Override
    protected void onSubmit(View submitButton) {
        if (wheel != null && mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, submitButton);
        }
    }
}
