/*
 * Connects GroupViewHolder's @BindView fields to the views of an inflated card and later releases
 * them. ButterKnife.bind in the holder's constructor creates this binding, and the constructor
 * looks up each view by id. unbind nulls the same fields so the holder no longer references the
 * views. The ids and field names here match the annotations in GroupViewHolder.
 */
package net.fenratix.android.orgs.feed.myorgs;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;

public class GroupViewHolder_ViewBinding implements Unbinder {
  /**
   * This becomes null after unbind, which marks the bindings as cleared.
   */
  private GroupViewHolder target;

  @UiThread
  public GroupViewHolder_ViewBinding(GroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout lacking any of these views cannot be bound.
    target.ivGroupDescriptivePhoto = Utils.findRequiredViewAsType(source, R.id.iv_group_descriptive_photo, "field 'ivGroupDescriptivePhoto'", ImageView.class);
    target.tvYouHaveBeenInvitedBy = Utils.findRequiredViewAsType(source, R.id.tv_you_have_been_invited, "field 'tvYouHaveBeenInvitedBy'", TextView.class);
    target.tvGroupNewActivity = Utils.findRequiredViewAsType(source, R.id.tv_group_new_activity, "field 'tvGroupNewActivity'", TextView.class);
    target.tvGroupTitle = Utils.findRequiredViewAsType(source, R.id.tv_group_title, "field 'tvGroupTitle'", TextView.class);
    target.btnPrimary = Utils.findRequiredViewAsType(source, R.id.btn_primary, "field 'btnPrimary'", Button.class);
    target.btnSecondary = Utils.findRequiredViewAsType(source, R.id.btn_secondary, "field 'btnSecondary'", Button.class);
    target.tvGroupListMembership = Utils.findRequiredViewAsType(source, R.id.tv_group_list_membership, "field 'tvGroupListMembership'", TextView.class);
    target.tvCasesAndMembersCount = Utils.findRequiredViewAsType(source, R.id.tv_cases_and_members, "field 'tvCasesAndMembersCount'", TextView.class);
    target.tvNumberOfOtherFollowers = Utils.findRequiredViewAsType(source, R.id.tv_number_of_other_followers, "field 'tvNumberOfOtherFollowers'", TextView.class);
    target.thumbnailHolder = Utils.findRequiredViewAsType(source, R.id.colleagues_profile_pic_layout, "field 'thumbnailHolder'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call sees the cleared state in the check above.
    this.target = null;

    target.ivGroupDescriptivePhoto = null;
    target.tvYouHaveBeenInvitedBy = null;
    target.tvGroupNewActivity = null;
    target.tvGroupTitle = null;
    target.btnPrimary = null;
    target.btnSecondary = null;
    target.tvGroupListMembership = null;
    target.tvCasesAndMembersCount = null;
    target.tvNumberOfOtherFollowers = null;
    target.thumbnailHolder = null;
  }
}
