/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line chart: each data set is a line across the content area, x by entry index, y scaled from
 * zero to the largest value. Grid lines of the left axis are drawn at five steps, the x axis
 * line at the bottom or top, the description and the legend last.
 */
public class LineChart extends View {
    private static final int GRID_STEPS = 4;

    protected ViewPortHandler mViewPortHandler;
    protected Legend mLegend;
    protected LegendRenderer mLegendRenderer;

    private XAxis xAxis;
    private YAxis axisLeft;
    private YAxis axisRight;
    private LineData data;
    private String description = "Description";
    private float descriptionX = Float.NaN;
    private float descriptionY = Float.NaN;
    private Paint descriptionPaint;
    private Paint linePaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private boolean drawGridBackground = true;
    private Paint gridBackgroundPaint;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Builds the chart's parts; subclasses may replace them after calling super. */
    protected void init() {
        mViewPortHandler = new ViewPortHandler();
        mLegend = new Legend();
        mLegendRenderer = new LegendRenderer(mViewPortHandler, mLegend);
        xAxis = new XAxis();
        axisLeft = new YAxis();
        axisRight = new YAxis();
        descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(Utils.convertDpToPixel(9f));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.convertDpToPixel(2f));
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        gridBackgroundPaint = new Paint();
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis only keeps its settings, since onDraw never draws it, whereas MPAndroidChart
     * draws the right axis and its labels by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        this.data = data;
        int count = data != null ? data.getDataSets().size() : 0;
        String[] labels = new String[count];
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            LineDataSet set = data.getDataSets().get(i);
            labels[i] = set.getLabel();
            colors[i] = set.getColor();
        }
        mLegend.setComputedEntries(labels, colors);
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDescriptionPosition(float x, float y) {
        descriptionX = x;
        descriptionY = y;
    }

    /** Text size of the description in dp. */
    public void setDescriptionTextSize(float size) {
        descriptionPaint.setTextSize(Utils.convertDpToPixel(size));
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float offset = Utils.convertDpToPixel(15f);
        float labelWidth = axisLeft.isDrawLabelsEnabled() ? labelPaint.measureText("0000") : 0f;
        mViewPortHandler.setChartDimens(w, h, offset + labelWidth, offset, offset, offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mViewPortHandler.contentLeft();
        float top = mViewPortHandler.contentTop();
        float right = mViewPortHandler.contentRight();
        float bottom = mViewPortHandler.contentBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            canvas.drawRect(left, top, right, bottom, gridBackgroundPaint);
        }

        // Values are scaled from zero to the largest value, ignoring any axis minimum or maximum,
        // and a chart with no data still draws its grid. MPAndroidChart instead fits the y axis to
        // the data's range and shows its no-data text.
        float max = data != null ? Math.max(data.getValueRange()[1], 0f) : 0f;
        if (max == 0f) max = 1f;

        // Value grid of the left axis, with its labels.
        gridPaint.setColor(axisLeft.getGridColor());
        float[] dash = axisLeft.getGridDashIntervals();
        gridPaint.setPathEffect(dash != null ? new DashPathEffect(dash, axisLeft.getGridDashPhase()) : null);
        for (int i = 0; i <= GRID_STEPS; i++) {
            float y = bottom - (bottom - top) * i / GRID_STEPS;
            if (axisLeft.isDrawGridLinesEnabled()) {
                Path path = new Path();
                path.moveTo(left, y);
                path.lineTo(right, y);
                canvas.drawPath(path, gridPaint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                String label = axisLeft.getFormattedLabel(max * i / GRID_STEPS);
                canvas.drawText(label, left - labelPaint.measureText(label) - Utils.convertDpToPixel(4f), y, labelPaint);
            }
        }
        gridPaint.setPathEffect(null);

        if (xAxis.isDrawAxisLineEnabled()) {
            gridPaint.setColor(xAxis.getAxisLineColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom;
            canvas.drawLine(left, y, right, y, gridPaint);
        }

        if (data != null) {
            int xCount = Math.max(2, data.getXVals().size());
            for (LineDataSet set : data.getDataSets()) {
                linePaint.setColor(set.getColor());
                Path path = new Path();
                boolean first = true;
                for (Entry e : set.getEntries()) {
                    float x = left + (right - left) * e.getXIndex() / (xCount - 1);
                    float y = bottom - (bottom - top) * e.getVal() / max;
                    if (first) {
                        path.moveTo(x, y);
                        first = false;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                // Only the line is drawn, whereas MPAndroidChart by default also draws a circle
                // and the value at each entry.
                canvas.drawPath(path, linePaint);
            }
        }

        if (description != null && !description.isEmpty()) {
            float x = Float.isNaN(descriptionX) ? getWidth() - Utils.convertDpToPixel(10f) : descriptionX;
            float y = Float.isNaN(descriptionY) ? getHeight() - Utils.convertDpToPixel(10f) : descriptionY;
            canvas.drawText(description, x, y, descriptionPaint);
        }

        // Measured before rendering, so a renderer that places things by the legend's size has it.
        Paint legendPaint = mLegendRenderer.getLabelPaint();
        legendPaint.setTextSize(mLegend.getTextSize());
        mLegend.calculateDimensions(legendPaint);
        mLegendRenderer.renderLegend(canvas);
    }
}
