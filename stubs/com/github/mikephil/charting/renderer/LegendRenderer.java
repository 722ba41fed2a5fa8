/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), which no reachable registry
 * serves. It keeps the calls the app makes (MSViewersLineGraph, GraphModel): a line chart that draws
 * its data sets as lines over dashed grid lines, with a legend, written from those callers.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the legend: at the top right inside the content for the RIGHT_OF_CHART positions, else below it. */
public class LegendRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected Legend mLegend;
    protected Paint mLegendLabelPaint;
    protected Paint mLegendFormPaint;

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        mViewPortHandler = viewPortHandler;
        mLegend = legend;
        mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendLabelPaint.setColor(Color.DKGRAY);
        mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendFormPaint.setStyle(Paint.Style.FILL);
    }

    public Paint getLabelPaint() {
        return mLegendLabelPaint;
    }

    public void renderLegend(Canvas c) {
        String[] labels = mLegend.getLabels();
        int[] colors = mLegend.getColors();
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegend.calculateDimensions(mLegendLabelPaint);

        float formSize = mLegend.getFormSize();
        float lineHeight = mLegend.mTextHeightMax + Utils.getLineSpacing(mLegendLabelPaint) + mLegend.getYEntrySpace();
        // Every position not named RIGHT_OF_CHART lands below the content at the left edge in this
        // stub, whereas MPAndroidChart lays out each position on its own, such as centred,
        // right-aligned or inside the chart.
        boolean right = mLegend.getPosition().name().startsWith("RIGHT_OF_CHART");
        float x = right
                ? mViewPortHandler.getChartWidth() - mLegend.getXOffset() - mLegend.mTextWidthMax
                : mViewPortHandler.contentLeft() + mLegend.getXOffset();
        float y = right
                ? mViewPortHandler.contentTop() + mLegend.getYOffset()
                : mViewPortHandler.contentBottom() + mLegend.getYOffset();

        for (int i = 0; i < labels.length; i++) {
            // A null label is skipped here with no form drawn; MPAndroidChart still draws the form
            // for such an entry.
            if (labels[i] == null) continue;
            float baseline = y + mLegend.mTextHeightMax;
            mLegendFormPaint.setColor(i < colors.length ? colors[i] : Color.GRAY);
            float formCenterY = baseline - mLegend.mTextHeightMax / 2;
            switch (mLegend.getForm()) {
                case CIRCLE:
                    c.drawCircle(x + formSize / 2, formCenterY, formSize / 2, mLegendFormPaint);
                    break;
                case LINE:
                    c.drawRect(x, formCenterY - 1, x + formSize, formCenterY + 1, mLegendFormPaint);
                    break;
                default:
                    c.drawRect(x, formCenterY - formSize / 2, x + formSize, formCenterY + formSize / 2, mLegendFormPaint);
                    break;
            }
            c.drawText(labels[i], x + formSize + formSize / 2, baseline, mLegendLabelPaint);
            y += lineHeight;
        }
    }
}
