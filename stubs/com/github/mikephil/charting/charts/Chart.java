// Stand-in for the MPAndroidChart 2.2.x chart library, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

/**
 * A chart view: keeps its data and settings and draws them plainly. Values run along the left
 * axis; the x labels come from the data, and each entry sits at its label's x index.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    private T data;
    private String description = "Description";
    /**
     * The legend here only keeps its settings and is never drawn; the library draws it by default.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is never drawn here; the library draws one by default.
     */
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private final float[] extraOffsets = new float[4];
    /** The first x index shown; dragging moves it when not all labels fit. */
    private int firstX;
    private float dragX;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        firstX = 0;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Call after the data changed. */
    public void notifyDataSetChanged() {
        // This only clamps firstX and redraws; the library also recomputes the value range, which
        // here is worked out on every draw instead.
        firstX = Math.max(0, Math.min(firstX, data == null ? 0 : data.getXVals().size() - getVisibleCount()));
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** At most this many x labels are shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    /** Extra room around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    // The stand-in has no zoom or highlight: these switches are accepted and have no effect.
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** How many x labels are shown. */
    public int getVisibleCount() {
        return data == null ? 0 : (int) Math.max(1, Math.min(data.getXVals().size(), visibleXRangeMaximum));
    }

    protected int getFirstX() {
        return firstX;
    }

    /**
     * Here a drag moves firstX by whole x slots, and a tap highlights nothing; the library scrolls
     * smoothly through its view-port matrix.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || data == null || data.getXVals().size() <= getVisibleCount())
            return false;
        final float slot = getWidth() / (float) getVisibleCount();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragX = event.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            final int steps = (int) ((dragX - event.getX()) / slot);
            if (steps != 0) {
                dragX -= steps * slot;
                firstX += steps;
                notifyDataSetChanged();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this draws nothing at all; the library shows its no-data text instead.
        if (data == null || getWidth() == 0)
            return;
        final RectF area = new RectF(getPaddingLeft() + extraOffsets[0] * density,
                getPaddingTop() + extraOffsets[1] * density + 8 * density,
                getWidth() - getPaddingRight() - extraOffsets[2] * density - 8 * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density);
        if (description != null && description.length() > 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom, paint);
            area.bottom -= paint.getTextSize() * 1.5f;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IDataSet set : data.getDataSets())
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (min > max)
            return;
        min = axisLeft.getAxisMinimum(min);
        max = axisLeft.getAxisMaximum(max);
        if (max <= min)
            max = min + 1;
        if (!isHorizontal()) {
            // x labels below the data; the left axis' lowest and highest values beside it.
            if (xAxis.isEnabled())
                area.bottom -= xAxis.getTextSize() * density * 1.5f;
            // Only the lowest and highest values are labelled here, and no grid lines are drawn;
            // the library spreads six labels along the axis by default.
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextSize(axisLeft.getTextSize() * density);
                paint.setTextAlign(Paint.Align.RIGHT);
                final String low = axisText(min), high = axisText(max);
                area.left += Math.max(paint.measureText(low), paint.measureText(high)) + 4 * density;
                canvas.drawText(high, area.left - 2 * density, area.top + paint.getTextSize(), paint);
                canvas.drawText(low, area.left - 2 * density, area.bottom, paint);
            }
        }
        drawData(canvas, area, min, max);
    }

    /** Values run along the width, x labels along the height. */
    protected boolean isHorizontal() {
        return false;
    }

    private static String axisText(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(Locale.getDefault(), "%.1f", value);
    }

    /** Draws the labels and data sets in area, the values running from min to max. */
    protected abstract void drawData(Canvas canvas, RectF area, float min, float max);

    /** Where value lies between min (0) and max (1). */
    protected static float fraction(float value, float min, float max) {
        return (Math.max(min, Math.min(max, value)) - min) / (max - min);
    }

    /** Sets the paint for x labels. */
    protected void labelPaint(Paint.Align align) {
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(align);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Draws every n-th shown x label below area, label i centred at x0 + i * slot (kept inside the view), n keeping them apart. */
    protected void drawBottomLabels(Canvas canvas, RectF area, float x0, float slot) {
        labelPaint(Paint.Align.CENTER);
        final List<String> labels = data.getXVals();
        int step = xAxis.getLabelsToSkip() + 1;
        if (step <= 0) {
            float widest = 0;
            for (String label : labels)
                widest = Math.max(widest, paint.measureText(label));
            step = (int) Math.ceil((widest + xAxis.getSpaceBetweenLabels() * paint.measureText("m")) / slot);
        }
        for (int i = 0; i < getVisibleCount(); i += Math.max(1, step)) {
            final String label = labels.get(firstX + i);
            final float half = paint.measureText(label) / 2;
            canvas.drawText(label, Math.max(half, Math.min(getWidth() - half, x0 + i * slot)),
                    area.bottom + paint.getTextSize() * 1.2f, paint);
        }
    }

    /** Sets the paint for a data set's value texts and returns the text of entry e. */
    protected String valueText(IDataSet set, int setIndex, Entry e, Paint.Align align) {
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(align);
        paint.setStyle(Paint.Style.FILL);
        final ValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(e.getVal(), e, setIndex, viewPortHandler)
                : String.format(Locale.getDefault(), "%.1f", e.getVal());
    }

    protected void drawAreaBackground(Canvas canvas, RectF area) {
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(area, paint);
        }
    }
}
