// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Vertical bars, x index 0 on the left. */
public class BarChart extends Chart<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return getData();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float min, float max) {
        final boolean horizontal = isHorizontal();
        final int count = getVisibleCount();
        if (getXAxis().isEnabled()) {
            labelPaint(Paint.Align.RIGHT);
            if (horizontal) {
                float widest = 0;
                for (String label : getData().getXVals())
                    widest = Math.max(widest, paint.measureText(label));
                area.left += widest + 6 * density;
                final float slot = area.height() / count;
                for (int i = 0; i < count; i++)
                    canvas.drawText(getData().getXVals().get(getFirstX() + i), area.left - 4 * density,
                            area.bottom - (i + 0.5f) * slot + paint.getTextSize() / 3, paint);
            } else {
                drawBottomLabels(canvas, area, area.left + area.width() / count / 2, area.width() / count);
            }
        }
        drawAreaBackground(canvas, area);
        final float slot = (horizontal ? area.height() : area.width()) / count;
        final float length = horizontal ? area.width() : area.height();
        final float base = fraction(0, min, max) * length;
        final List<IBarDataSet> sets = getData().getDataSets();
        // Here every data set is drawn into the same slots, with a later set painted over an
        // earlier one; the library places the sets of a group side by side.
        for (int s = 0; s < sets.size(); s++) {
            final IBarDataSet set = sets.get(s);
            final float space = slot * set.getBarSpacePercent() / 200f;
            final List<? extends Entry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                final Entry e = entries.get(j);
                final int i = e.getXIndex() - getFirstX();
                if (i < 0 || i >= count)
                    continue;
                final float end = fraction(e.getVal(), min, max) * length;
                // Across: from the slot's start to its end, less the space; along: from base to end.
                final float a0 = i * slot + space, a1 = (i + 1) * slot - space;
                final RectF bar = horizontal
                        ? new RectF(area.left + Math.min(base, end), area.bottom - a1, area.left + Math.max(base, end), area.bottom - a0)
                        : new RectF(area.left + a0, area.bottom - Math.max(base, end), area.left + a1, area.bottom - Math.min(base, end));
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    // The shadow here is always light grey; the library uses the data set's bar
                    // shadow colour.
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(horizontal ? new RectF(area.left, bar.top, area.right, bar.bottom)
                            : new RectF(bar.left, area.top, bar.right, area.bottom), paint);
                }
                paint.setColor(set.getColor(j));
                canvas.drawRect(bar, paint);
                if (!set.isDrawValuesEnabled())
                    continue;
                if (horizontal) {
                    final String text = valueText(set, s, e, drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, bar.right + (drawValueAboveBar ? 4 : -4) * density, bar.centerY() + paint.getTextSize() / 3, paint);
                } else {
                    final String text = valueText(set, s, e, Paint.Align.CENTER);
                    canvas.drawText(text, bar.centerX(), drawValueAboveBar ? bar.top - 4 * density : bar.top + paint.getTextSize(), paint);
                }
            }
        }
        if (getXAxis().isEnabled() && getXAxis().isDrawAxisLineEnabled()) {
            // The axis line here takes the x axis' text colour; the library has a separate axis
            // line colour, grey by default.
            paint.setColor(getXAxis().getTextColor());
            if (horizontal)
                canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
            else
                canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
    }
}
