// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

public interface ILineDataSet extends IDataSet {
    float getLineWidth();
    /** null for a solid line. */
    DashPathEffect getDashPathEffect();
    boolean isDrawCirclesEnabled();
}
