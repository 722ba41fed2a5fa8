/*
 * Builds the row in code instead of inflating a layout: a horizontal LinearLayout with a weighted
 * title, a value text and a hidden indeterminate ProgressBar. setWorking swaps the value for the
 * spinner and turns tapping off and on. The other setters only change text.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.fenratix.android.R;

/**
 * A tappable list row: a title on the left, a short value on the right, and a spinner that
 * replaces the value while the row's action is working. The title can be given in XML with
 * android:text.
 */
public class BasicListRow extends LinearLayout {

    private final TextView titleView;
    private final TextView subTextView;
    private final ProgressBar workingView;

    public BasicListRow(Context context) {
        this(context, null);
    }

    public BasicListRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicListRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        // 16 dp in pixels. At density 2 this is 32 px, giving a minimum height of 96 px (48 dp).
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setMinimumHeight(padding * 3);

        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.fenratix_color_text_primary));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 lets the title take all the width left over, pushing the value and
        // the spinner to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        subTextView = new TextView(context);
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(subTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        workingView = new ProgressBar(context);
        workingView.setIndeterminate(true);
        workingView.setVisibility(GONE);
        // One and a half times the padding: 24 dp, or 48 px at density 2.
        int spinnerSize = padding + padding / 2;
        addView(workingView, new LayoutParams(spinnerSize, spinnerSize));

        if (attrs != null) {
            // Reads only android:text, which is index 0 in this array. A row without the attribute
            // gets a null title, shown as empty. The array is recycled after use.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setSubText(CharSequence subText) {
        subTextView.setText(subText);
    }

    public void setSubText(int subTextResId) {
        subTextView.setText(subTextResId);
    }

    /**
     * Sets the size of the title and the value, in the given TypedValue unit.
     */
    public void setTextSize(int unit, int size) {
        // size is an int, so fractional sizes cannot be given. Both texts get the same size.
        titleView.setTextSize(unit, size);
        subTextView.setTextSize(unit, size);
    }

    /**
     * While working, the spinner replaces the value and the row takes no taps.
     */
    public void setWorking(boolean working) {
        workingView.setVisibility(working ? VISIBLE : GONE);
        subTextView.setVisibility(working ? GONE : VISIBLE);
        // The value text and the spinner always show opposite states, and the row is clickable
        // exactly when it is not working.
        setClickable(!working);
    }
}
