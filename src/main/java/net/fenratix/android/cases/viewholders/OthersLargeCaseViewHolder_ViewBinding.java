/*
 * Assigns the holder's view fields from the inflated card layout after the base class binding has
 * run, and clears them again on unbind. Every lookup is required, so a layout lacking one of these
 * ids, or holding the wrong view type, fails as soon as the binding is constructed. The web view
 * field is not handled here.
 */
package net.fenratix.android.cases.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;

import butterknife.internal.Utils;

public class OthersLargeCaseViewHolder_ViewBinding extends BaseCaseViewHolder_ViewBinding {
  /**
   * Cleared on unbind and used to detect a second unbind call.
   */
  private OthersLargeCaseViewHolder target;

  public OthersLargeCaseViewHolder_ViewBinding(OthersLargeCaseViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.numberOfOtherFollowers = Utils.findRequiredViewAsType(source, R.id.tv_number_of_other_followers, "field 'numberOfOtherFollowers'", TextView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.feed_user_thumbnail, "field 'userView'", UserThumbnailView.class);
    target.newComments = Utils.findRequiredViewAsType(source, R.id.row_feed_list_entry_new_comments, "field 'newComments'", TextView.class);
    target.recommendedFor = Utils.findRequiredViewAsType(source, R.id.case_recommended_for, "field 'recommendedFor'", TextView.class);
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", Button.class);
    target.btnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btnShare'", Button.class);
    target.thumbnailHolder = Utils.findRequiredViewAsType(source, R.id.colleagues_profile_pic_layout, "field 'thumbnailHolder'", LinearLayout.class);
    target.lblOtherLargeCaseVhStatistics = Utils.findRequiredViewAsType(source, R.id.lblOtherLargeCaseVhStatistics, "field 'lblOtherLargeCaseVhStatistics'", TextView.class);
    target.imageText = Utils.findRequiredViewAsType(source, R.id.tv_case_title, "field 'imageText'", TextView.class);
  }

  @Override
  public void unbind() {
    OthersLargeCaseViewHolder target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberOfOtherFollowers = null;
    target.userView = null;
    target.newComments = null;
    target.recommendedFor = null;
    target.btnFollow = null;
    target.btnShare = null;
    target.thumbnailHolder = null;
    target.lblOtherLargeCaseVhStatistics = null;
    target.imageText = null;

    // Subclass fields are nulled before the base class clears its own.
    super.unbind();
  }
}
