// Stand-in for MPAndroidChart's BarChart (the library is not served here): a View that draws the
// bars of its BarData over the x labels, with a legend, the description and an animated build-up.
// Written from the app's calls only.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private BarData data;
    private String description = "Description";
    private float phaseX = 1f;
    private float phaseY = 1f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * The text drawn at the bottom right; null draws none.
     */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /**
     * Grows the bars from the left (x) and from the bottom (y) over the given times in ms.
     */
    public void animateXY(int durationX, int durationY) {
        animatePhase(durationX, true);
        animatePhase(durationY, false);
    }

    private void animatePhase(int duration, final boolean xPhase) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (xPhase) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = textPaint.getTextSize();
        if (data == null || data.getDataSets().isEmpty() || slotCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // Room below the bars for the x labels and then one line for the legend and description.
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 3f;
        float yMax = data.getYMax();
        int slots = slotCount();
        float slotWidth = (right - left) / slots;
        List<BarDataSet> sets = data.getDataSets();
        float barWidth = slotWidth * 0.8f / sets.size();

        // The top value of the axis, so the bars' heights can be read.
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(String.valueOf(yMax), left, top - textHeight * 0.5f, textPaint);

        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            barPaint.setColor(set.getColor());
            for (BarEntry entry : set.getEntries()) {
                // Bars appear left to right with phase x and grow upwards with phase y.
                if (entry.getXIndex() >= Math.ceil(slots * phaseX)) {
                    continue;
                }
                float height = yMax > 0 ? (bottom - top) * entry.getVal() / yMax * phaseY : 0f;
                float barLeft = left + entry.getXIndex() * slotWidth + slotWidth * 0.1f + s * barWidth;
                canvas.drawRect(barLeft, bottom - height, barLeft + barWidth, bottom, barPaint);
            }
        }
        canvas.drawLine(left, bottom, right, bottom, textPaint);

        // Every label when they fit, else every n-th.
        List<String> xVals = data.getXVals();
        textPaint.setTextAlign(Paint.Align.CENTER);
        float widestLabel = 1f;
        for (String label : xVals) {
            widestLabel = Math.max(widestLabel, textPaint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil(widestLabel * 1.2f / slotWidth));
        for (int i = 0; i < xVals.size(); i += step) {
            canvas.drawText(xVals.get(i), left + (i + 0.5f) * slotWidth, bottom + textHeight * 1.2f, textPaint);
        }

        float legendY = getHeight() - getPaddingBottom() - textHeight * 0.5f;
        float legendX = left;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (BarDataSet set : sets) {
            barPaint.setColor(set.getColor());
            canvas.drawRect(legendX, legendY - textHeight * 0.8f, legendX + textHeight * 0.8f, legendY, barPaint);
            legendX += textHeight * 1.2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, legendX, legendY, textPaint);
            legendX += textPaint.measureText(label) + textHeight;
        }
        if (description != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, legendY, textPaint);
        }
    }

    /**
     * One slot per x label, or more when an entry's index lies past the labels.
     */
    private int slotCount() {
        int slots = data.getXVals().size();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                slots = Math.max(slots, entry.getXIndex() + 1);
            }
        }
        return slots;
    }
}
