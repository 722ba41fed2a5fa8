/*
 * Adapter for the likes list. Each LikeItem is keyed by its like id and gets its own
 * UserRowPresenter, which drives a LikesViewHolder inflated from the network-user row layout. Row
 * clicks are also fed into a PublishSubject. updateUser patches the connection status in place
 * after a profile screen returns.
 */
package net.fenratix.android.feed.liking;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mvp.ListAdapter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.utils.App;

public class LikesAdapter extends ListAdapter<LikeItem, UserRowPresenter, LikesViewHolder>
{

  /**
   * Receives the clicked row view from every row that onCreateViewHolder creates.
   */
  private io.reactivex.subjects.PublishSubject<View> clicks = io.reactivex.subjects.PublishSubject.create();
  private Context context;

  public LikesAdapter(LikesActivity activity)
  {
    // The activity is kept as the context because rows cast it to an activity to start the profile
    // screen for result.
    this.context = activity;
  }

  @Override protected Object getItemId(LikeItem item)
  {
    return item.getLike().getId();
  }

  @Override public LikesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(App.getAppContext())
      .inflate(R.layout.row_network_user, parent, false);
    LikesViewHolder holder = new LikesViewHolder(view,context);

    // forwards clicks on the row into the adapter's click stream
    com.jakewharton.rxbinding2.view.RxView.clicks(view)
      .takeUntil(com.jakewharton.rxbinding2.view.RxView.detaches(parent))
      .map(viewx -> view)
      .subscribe(clicks);

    return holder;
  }

  void updateUser(BasicUser user)
  {
    // Finds the first row whose user id matches and copies only the connection status, then
    // redraws that position. Rows with a null user are skipped, and nothing changes when no id
    // matches.
    int pos = 0;
    for (LikeItem item : items)
    {
      if (item.getUser() != null && item.getUser().getId().equals(user.getId()))
      {
        item.getUser().setConnectionStatus(user.getConnectionStatus());
        notifyItemChanged(pos);
        break;
      }
      pos++;
    }
  }

  @Override
  protected UserRowPresenter createPresenter(LikeItem data)
  {
    UserRowPresenter presenter =
      new UserRowPresenter((Application) context.getApplicationContext());
    presenter.setModel(data);
    return presenter;
  }
}
