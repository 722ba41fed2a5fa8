/*
 * Shows one list of users, either followers or followed profiles, chosen by the NETWORK_KEY
 * argument, where 0 means followers. onAttach creates both presenters. createContentView wires the
 * search view, close button and RecyclerView, then asks the active presenter for its first page.
 * onResume attaches that presenter as view and onPause detaches both. Lists come back through
 * showFollowers or showFollowing into the inner UserAdapter, and a tapped row opens a profile for
 * result whose returned user is merged into each presenter list that contains it.
 */
package app.network.follows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.feed.EmptyStateViewHolder;
import app.feed.UserConnectViewHolder;
import app.feed.promo.VerifyDialogDelegate;
import net.fenratix.android.R;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.AnimatedSearchView;

public class NetworkFollowsFragment extends FenraTixBaseFragment implements NetworkFollowsView {
    /**
     * Toggles the animated search bar over the list and action bar; does nothing while the
     * fragment has no view.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkFollowsFragment.this.getView() != null) {
                NetworkFollowsFragment.this.searchView.toggleSearch(NetworkFollowsFragment.this.recyclerView, NetworkFollowsFragment.this.getView().findViewById(R.id.network_follows_action_bar));
            }
        }
    };
    private FragmentActivity activity;
    private ConnectionsPresenter followersPresenter;
    private SuggestedConnectionsPresenter followingPresenter;
    /**
     * True for the followers list and false for followed profiles; stays false when no valid
     * NETWORK_KEY argument was given.
     */
    private boolean showingFollowers;
    private AnimatedSearchView searchView;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Both presenters receive every query, the inactive one included. Returning false from
            // either callback leaves SearchView's default handling in place.
            NetworkFollowsFragment.this.followingPresenter.filter(newText);
            NetworkFollowsFragment.this.followersPresenter.filter(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            NetworkFollowsFragment.this.followersPresenter.filter(query);
            NetworkFollowsFragment.this.followingPresenter.filter(query);
            return false;
        }
    };
    RecyclerView recyclerView;
    private VerifyDialogDelegate verifyDialogDelegate;

    /**
     * Adapter over the list the active presenter last delivered; its row count and row types
     * depend on that list and on the presenter's total count.
     */
    private class UserAdapter extends SpecialtyResultsFactory {
        private List<BasicUser> users;
        /**
         * onCreateViewHolder maps 0 to a user row and 2 to an empty-state row; any other code, 1
         * included, gets the spinner footer.
         */
        private final int TYPE_EMPTY = 2;
        private final int TYPE_FOOTER = 1;
        private final int TYPE_USER = 0;

        private class SpinnerViewHolder extends RecyclerView.ViewHolder {
            SpinnerViewHolder(View v) {
                super(v);
            }
        }

        /**
         * A null list, before the first delivery, counts as zero users.
         */
        private int getUserCount() {
            return this.users != null ? this.users.size() : 0;
        }

        /**
         * No bounds check: position must fall within the delivered list.
         */
        private BasicUser getUser(int position) {
            return this.users.get(position);
        }

        @Override
        public void onUserClicked(BasicUser user, int position) {
            // Routes the tap to whichever presenter backs the current list.
            if (NetworkFollowsFragment.this.showingFollowers) {
                NetworkFollowsFragment.this.followersPresenter.onUserSelected(user.getId());
            } else {
                NetworkFollowsFragment.this.followingPresenter.onUserSelected(user.getId());
            }
        }

        @Override
        public int getItemCount() {
            // With users present, one footer row follows them. With none, a single footer row is
            // shown while the active presenter reports a positive total; otherwise there are two
            // rows, an empty state plus a collapsed footer. Example: 3 users loaded gives 4 rows,
            // and 0 loaded with a total of 0 gives 2.
            int userCount = getUserCount();
            if (userCount == 0) {
                if (NetworkFollowsFragment.this.showingFollowers && NetworkFollowsFragment.this.followersPresenter.getTotalCount() > 0) {
                    return 1;
                }
                if (NetworkFollowsFragment.this.showingFollowers || NetworkFollowsFragment.this.followingPresenter.getTotalCount() <= 0) {
                    return 2;
                }
                return 1;
            } else {
                return userCount + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer, so with users loaded every earlier position
            // is a user row.
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // With no users and a zero total, the first row becomes the empty state in either
            // list.
            if (NetworkFollowsFragment.this.showingFollowers && getUserCount() == 0 && NetworkFollowsFragment.this.followersPresenter.getTotalCount() == 0) {
                return TYPE_EMPTY;
            }
            if (NetworkFollowsFragment.this.showingFollowers || getUserCount() != 0 || NetworkFollowsFragment.this.followingPresenter.getTotalCount() != 0) {
                return TYPE_USER;
            }
            return TYPE_EMPTY;
        }

        void removeUser(int position) {
            // -1 means the user was not found and nothing changes; a removal redraws the whole
            // list.
            if (position > -1) {
                this.users.remove(position);
                notifyDataSetChanged();
            }
        }

        public void setUsers(List<BasicUser> users) {
            // Stores the given list reference without copying, so putUser and removeUser edit that
            // same list in place.
            this.users = users;
            notifyDataSetChanged();
        }

        void putUser(int position, BasicUser user) {
            // A non-negative position replaces that row; a negative one appends the user.
            // Appending needs setUsers to have run first, since users is otherwise null.
            if (position > -1) {
                this.users.set(position, user);
                notifyItemChanged(position);
                return;
            }
            this.users.add(user);
            notifyItemInserted(this.users.size() - 1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every bind, footer and empty rows included, first reports its position to the active
            // presenter's loadMoreIfNeeded.
            if (NetworkFollowsFragment.this.showingFollowers) {
                NetworkFollowsFragment.this.followersPresenter.loadMoreIfNeeded(position);
            } else {
                NetworkFollowsFragment.this.followingPresenter.loadMoreIfNeeded(position);
            }
            if (holder instanceof UserConnectViewHolder) {
                ((UserConnectViewHolder) holder).setUser(getUser(position));
                return;
            }
            // The empty-state text follows the list kind: no followers, or no followed profiles.
            if (holder instanceof EmptyStateViewHolder) {
                ((EmptyStateViewHolder) holder).setEmptyText(!NetworkFollowsFragment.this.showingFollowers ? NetworkFollowsFragment.this.getString(R.string.network_no_following) : NetworkFollowsFragment.this.getString(R.string.network_no_followers));
            } else {
                // The footer is shown at wrap-content height while there are users to load,
                // and collapsed to height 0 when the list is empty.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (NetworkFollowsFragment.this.showingFollowers && NetworkFollowsFragment.this.followersPresenter.getTotalCount() > 0) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (NetworkFollowsFragment.this.showingFollowers || NetworkFollowsFragment.this.followingPresenter.getTotalCount() <= 0) {
                    layoutParams.height = 0;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(NetworkFollowsFragment.this.getActivity());
            View view;
            switch (viewType) {
                case TYPE_USER:
                    view = inflater.inflate(R.layout.row_network_user, parent, false);
                    return new UserConnectViewHolder<>(view, this, true);
                case TYPE_EMPTY:
                    View emptyView = inflater.inflate(R.layout.row_empty, parent, false);
                    EmptyStateViewHolder holder = new EmptyStateViewHolder(emptyView);
                    // Top padding of 20dp converted to pixels by screen density; at density 2.0
                    // this is 40px.
                    holder.setPaddingTop((int) (NetworkFollowsFragment.this.getResources().getDisplayMetrics().density * 20.0f));
                    return holder;
                default:
                    view = inflater.inflate(R.layout.row_spinner, parent, false);
                    return new SpinnerViewHolder(view);
            }
        }

        private UserAdapter() {
        }
    }

    public static NetworkFollowsFragment newInstance(int which) {
        NetworkFollowsFragment frag = new NetworkFollowsFragment();
        // Clamps which to 0 or 1. Example: -3 stores 0 (followers) and 5 stores 1 (followed
        // profiles).
        int w = Math.max(0, Math.min(1, which));
        Bundle args = new Bundle();
        args.putInt("NETWORK_KEY", w);
        frag.setArguments(args);
        return frag;
    }

    private void trackScreen(int type) {
        // Type 0 is the followers screen and any other value the followed-profiles screen; each
        // name is both logged and passed to sanitizeScreenName.
        switch (type) {
            case 0:
                AnalyticsTracker.logScreen(getActivity(), "My followers");
                AnalyticsTracker.sanitizeScreenName(getActivity(), "My followers");
                return;
            default:
                AnalyticsTracker.logScreen(getActivity(), "Profiles I follow");
                AnalyticsTracker.sanitizeScreenName(getActivity(), "Profiles I follow");
                return;
        }
    }

    @Override
    public void showFollowers(List<BasicUser> users) {
        ((UserAdapter) this.recyclerView.getAdapter()).setUsers(users);
    }

    /**
     * A followed user's row is put in place, or appended when position is -1; an unfollowed user's
     * row is removed.
     */
    public void updateFollowState(int position, BasicUser user, boolean isFollowing) {
        UserAdapter a = (UserAdapter) this.recyclerView.getAdapter();
        if (isFollowing) {
            a.putUser(position, user);
        } else {
            a.removeUser(position);
        }
    }

    @Override
    public void showFollowing(List<BasicUser> users) {
        ((UserAdapter) this.recyclerView.getAdapter()).setUsers(users);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_network_follows, container, false);
        ((TextView) result.findViewById(R.id.network_follow_close)).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        this.searchView = result.findViewById(R.id.network_follow_search_view);
        result.findViewById(R.id.network_follow_action_right).setOnClickListener(this.actionClickListener);
        this.recyclerView = result.findViewById(R.id.rvNetworkFollows);
        // A missing argument reads as -1, which leaves showingFollowers false and the layout's
        // title unchanged.
        if (getArguments() != null && getArguments().getInt("NETWORK_KEY", -1) > -1) {
            this.showingFollowers = getArguments().getInt("NETWORK_KEY") == 0;
            TextView title = result.findViewById(R.id.network_follow_title);
            if (this.showingFollowers) {
                title.setText(R.string.network_followers);
            } else {
                title.setText(R.string.network_following);
            }
        }
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is installed before the first page is requested, since showFollowers and
        // showFollowing cast recyclerView.getAdapter() and would fail on null.
        this.recyclerView.setAdapter(new UserAdapter());
        // Rows are spaced 1dp apart.
        this.recyclerView.addItemDecoration(new SpacingItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics())));
        // Only the presenter for the shown list requests its first page here.
        if (this.showingFollowers) {
            this.followersPresenter.loadNextPage();
        } else {
            this.followingPresenter.loadNextPage();
        }
        this.searchView.setOnQueryTextListener(this.queryListener);
        return result;
    }

    public void replaceUser(int position, BasicUser user) {
        ((UserAdapter) this.recyclerView.getAdapter()).putUser(position, user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2216 is the request code used in showProfile. A followed user's row
        // is kept or updated, while an unfollowed one is removed; in the followers list the row is
        // only refreshed.
        if (requestCode == 2216 && resultCode == Activity.RESULT_OK) {
            // The profile screen returns the user as JSON, which is parsed with the shared Gson
            // instance.
            String jsonUser = data.getStringExtra("user_profile_json");
            BasicUser updatedUser = (BasicUser) BaseRepository.getGson2().fromJson(jsonUser, BasicUser.class);
            // A missing follow flag defaults to true, so the row is kept rather than removed.
            boolean followingTarget = data.getBooleanExtra("user_profile_follows_target", true);
            // A negative index means the user is absent from that list, and the list is left
            // alone.
            int followingIndex = this.followingPresenter.indexOfUser(updatedUser);
            if (followingIndex >= 0) {
                updateFollowState(followingIndex, updatedUser, followingTarget);
                this.followingPresenter.updateUserSelection(updatedUser, followingTarget);
            }
            int followerIndex = this.followersPresenter.indexOfUser(updatedUser);
            if (followerIndex >= 0) {
                replaceUser(followerIndex, updatedUser);
                this.followersPresenter.updateUser(updatedUser);
            }
        } else if (requestCode == 2216 && resultCode == 2217) {
            // Result 2217 shows the not-found error only when the returned intent carries a
            // user_key extra.
            boolean refreshForMissingUser = data.getStringExtra("user_key") != null;
            if (refreshForMissingUser) {
                showError(getString(R.string.Profile_not_found));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for a context that is not a FragmentActivity, and that null is then
        // handed to VerifyDialogDelegate and showProfile.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        // New presenters are made on every attach, so list state from an earlier attach is
        // dropped.
        this.followersPresenter = new ConnectionsPresenter();
        this.followingPresenter = new SuggestedConnectionsPresenter();
        this.verifyDialogDelegate = new VerifyDialogDelegate(this.activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both presenters are detached, although onResume attached only the active one.
        this.followersPresenter.detachView();
        this.followingPresenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.showingFollowers) {
            this.followersPresenter.attachView(this);
        } else {
            this.followingPresenter.attachView(this);
        }
        // Maps the list kind to trackScreen's 0 for followers and 1 for followed profiles.
        trackScreen(!this.showingFollowers ? 1 : 0);
    }

    @Override
    public void showProfile(Object object) {
        // The selection must be a String user key; any other type throws ClassCastException.
        String userKey = (String) object;
        Intent intent = ProfileActivity.createIntentForResult(userKey, this.activity);
        startActivityForResult(intent, 2216);
    }

    @Override
    public VerifyDialogDelegate getVerifyDialogDelegate() {
        return this.verifyDialogDelegate;
    }
}
