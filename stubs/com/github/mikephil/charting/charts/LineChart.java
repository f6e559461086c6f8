// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Lines through the entries, x index 0 at the left edge. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return getData();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float min, float max) {
        final int count = getVisibleCount();
        final float step = area.width() / Math.max(1, count - 1);
        if (getXAxis().isEnabled())
            drawBottomLabels(canvas, area, area.left, step);
        drawAreaBackground(canvas, area);
        final List<ILineDataSet> sets = getData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            final ILineDataSet set = sets.get(s);
            final Path path = new Path();
            final List<? extends Entry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                final Entry e = entries.get(j);
                final int i = e.getXIndex() - getFirstX();
                if (i < 0 || i >= count)
                    continue;
                final float x = area.left + i * step, y = area.bottom - fraction(e.getVal(), min, max) * area.height();
                if (path.isEmpty())
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
                // Circles here take the data set's colour for that entry; the library uses the
                // data set's separate circle colours.
                paint.setColor(set.getColor(j));
                if (set.isDrawCirclesEnabled())
                    canvas.drawCircle(x, y, 3 * density, paint);
                if (set.isDrawValuesEnabled())
                    canvas.drawText(valueText(set, s, e, Paint.Align.CENTER), x, y - 5 * density, paint);
            }
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.getDashPathEffect());
            // The line is drawn after the circles and values, so it covers them; the library draws
            // its circles over the line.
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
        }
        if (getXAxis().isEnabled() && getXAxis().isDrawAxisLineEnabled()) {
            paint.setColor(getXAxis().getTextColor());
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
    }
}
