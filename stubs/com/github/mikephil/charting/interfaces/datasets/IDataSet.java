// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** What the charts read of a data set to draw it. */
public interface IDataSet {
    List<? extends Entry> getYVals();
    int getColor(int index);
    void setValueTextColor(int color);
    int getValueTextColor();
    float getValueTextSize();
    ValueFormatter getValueFormatter();
    boolean isDrawValuesEnabled();
}
