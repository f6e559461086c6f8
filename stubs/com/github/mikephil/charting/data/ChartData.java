// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** The x labels of a chart and its data sets, whose entries point at the labels by x index. */
public class ChartData<T extends IDataSet> {
    private final List<String> xVals;
    private final List<T> dataSets;

    /**
     * No checks; MPAndroidChart's constructor throws when a data set has more entries than there
     * are x labels.
     */
    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Sets the value text colour of every data set. */
    public void setValueTextColor(int color) {
        for (T set : dataSets)
            set.setValueTextColor(color);
    }
}
