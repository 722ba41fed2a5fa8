/*
 * Hands the page view to the pager only when the primary position changes, so repeated
 * setPrimaryItem calls for the same page leave the reference view alone.
 */
package net.fenratix.android.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

// Pager adapter that passes the primary page's view to its HeightAdjustingViewPager.
public abstract class HeightAdjustingPagerAdapter extends PagerAdapter {

	private int currentPosition = -1;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position != currentPosition) {
			View v = (View) object;
			// The container must be a HeightAdjustingViewPager, and instantiateItem must return
			// the page View, or these casts throw.
			HeightAdjustingViewPager pager = (HeightAdjustingViewPager) container;

			currentPosition = position;
			pager.setReferenceView(v);
		}
	}
}
