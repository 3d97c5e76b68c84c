// Stand-in for MPAndroidChart (not served by any registry reachable here):
// a plain View drawing the bars of the data it holds.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;

/**
 * Bars are scaled so the largest value fills the height above the legend row. Axes are not drawn;
 * zoom and scale flags are only stored.
 */
public class BarChart extends View {

    private BarData data;
    /**
     * This stub's Description starts with no text, so nothing is drawn in the corner until text is
     * set. MPAndroidChart's default description instead shows a placeholder label.
     */
    private Description description = new Description();
    private Legend legend = new Legend();
    private AxisBase axisLeft = new AxisBase();
    private AxisBase axisRight = new AxisBase();
    private AxisBase xAxis = new AxisBase();
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /**
     * Moves the entries so that entry i of every data set sits side by side in group i, groups
     * starting at fromX.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float barWidth = data.getBarWidth();
        float groupWidth = (barWidth + barSpace) * data.getDataSetCount() + groupSpace;
        for (int set = 0; set < data.getDataSetCount(); set++) {
            BarDataSet dataSet = data.getDataSets().get(set);
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float x = fromX + i * groupWidth + groupSpace / 2 + set * (barWidth + barSpace) + barSpace / 2 + barWidth / 2;
                dataSet.getEntryForIndex(i).setX(x);
            }
        }
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
        this.doubleTapToZoomEnabled = doubleTapToZoomEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * Wraps to the minimum height instead of taking all the room a parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing. MPAndroidChart instead shows its no-data message
        // in the empty chart.
        if (data == null) return;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - Math.max(legend.getTextSize(), description.getTextSize()) * scaled * 1.5f;

        float half = data.getBarWidth() / 2;
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = 0;
        float valueTextSize = 0;
        for (BarDataSet dataSet : data.getDataSets()) {
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX() - half);
                maxX = Math.max(maxX, entry.getX() + half);
                maxY = Math.max(maxY, entry.getY());
            }
            valueTextSize = Math.max(valueTextSize, dataSet.getValueTextSize() * scaled);
        }
        if (maxX <= minX) return;
        float top = getPaddingTop() + (drawValueAboveBar ? valueTextSize * 1.5f : 0);
        float scaleX = (right - left) / (maxX - minX);
        float scaleY = maxY > 0 ? (bottom - top) / maxY : 0;

        DecimalFormat format = new DecimalFormat("0.##");
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet dataSet : data.getDataSets()) {
            paint.setTextSize(dataSet.getValueTextSize() * scaled);
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                BarEntry entry = dataSet.getEntryForIndex(i);
                float barLeft = left + (entry.getX() - half - minX) * scaleX;
                float barRight = left + (entry.getX() + half - minX) * scaleX;
                float barTop = bottom - Math.max(entry.getY(), 0) * scaleY;
                paint.setColor(dataSet.getColor(i));
                canvas.drawRect(barLeft, barTop, barRight, bottom, paint);
                paint.setColor(Color.BLACK);
                float textY = drawValueAboveBar ? barTop - paint.getTextSize() / 3 : barTop + paint.getTextSize();
                canvas.drawText(format.format(entry.getY()), (barLeft + barRight) / 2, textY, paint);
            }
        }

        float textY = getHeight() - getPaddingBottom() - 4 * scaled;
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(legend.getTextSize() * scaled);
            float x = left;
            float box = paint.getTextSize() * 0.8f;
            for (BarDataSet dataSet : data.getDataSets()) {
                paint.setColor(dataSet.getColor(0));
                canvas.drawRect(x, textY - box, x + box, textY, paint);
                x += box * 1.5f;
                paint.setColor(Color.BLACK);
                canvas.drawText(dataSet.getLabel(), x, textY, paint);
                x += paint.measureText(dataSet.getLabel()) + box * 1.5f;
            }
        }
        if (description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(description.getTextSize() * scaled);
            paint.setColor(Color.BLACK);
            canvas.drawText(description.getText(), right, textY, paint);
        }
    }
}
