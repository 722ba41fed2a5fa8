/*
 * Styles a radio group as a row of joined segments: each child button gets state-based text colors
 * and a checked or unchecked background in one tint color. The first and last buttons use left and
 * right shapes and the ones between use middle shapes. Styling runs after inflation and again on
 * setTintColor, so children added later stay unstyled until styleChildren runs again.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import net.fenratix.android.R;

public class SegmentedGroup extends RadioGroup {

	private Resources r;
	/**
	 * As an int color, -1 has all bits set, which is opaque white; it is used for checked text.
	 */
	private int checkedTextColor = -1;
	private int tintColor;
	private int strokeWidth;

	public SegmentedGroup(Context context) {
		super(context);
		r = getResources();
		tintColor = r.getColor(R.color.fenratix_color_secondary_dark);
		float strokeWidthInDP = 1f;
		// The result is truncated to int, so 1dp gives 2 px at density 2.0 and 1 px at density
		// 1.5.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthInDP, r.getDisplayMetrics());
	}

	public  SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		r = getResources();
		tintColor = r.getColor(R.color.fenratix_color_secondary_dark);
		float strokeWidthInDP = 1f;
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthInDP, r.getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		styleChildren();
	}

	public void setTintColor(int tintColor)
	{
		this.tintColor = tintColor;
		styleChildren();
	}

	public void styleChildren()
	{
		int c = super.getChildCount();

		// clean layout and style children
		if (c > 1) {
			View v = getChildAt(0);
			LayoutParams params = (LayoutParams) v.getLayoutParams();
			// The params are rebuilt from width, height and weight only, so margins set in the
			// layout are dropped.
			params = new LayoutParams(params.width, params.height, params.weight);
			params.setMargins(0, 0, -strokeWidth, 0);
			v.setLayoutParams(params);

			styleButton(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);
			// This loop runs only with three or more children; with two, only the left and right
			// shapes are used.
			for (int i = 1; i < c - 1; i++) {
				styleButton(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);

				v = getChildAt(i);
				params = (LayoutParams) v.getLayoutParams();
				params = new LayoutParams(params.width, params.height, params.weight);
				params.setMargins(0, 0, -strokeWidth, 0);
				v.setLayoutParams(params);
			}
			styleButton(getChildAt(c - 1), R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);

		} else if (c == 1) {
			styleButton(getChildAt(0), R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
		}
	}

	private void styleButton(View v, int checked_layout, int unchecked_layout) {

		// ColorStateList picks the first matching set: pressed first, then unpressed and
		// unchecked, then unpressed and checked.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_pressed},
				new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
				new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
		};

		int[] colors = new int[]{
				-7829368,
				tintColor,
				checkedTextColor
		};
		ColorStateList tintColorList = new ColorStateList(states, colors);
		((Button) v).setTextColor(tintColorList);

		// mutate() gives each button its own drawable state, so setting a color here does not
		// change other users of the same resource; the casts below require Button children and
		// GradientDrawable shapes.
		Drawable checked = r.getDrawable(checked_layout).mutate();
		Drawable unchecked = r.getDrawable(unchecked_layout).mutate();

		((GradientDrawable) checked).setColor(tintColor);
		((GradientDrawable) unchecked).setStroke(strokeWidth, tintColor);

		StateListDrawable states2 = new StateListDrawable();
		states2.addState(new int[]{-android.R.attr.state_checked}, unchecked);
		states2.addState(new int[]{android.R.attr.state_checked}, checked);
		v.setBackground(states2);
	}
}
