/*
 * Adds two getters, one per axis, that return the scroll position as RecyclerView computes it for
 * its scrollbars; the constructors only pass their arguments through.
 */
package net.fenratix.android.views;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Exposes protected methods of RecyclerView
 */
public class RecyclerViewExtended extends RecyclerView {
	public RecyclerViewExtended(final Context context) {
		super(context);
	}

	public RecyclerViewExtended(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewExtended(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The value comes from the attached layout manager, and with no layout manager RecyclerView
	 * reports 0.
	 */
	public int getVerticalOffset() {
		return super.computeVerticalScrollOffset();
	}

	public int getHorizontalOffset() {
		return super.computeHorizontalScrollOffset();
	}
}
