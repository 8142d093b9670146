// Stand-in for Android-PickerView (com.bigkoo.pickerview, not on Maven Central): the settings a builder collects for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public int[] xOffsets = new int[6];
    public Calendar date, startDate, endDate;
    public int option1;
    public String titleText = "";
    public int textSizeContent = 18, textSizeSubmitCancel = 17, textGravity = Gravity.CENTER, itemsVisibleCount = 3;
    public int submitColor = Color.BLUE, cancelColor = Color.BLUE;
    public float lineSpacingMultiplier = 1.6f;
    public boolean centerLabel, cyclic;

    public PickerOptions(Context context) { this.context = context; }
}
