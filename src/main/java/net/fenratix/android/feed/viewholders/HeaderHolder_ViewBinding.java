package net.fenratix.android.feed.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import net.fenratix.android.R;
import net.fenratix.android.views.CirclePageIndicator;
import net.fenratix.android.views.UserThumbnailView;

/**
 * Assigns and clears the views of a HeaderHolder.
 */
public class HeaderHolder_ViewBinding implements Unbinder {
  private HeaderHolder target;

  @UiThread
  public HeaderHolder_ViewBinding(HeaderHolder target, View source) {
    this.target = target;

    // Each lookup takes the view id, a field description used in error messages, and the expected
    // view class.
    target.viewsText = b.b(source, R.id.view_feed_entry_number_of_views, "field 'viewsText'", TextView.class);
    target.titleText = b.b(source, R.id.view_feed_entry_header_title, "field 'titleText'", TextView.class);
    target.descriptionText = b.b(source, R.id.view_feed_entry_header_description, "field 'descriptionText'", TextView.class);
    target.tagsText = b.b(source, R.id.view_feed_entry_header_tags, "field 'tagsText'", TextView.class);
    target.thumbnailView = b.b(source, R.id.view_feed_entry_header_user_thumbnail_view, "field 'thumbnailView'", UserThumbnailView.class);
    target.pager = b.b(source, R.id.view_feed_entry_header_pager, "field 'pager'", ViewPager.class);
    target.pageIndicator = b.b(source, R.id.view_feed_entry_header_pager_position_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    target.showMoreView = b.b(source, R.id.view_feed_entry_header_show_more, "field 'showMoreView'", TextView.class);
    target.tvFollow = b.b(source, R.id.view_feed_entry_follow_case_text, "field 'tvFollow'", TextView.class);
    target.tvUnFollow = b.b(source, R.id.view_feed_entry_unfollow_case_text, "field 'tvUnFollow'", TextView.class);
    target.llCaseDetailsFeaturedGroup = b.b(source, R.id.ll_case_details_featured_group, "field 'llCaseDetailsFeaturedGroup'", LinearLayout.class);
    target.lblFeaturedInGroup = b.b(source, R.id.lbl_case_details_featured_in_group, "field 'lblFeaturedInGroup'", TextView.class);
    target.thumbnailGroup = b.b(source, R.id.thumbnail_group, "field 'thumbnailGroup'", UserThumbnailView.class);
    target.tvCaseDetailsJoinGroup = b.b(source, R.id.tv_case_details_join_group, "field 'tvCaseDetailsJoinGroup'", TextView.class);
    target.pgCaseFeaturedGroup = b.b(source, R.id.progress_case_details_featured_group, "field 'pgCaseFeaturedGroup'", ProgressBar.class);
  }

  /**
   * Can be called only once; a second call throws because the target has already been cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields so that any later unbind fails fast.
    this.target = null;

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
