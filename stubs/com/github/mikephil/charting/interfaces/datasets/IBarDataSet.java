// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
    /** Gap between bars, in percent of a bar's slot. */
    float getBarSpacePercent();
}
