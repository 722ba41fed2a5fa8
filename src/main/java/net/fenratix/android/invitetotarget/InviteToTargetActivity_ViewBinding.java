/*
 * Connects InviteToTargetActivity's view fields to the views of its layout. The constructor looks
 * each one up by id in the source view and stores it in the matching field, and unbind sets every
 * field back to null. Each lookup requires the view to exist with the stated type, and the quoted
 * field name is used in the failure message.
 */
package net.fenratix.android.invitetotarget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import net.fenratix.android.R;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

public class InviteToTargetActivity_ViewBinding implements Unbinder {
  private InviteToTargetActivity target;

  /**
   * Every lookup is required, so the layout must already be set; in the activity, ButterKnife.bind
   * follows setContentView.
   */
  public InviteToTargetActivity_ViewBinding(InviteToTargetActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.doneButton = Utils.findRequiredViewAsType(source, R.id.done_button, "field 'doneButton'", ServerButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.progressSpinner = Utils.findRequiredViewAsType(source, R.id.case_members_search_in_progress_spinner, "field 'progressSpinner'", ProgressSpinner.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.case_members_search_view, "field 'etSearch'", TextInputLayout.class);
    target.llSubtitle = Utils.findRequiredViewAsType(source, R.id.ll_members_subtitle, "field 'llSubtitle'", LinearLayout.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.case_members_subtitle, "field 'subtitle'", TextView.class);
    target.subtitleButton = Utils.findRequiredViewAsType(source, R.id.case_members_subtitle_action, "field 'subtitleButton'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_invite_to_target, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    InviteToTargetActivity target = this.target;
    // A second unbind throws, because the first one nulls the target reference before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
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
