/*
 * RecyclerView adapter for one page of RelationsActivity, chosen by page: 0 uses the followers
 * presenter and 1 the following presenter. The activity pushes lists in through setUsers. The row
 * count and view types come from the user count and the presenter's total count, and each bind
 * asks the presenter to load more near the end. Taps send the user's id to the same presenter.
 */
package net.fenratix.android.network.relations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.feed.EmptyStateViewHolder;
import app.feed.UserConnectViewHolder;
import app.network.follows.ConnectionsPresenter;
import app.network.follows.SpecialtyResultsFactory;
import app.network.follows.SuggestedConnectionsPresenter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;

/**
 * One page of the relations screen: position 0 lists the followers, position 1 the followed
 * profiles. Users are followed by a spinner row while pages remain to load; an empty list shows a
 * message row instead.
 */
class RelationsAdapter extends SpecialtyResultsFactory {
    /**
     * Row types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_SPINNER = 1;
    private static final int TYPE_EMPTY = 2;

    private final RelationsActivity activity;
    private final ConnectionsPresenter followersPresenter;
    private final SuggestedConnectionsPresenter followingPresenter;
    private final int page;
    /**
     * Null until the activity hands over the first list; only a non-null empty list can produce
     * the empty row.
     */
    private List<BasicUser> users;

    RelationsAdapter(RelationsActivity activity, ConnectionsPresenter followersPresenter,
                     SuggestedConnectionsPresenter followingPresenter, int page) {
        this.activity = activity;
        this.followersPresenter = followersPresenter;
        this.followingPresenter = followingPresenter;
        this.page = page;
        // The activity hands each page its users as they arrive.
        activity.setPageAdapter(page, this);
    }

    private ConnectionsPresenter presenter() {
        return page == 0 ? followersPresenter : followingPresenter;
    }

    void setUsers(List<BasicUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    private int getUserCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * Null users means the first page has not arrived yet, which shows only the spinner.
     */
    @Override
    public int getItemCount() {
        // An empty list has one row: the spinner while a request runs, otherwise the message.
        if (getUserCount() == 0) {
            return 1;
        }
        // A spinner follows the users while a request is still running.
        return getUserCount() + (presenter().getTotalCount() > 0 ? 1 : 0);
    }

    /**
     * With 10 users and a total count of 25, getItemCount gives 11 and position 10 is a spinner;
     * with a total of 0 there are only the 10 user rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < getUserCount()) {
            return TYPE_USER;
        }
        // The empty row needs all three conditions: a list has arrived, it is empty, and the total
        // count is 0. Null users, or an empty list with a total above 0, give a spinner at
        // position 0.
        if (users != null && getUserCount() == 0 && presenter().getTotalCount() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_SPINNER;
    }

    @Override
    public void onUserClicked(BasicUser user, int position) {
        // Only the id is passed on; the position is not used.
        presenter().onUserSelected(user.getId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_USER:
                return new UserConnectViewHolder<>(inflater.inflate(R.layout.row_network_user, parent, false), this, true);
            case TYPE_EMPTY:
                return new EmptyStateViewHolder(inflater.inflate(R.layout.row_empty, parent, false));
            default:
                View spinner = inflater.inflate(R.layout.row_spinner, parent, false);
                // The spinner row has nothing to bind, so a bare anonymous holder is enough.
                return new RecyclerView.ViewHolder(spinner) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding near the end of the list lets the presenter fetch its next page.
        presenter().loadMoreIfNeeded(position);
        // users.get is reached only for user rows, whose positions are below the user count, so a
        // null or short list is never indexed here.
        if (holder instanceof UserConnectViewHolder) {
            ((UserConnectViewHolder) holder).setUser(users.get(position));
        } else if (holder instanceof EmptyStateViewHolder) {
            ((EmptyStateViewHolder) holder).setEmptyText(activity.getString(
                    page == 0 ? R.string.network_no_followers : R.string.network_no_following));
        }
    }
}
