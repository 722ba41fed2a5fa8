/*
 * Screen that lists who liked a case or comment. It reads the like count and the two ids from the
 * launching intent, builds a LikesPresenter for those ids, and shows each page that the presenter
 * delivers through showLikes. Attaching the presenter in onResume triggers the first page load,
 * and the endless scroll listener asks for later pages. When a profile screen opened from a row
 * returns a user, the change is pushed to both the presenter's store and the adapter.
 */
package net.fenratix.android.feed.liking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collection;

import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.views.EndlessScrollListener;

public class LikesActivity extends FenraTixBaseActivity implements LikesView
{

  /**
   * Request code for profile screens started from rows in LikesViewHolder.openProfile;
   * onActivityResult matches on it.
   */
  public static final int REQUEST_PROFILE = 2216;

  /**
   * The three extras keys must match the keys that onCreate reads back. The ids are passed on
   * unchanged to FeedRepository.getLikes.
   */
  public static Intent newIntent(Context ctx, int likeCount, String caseId, String
    commentId)
  {
    Intent i = new Intent(ctx, LikesActivity.class);
    i.putExtra("net.fenratix.android.feed.liking.likeCount", likeCount);
    i.putExtra("net.fenratix.android.feed.liking.caseId", caseId);
    i.putExtra("net.fenratix.android.feed.liking.commentId", commentId);
    return i;
  }

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.toolbar_likes) Toolbar toolbar;
  @BindView(R.id.lbl_likes_like_count) TextView lblLikeCount;

  private LinearLayoutManager layoutManager;
  /**
   * Package-visible, and created only on the first showLikes call.
   */
  LikesAdapter adapter;
  private LikesPresenter presenter;

  @Override
  public void showLikes(Collection<LikeItem> likes)
  {
    // The first delivery creates the adapter and attaches it to the list; later pages go through
    // updateItems instead of replacing the adapter.
    if (adapter == null)
    {
      adapter = new LikesAdapter(this);
      adapter.setItems(likes);
      recyclerView.setAdapter(adapter);
    }
    else
    {
      adapter.updateItems(likes);
    }
  }

  @Override public void showError()
  {
    showError(getString(R.string.error_happened_try_again));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The profile screen returns the user as JSON under user_profile_json. The parsed user updates
    // the store, so later items are built with it, and it also updates the rows already shown.
    if (requestCode == REQUEST_PROFILE && data != null)
    {
      User user =
        BaseRepository.getGson2().fromJson(data.getStringExtra("user_profile_json"),
          User.class);
      presenter.updateUser(user);
      adapter.updateUser(user);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_likes);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    // Empty ids are used when the activity was started without extras.
    String caseId = "";
    String commentId = "";
    if (getIntent().getExtras() != null)
    {
      // The leading spaces are part of the label. Bundle.getInt returns 0 when the count extra is
      // absent.
      lblLikeCount.setText("  " + getIntent().getExtras()
        .getInt("net.fenratix.android.feed.liking.likeCount"));
      caseId = getIntent().getExtras().getString("net.fenratix.android.feed.liking.caseId");
      commentId = getIntent().getExtras()
        .getString("net.fenratix.android.feed.liking.commentId");
    }
    presenter = new LikesPresenter(caseId, commentId);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    // Converts one dip to pixels for the current density, giving for example 3 px at density 3.0.
    // This value is the gap between rows.
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
      getResources().getDisplayMetrics());
    recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    // Requests further pages while scrolling. loadMore drops any page beyond the last page the
    // server reported.
    recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 1)
    {
      @Override public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
      {
        presenter.loadMore(page);
      }
    });
  }

  @Override protected void onPause()
  {
    presenter.detachView();
    super.onPause();
  }

  @Override protected void onResume()
  {
    // attachView also starts the page 1 load when nothing has been loaded yet.
    presenter.attachView(this);
    super.onResume();
  }
}
