/*
 * Chart label formatter that ignores the entry, the data set and the viewport, and formats the
 * value alone.
 */
package com.evlalor.myauroraforecast.models;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Shows a chart value as a whole number, rounded: the long-range Kp outlook.
 */
public class IntegerChartFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Math.round(float) rounds halves upward: 2.5 shows "3", 2.4 shows "2" and -2.5 shows
        // "-2".
        return String.valueOf(Math.round(value));
    }
}
