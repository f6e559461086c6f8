// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** Bars running left to right, x index 0 at the bottom. */
public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, no value-axis labels are drawn.
     */
    @Override
    protected boolean isHorizontal() {
        return true;
    }
}
