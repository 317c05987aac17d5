/*
 * Lays out two NumberPickers in this LinearLayout, one for months 1 to 12 and one for years 2000
 * to 2100. updateDate moves a Calendar-style month and a year onto them.
 */
package DateTimePicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a month and a year with two number pickers side by side.
 */
public class MonthYearPicker extends LinearLayout {

    private final NumberPicker monthPicker, yearPicker;

    public MonthYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2100);
        // The views are added in this order, so the month picker comes first, which is on the left
        // in LinearLayout's default horizontal orientation.
        addView(monthPicker);
        addView(yearPicker);
    }

    /**
     * Shows the given year and month. The month is zero-based, as in Calendar; the day is not
     * shown.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        // Adds one because the picker counts 1 to 12: Calendar month 0 shows as 1, and 11 shows as
        // 12.
        monthPicker.setValue(monthOfYear + 1);
        yearPicker.setValue(year);
    }
}
