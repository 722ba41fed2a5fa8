/*
 * Looks up the activity's tab layout and view pager in the given root view and assigns them to its
 * fields. unbind clears those fields and may run only once; a second call throws
 * IllegalStateException.
 */
package net.fenratix.android.feed.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class ActivitiesActivity_ViewBinding implements Unbinder {

  private ActivitiesActivity target;

  public ActivitiesActivity_ViewBinding(final ActivitiesActivity target, final View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    final ActivitiesActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first is what makes a second unbind fail.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
