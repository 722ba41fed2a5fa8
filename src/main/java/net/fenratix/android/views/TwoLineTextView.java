package net.fenratix.android.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Two Line Text View.
 *
 * Shrinks its width to the longest line of the wrapped text.
 */
public class TwoLineTextView extends AppCompatTextView {

    /**
     * Constructor.
     * @param context The Context.
     */
    public TwoLineTextView(final Context context) {
        super(context);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The Attributes.
     */
    public TwoLineTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     * @param context The Context.
     * @param attrs The Attributes.
     * @param defStyle The Default styles.
     */
    public TwoLineTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measure how wide the longest line of wrapped text is in this view.
     *
     * Use the text layout & take the max width from lines.
     * @param textLayout The Text Layout.
     * @return The width.
     */
    private float measureLongestLine(final Layout textLayout) {

        int lineCount = textLayout.getLineCount();

        float maxLineWidth = 0;
        // Each wrapped line is checked, so the widest line sets the width, not just the first
        // line.
        for (int i = 0; i < lineCount; i++) {
            if (textLayout.getLineWidth(i) > maxLineWidth) {
                maxLineWidth = textLayout.getLineWidth(i);
            }
        }

        return maxLineWidth;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Do the normal measurement, but instead of getting the line width via
        // getMeasuredWidth() use the text layout to compute it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout textLayout = getLayout();

        // The layout can be null before text is laid out; the normal measurement is kept then.
        if (textLayout != null) {
            // Keep the compound padding around the text.
            int padding = getCompoundPaddingLeft() + getCompoundPaddingRight();

            // The text is wrapped at the first pass's width, then shrunk to the widest line plus
            // compound padding: lines of 180.2 and 140 with 16 padding give 197.
            int measuredWidth =
                    (int) Math.ceil(measureLongestLine(textLayout)) + padding;
            // The first pass's width mode is kept so an AT_MOST parent limit still caps the new
            // width.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                            measuredWidth,
                            MeasureSpec.getMode(widthMeasureSpec)),
                    heightMeasureSpec);
        }
    }
}
