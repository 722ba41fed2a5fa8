/*
 * Hooks the view with id btn_show_suggested to the fragment's showSuggested method and keeps that
 * view so unbind can remove its listener. The DebouncingOnClickListener ignores further clicks
 * until its re-enable runnable runs on the main thread, so a fast double tap calls showSuggested
 * once.
 */
package net.fenratix.android.orgs.feed.myorgs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.fenratix.android.R;

public class MyGroupsFeedFrag_ViewBinding implements Unbinder {
  private MyGroupsFeedFrag target;

  private View button;

  public MyGroupsFeedFrag_ViewBinding(MyGroupsFeedFrag target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_show_suggested, "method 'showSuggested'");
    button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSuggested();
      }
    });
  }

  @Override
  public void unbind() {
    MyGroupsFeedFrag target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    button.setOnClickListener(null);
    button = null;
  }
}
