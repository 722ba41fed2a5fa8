/*
 * A line chart for viewer statistics with fixed styling. Every constructor calls setupChart, which
 * hides most axis decoration, dashes the left grid and places a circular-form legend inside the
 * chart on the right. The init override swaps in CustomLegendRenderer, which paints a rounded
 * translucent box before the normal legend drawing. Real data is set by callers. Only in
 * layout-preview edit mode does setupChart load embedded sample JSON into the chart itself.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.fenratix.android.api.GsonProvider;
import net.fenratix.android.cases.models.GraphModel;

/**
 * Line graph of viewer statistics.
 */
public class MSViewersLineGraph extends LineChart {

    public MSViewersLineGraph(Context context) {
        super(context);

        setupChart();
    }

    private void setupChart() {
        setBackgroundColor(Color.TRANSPARENT);
        // Bottom X axis without grid lines or labels; its axis line is first disabled here and
        // then re-enabled further down, so it ends up drawn.
        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setDrawGridLines(false);
        getXAxis().setDrawAxisLine(false);
        getXAxis().setDrawLabels(false);

        // Right axis hidden entirely; only the left axis shows gridlines.
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisRight().setDrawGridLines(false);

        // adding dash effect on left side of the graph
        getAxisLeft().setGridColor(Color.parseColor("#E5E5E5"));
        getAxisLeft().setDrawAxisLine(false);
        // Dashes of length 5 with gaps of 2, starting at phase 0.
        getAxisLeft().enableGridDashedLine(5, 2, 0);

        // drawing line on the bottom of the graph
        getXAxis().setDrawAxisLine(true);
        // Colors the bottom axis line re-enabled just above; it matches the left grid color.
        getXAxis().setAxisLineColor(Color.parseColor("#E5E5E5"));

        // Description placed and sized, then blanked. Edit mode later replaces it with the sample
        // model's title.
        setDescriptionPosition(150.0f, 25.0f);
        setDescriptionTextSize(18f);
        setDescription("");
        setDrawGridBackground(false);

        invalidate();

        // adding the Legend
        Legend l = getLegend();
        // The 15 px X offset is also used by CustomLegendRenderer to place its background box.
        l.setXOffset(15f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setTextSize(16f);

        // sample data, only shown in edit mode
        if (isInEditMode()) {
            Gson gson = GsonProvider.getGson();
            // A TypeToken is needed because a plain List.class would lose the GraphModel element
            // type to erasure.
            Type typeGraphModel = new TypeToken<List<GraphModel>>(){}.getType();
            // Parses the embedded sample and keeps only the first model; an empty list here would
            // throw IndexOutOfBoundsException.
            GraphModel model = ((List<GraphModel>) gson.fromJson("[{\"title\":\"Hourly views\",\"style\":\"line\",\"series\":[{\"title\":\"Hits\",\"color\":\"1D6EBF\",\"points\":[{\"label\":\"7\\29\\15 10:00 AM\",\"value\":7},{\"label\":\"7\\29\\15 11:00 AM\",\"value\":6},{\"label\":\"7\\29\\15 12:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 1:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 2:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 3:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 4:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 5:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 6:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 7:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 8:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 9:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 10:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 11:00 PM\",\"value\":0},{\"label\":\"7\\30\\15 12:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 1:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 2:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 3:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 4:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 5:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 6:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 7:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 8:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 9:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 10:00 AM\",\"value\":8},{\"label\":\"7\\30\\15 11:00 AM\",\"value\":5},{\"label\":\"7\\30\\15 12:00 PM\",\"value\":1}]},{\"title\":\"Unique viewers\",\"color\":\"59ACFF\",\"points\":[{\"label\":\"7\\29\\15 10:00 AM\",\"value\":2},{\"label\":\"7\\29\\15 11:00 AM\",\"value\":2},{\"label\":\"7\\29\\15 12:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 1:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 2:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 3:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 4:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 5:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 6:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 7:00 PM\",\"value\":1},{\"label\":\"7\\29\\15 8:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 9:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 10:00 PM\",\"value\":0},{\"label\":\"7\\29\\15 11:00 PM\",\"value\":0},{\"label\":\"7\\30\\15 12:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 1:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 2:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 3:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 4:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 5:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 6:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 7:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 8:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 9:00 AM\",\"value\":0},{\"label\":\"7\\30\\15 10:00 AM\",\"value\":2},{\"label\":\"7\\30\\15 11:00 AM\",\"value\":1},{\"label\":\"7\\30\\15 12:00 PM\",\"value\":1}]}]}]", typeGraphModel)).get(0);
            setData(model.getLineData());
            setDescription(model.getTitle());
            // Left-axis labels go through formatLabel, so values show as whole numbers.
            getAxisLeft().setValueFormatter(v -> formatLabel(v));
        }
    }

    /**
     * Truncates toward zero via an int cast: 7.9 gives "7" and -0.5 gives "0".
     */
    private static String formatLabel(float value) {
        return String.valueOf((int) value);
    }

    @Override
    protected void init() {
        // The renderer is replaced after the base init, so the base renderer is not the one that
        // ends up in use.
        super.init();
        // draws a rounded background behind the legend
        mLegendRenderer = new CustomLegendRenderer(mViewPortHandler, mLegend);
    }

    /**
     * Inner class, so it reads the chart's legend and viewport fields directly.
     */
    private class CustomLegendRenderer extends LegendRenderer {

        public CustomLegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
            super(viewPortHandler, legend);
        }

        @Override
        public void renderLegend(Canvas c) {
            float yoffset = mLegend.getYOffset();
            float xoffset = mLegend.getXOffset();

            // Left edge of the box: chart width minus the legend X offset minus the widest label.
            // For example, 500 - 15 - 80 gives 405.
            float x = mViewPortHandler.getChartWidth() - xoffset - mLegend.mTextWidthMax;
            float y = mViewPortHandler.contentTop() + yoffset;

            Paint p = new Paint();
            p.setColor(Color.parseColor("#AAE5E5E5"));
            float startX = x;
            float endX = (x + mLegend.mTextWidthMax);
            float startY = y;
            String [] labels = mLegend.getLabels();
            float mTextLineMax = mLegend.mTextHeightMax;
            // Per-row spacing is the label paint's line spacing plus the legend's Y entry space.
            float lineSpacing = Utils.getLineSpacing(mLegendLabelPaint) + mLegend.getYEntrySpace();
            // Height covers one text line plus spacing per label. With 2 labels, height 20 and
            // spacing 10, endY = startY + 40 + 20 = startY + 60.
            float endY = startY + (mTextLineMax * labels.length) + (lineSpacing * labels.length);
            // The box extends 6 px beyond the text on the left, top and right and 24 px below,
            // with 12 px rounded corners.
            RectF rectfCard = new RectF(startX - 6, startY - 6, endX + 6, endY + 24);
            c.drawRoundRect(rectfCard, 12f, (12f), p);

            // The box is drawn first so that the library's legend entries paint on top of it.
            super.renderLegend(c);
        }
    }


    public MSViewersLineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupChart();
    }

    public MSViewersLineGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupChart();
    }
}
