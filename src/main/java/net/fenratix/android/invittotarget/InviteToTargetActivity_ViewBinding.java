/*
 * Wires the nine annotated view fields of InviteToTargetActivity: the constructor finds each id in
 * the source view and assigns it to the matching field, and unbind clears those fields again. A
 * binding can be unbound only once, because unbind drops its reference to the activity first.
 */
package net.fenratix.android.invittotarget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

public class InviteToTargetActivity_ViewBinding implements Unbinder {
  private InviteToTargetActivity target;

  @UiThread
  public InviteToTargetActivity_ViewBinding(InviteToTargetActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has the wrong type; the field
    // description is used in that error message.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.done_button, "field 'doneButton'", ServerButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.case_members_search_in_progress_spinner, "field 'progressSpinner'", ProgressSpinner.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.case_members_search_view, "field 'etSearch'", EditText.class);
    target.llSubtitle = Utils.findRequiredViewAsType(source, R.id.ll_members_subtitle, "field 'llSubtitle'", LinearLayout.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.case_members_subtitle, "field 'subtitle'", TextView.class);
    target.subtitleButton = Utils.findRequiredViewAsType(source, R.id.case_members_subtitle_action, "field 'subtitleButton'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_invite_to_target, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteToTargetActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so the binding no longer holds the
    // activity after this call.
    this.target = null;

    target.tabLayout = null;
    target.doneButton = null;
    target.viewPager = null;
    target.progressSpinner = null;
    target.etSearch = null;
    target.llSubtitle = null;
    target.subtitle = null;
    target.subtitleButton = null;
    target.progressBar = null;
  }
}
