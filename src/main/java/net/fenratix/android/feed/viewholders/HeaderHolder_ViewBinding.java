/*
 * Fills the fifteen @BindView fields of a HeaderHolder: the text labels, author and group
 * thumbnails, file pager with its page indicator, follow texts, featured-group layout, join button
 * and progress bar. Each is looked up by id in the header view and cast to its field type, and
 * unbind clears them all. The follow and unfollow snack bars and the locked content holder are not
 * among them; HeaderHolder finds those itself with findViewById. Every lookup is required, so a
 * header layout without one of these ids, or with a view of the wrong type, fails at once.
 */
package net.fenratix.android.feed.viewholders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import com.viewpagerindicator.CirclePageIndicator;
import net.fenratix.android.views.UserThumbnailView;

public class HeaderHolder_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind knows which holder to clear; set to null once cleared.
   */
  private HeaderHolder target;

  @UiThread
  public HeaderHolder_ViewBinding(HeaderHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing or the view cannot be cast to the field type.
    target.viewsText = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_number_of_views, "field 'viewsText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_description, "field 'descriptionText'", TextView.class);
    target.tagsText = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_tags, "field 'tagsText'", TextView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_user_thumbnail_view, "field 'thumbnailView'", UserThumbnailView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_pager, "field 'pager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_pager_position_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    target.showMoreView = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_header_show_more, "field 'showMoreView'", TextView.class);
    target.tvFollow = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_follow_case_text, "field 'tvFollow'", TextView.class);
    target.tvUnFollow = Utils.findRequiredViewAsType(source, R.id.view_feed_entry_unfollow_case_text, "field 'tvUnFollow'", TextView.class);
    // These four views and the progress bar belong to the featured-group section that
    // showFeaturedGroup and requestJoinGroup update.
    target.llCaseDetailsFeaturedGroup = Utils.findRequiredViewAsType(source, R.id.ll_case_details_featured_group, "field 'llCaseDetailsFeaturedGroup'", LinearLayout.class);
    target.lblFeaturedInGroup = Utils.findRequiredViewAsType(source, R.id.lbl_case_details_featured_in_group, "field 'lblFeaturedInGroup'", TextView.class);
    target.thumbnailGroup = Utils.findRequiredViewAsType(source, R.id.thumbnail_group, "field 'thumbnailGroup'", UserThumbnailView.class);
    target.tvCaseDetailsJoinGroup = Utils.findRequiredViewAsType(source, R.id.tv_case_details_join_group, "field 'tvCaseDetailsJoinGroup'", TextView.class);
    target.pgCaseFeaturedGroup = Utils.findRequiredViewAsType(source, R.id.progress_case_details_featured_group, "field 'pgCaseFeaturedGroup'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderHolder target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the header's views be collected while the holder object lives on;
    // any HeaderHolder method that touches a view after this would hit a null field.
    target.viewsText = null;
    target.titleText = null;
    target.descriptionText = null;
    target.tagsText = null;
    target.thumbnailView = null;
    target.pager = null;
    target.pageIndicator = null;
    target.showMoreView = null;
    target.tvFollow = null;
    target.tvUnFollow = null;
    target.llCaseDetailsFeaturedGroup = null;
    target.lblFeaturedInGroup = null;
    target.thumbnailGroup = null;
    target.tvCaseDetailsJoinGroup = null;
    target.pgCaseFeaturedGroup = null;
  }
}
