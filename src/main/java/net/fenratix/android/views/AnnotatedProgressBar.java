/*
 * Stacks a title, a horizontal determinate progress bar and a percentage label vertically, and
 * every constructor builds all three in code. setMax and setProgress push the value into the bar,
 * recompute the label from the bar's own max and progress, and then request a new layout.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenratix.android.R;
import net.fenratix.android.utils.App;

public class AnnotatedProgressBar extends LinearLayout {

    protected ProgressBar progressBar;
    protected TextView titleView;
    protected TextView percentView;
    private int titleColor = Color.WHITE;
    private String titleText = App.getInstance().getString(R.string.media_edit_encoding_video);
    private int titleSize = 18;
    private int percentSize = 14;

    private final boolean dirty = false;

    public AnnotatedProgressBar(Context context) {
        super(context);
        initViews();
    }

    public AnnotatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnnotatedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Also asks every child to lay out again, so the title, bar and label re-measure whenever this
     * container does, for example after each setProgress.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).requestLayout();
        }
    }

    public void setMax(final int max) {
        progressBar.setMax(max);
        updatePercentText();
        requestLayout();
    }

    public void setProgress(final int progress) {
        progressBar.setProgress(progress);
        updatePercentText();
        requestLayout();
    }

    /**
     * Changes only the shown text; titleText keeps the value it had when the view was built.
     */
    public void setTitle(final String text) {
        titleView.setText(text);
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // The call order sets the on-screen order from top to bottom: title, then bar, then label.
        createTitleView();
        createProgressBar();
        createPercentView();
    }

    private void createProgressBar() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        addView(progressBar);
        // The cast works only after addView, which gives the child LinearLayout parameters; before
        // that, getLayoutParams returns null.
        LayoutParams layoutParams = (LayoutParams) progressBar.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        progressBar.setLayoutParams(layoutParams);
    }

    private void createTitleView() {
        titleView = new TextView(getContext());
        addView(titleView);
        // Styling reads the layout parameters that addView assigned, so it must come after
        // addView; the text sizes are in scaled pixels.
        styleTextView(titleView);
        titleView.setTextSize(titleSize);
        titleView.setText(titleText);
    }

    private void createPercentView() {
        percentView = new TextView(getContext());
        addView(percentView);
        styleTextView(percentView);
        percentView.setTextSize(percentSize);
    }

    private void styleTextView(final TextView textView) {
        LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Both text views share titleColor, which is white unless changed.
        textView.setTextColor(titleColor);
    }

    private void updatePercentText() {
        setPercentText(progressBar.getMax(), progressBar.getProgress());
    }

    private void setPercentText(int max, int value) {
        // Float division keeps the fraction until truncation: progress 37 of max 150 gives 24.67,
        // shown as "24 / 100%". With max 0 the result is NaN or infinity, and the int cast turns
        // those into 0 or Integer.MAX_VALUE.
        final float percent = ((float) value / max) * 100;
        final String text = ((int) percent) + " / 100%";
        percentView.setText(text);
    }
}
