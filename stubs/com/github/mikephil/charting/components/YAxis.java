// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.components;

/** The value axis. Without set limits it spans the data (from 0 while it starts at zero). */
public class YAxis extends AxisBase {
    private float axisMinValue = Float.NaN;
    private float axisMaxValue = Float.NaN;
    private boolean startAtZero = true;
    private boolean drawZeroLine;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** The lowest value shown, given the data's lowest. */
    public float getAxisMinimum(float dataMin) {
        if (!Float.isNaN(axisMinValue))
            return axisMinValue;
        // Gives the data limits with no padding; MPAndroidChart also adds spaceTop and
        // spaceBottom, 10 percent of the range each by default.
        return startAtZero ? Math.min(0, dataMin) : dataMin;
    }

    /** The highest value shown, given the data's highest. */
    public float getAxisMaximum(float dataMax) {
        return Float.isNaN(axisMaxValue) ? dataMax : axisMaxValue;
    }
}
