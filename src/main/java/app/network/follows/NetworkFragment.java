/*
 * Shows the network hub: a RecyclerView of fixed section rows (learning, requests, connections,
 * followers, groups, institutions) followed by suggested users, or only the suggested users when
 * created with onlySuggested. onResume attaches a NetworkPresenter and starts the loads. Its
 * replies come back through showUsersPage, which feeds the connections badge, and through
 * showUsers, which fills the suggestion rows. Counter updates arrive through onCountersChanged and
 * set the requests badge, and EventBus messages patch the connection status of listed users.
 * onPause detaches the presenter and the back stack listener; onDestroy drops the EventBus and
 * counters registrations.
 */
package app.network.follows;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.fenratix.android.network.connections.ConnectionsFragment;
import events.EventBus;
import app.feed.UserConnectViewHolder;
import app.feed.promo.VerifyDialogDelegate;
import app.learning.InAppUrlRouter;
import app.rx.ReplyObserver;
import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.UserCache;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.network.relations.RelationsActivity;
import net.fenratix.android.network.requests.RequestsFragment;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.orgs.feed.InstitutionsFeedActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.utils.App;

public class NetworkFragment
        extends FenraTixBaseFragment
        implements FeedRepository.CountersListener, FragmentManager.OnBackStackChangedListener, UserConnectViewHolder.UserConnectListener, UserListView {

    @Inject
    FeatureFlagsStore featureFlagsStore;
    /**
     * Created lazily by getAdapter, so the RecyclerView and the presenter callbacks share one
     * instance for the fragment's life.
     */
    private NetworkAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the last counters pushed through onCountersChanged. It is null until then, and the
     * requests badge stays empty while it is.
     */
    private FeedRepository.Counters counters;
    /**
     * Set in onAttach only when the context is a FragmentActivity. showProfile and the feed and
     * relations launches use it.
     */
    private FragmentActivity activity;
    private NetworkPresenter presenter;
    private VerifyDialogDelegate verifyDialogDelegate;
    /**
     * Read from the arguments in createContentView. When true, the adapter becomes a plain user
     * list with no sections and no subtitle.
     */
    private boolean onlySuggested = false;

    private NetworkAdapter getAdapter() {
        if (adapter == null) {
            adapter = new NetworkAdapter(this);
        }
        return adapter;
    }

    /**
     * The "only_suggested_user" key must match the one read back in createContentView.
     */
    public static NetworkFragment newInstance(boolean onlySuggested) {
        NetworkFragment fragment = new NetworkFragment();
        Bundle args = new Bundle();
        args.putBoolean("only_suggested_user", onlySuggested);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCounters() {

        // The reply body is not used here; only an error surfaces, as a message through showError.
        FeedRepository.getCounters(true).subscribe(new ReplyObserver<ResponseReply<FeedRepository.Counters>>() {
            @Override
            public void onNext(ResponseReply<FeedRepository.Counters> countersResponse) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                showError(error.getMessage());
            }
        });
    }

    @Override
    public void showUsersPage(ResultPaginatedReply<User> page) {
        // Only the page's total is used, as the connections badge count; the users on that page
        // are not listed.
        if (getActivity() != null) {
            getAdapter().setConnectionsCount(page.getTotal());
        }
    }

    @Override
    public void onCountersChanged(final FeedRepository.Counters counters) {
        // The field write and the list refresh run on the UI thread, whichever thread the listener
        // is called on.
        getActivity().runOnUiThread(() -> {
            NetworkFragment.this.counters = counters;
            getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onUserClicked(BasicUser user, int status) {
        // The tap goes through the presenter, which calls back into showProfile only while this
        // view is attached.
        presenter.selectUser(user);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_network_list, container, false);

        if (getArguments() != null) {
            onlySuggested = getArguments().getBoolean("only_suggested_user", false);
        }
        TextView close = v.findViewById(R.id.network_close);

        // Only the suggested-only screen shows its own title and the close button, which pops this
        // fragment off the back stack; otherwise the close button is hidden.
        if (onlySuggested) {
            TextView title = v.findViewById(R.id.network_Title);
            title.setText(R.string.network_you_might_know);
            close.setOnClickListener(view -> {
                getActivity().getSupportFragmentManager().popBackStack();
            });
        } else {
            close.setVisibility(View.GONE);
        }

        recyclerView = v.findViewById(R.id.network_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getAdapter());
        // The sum of three dimensions becomes the divider's left indent for user rows; section
        // rows ignore it.
        int left = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                + getResources().getDimensionPixelSize(R.dimen.list_avatar_width)
                + getResources().getDimensionPixelSize(R.dimen.view_margin_large);
        recyclerView.addItemDecoration(new NetworkDividerDecoration(getActivity(), left));

        return v;
    }

    void injectDependencies() {
        ((App) requireContext().getApplicationContext()).getAppComponent().inject(this);
    }

    @Override
    public void showUsers(List<User> users) {
        // A null list, or a call after the fragment has left its activity, is dropped, so the
        // spinner or the previous rows stay.
        if (getActivity() == null || users == null) return;
        getAdapter().setUsers(users);
    }

    /**
     * The user is hidden, not just removed: it goes into the adapter's hiddenUsers and is filtered
     * out of later setUsers calls.
     */
    public void removeUserById(String userId) {
        showError(getString(R.string.Profile_not_found));
        getAdapter().removeUser(userId);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible)
            loadCounters();
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach so the featureFlagsStore field is set before any base-class
        // attach work.
        injectDependencies();
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
        // A new presenter is made on every attach; it gets its view only in onResume.
        presenter = new NetworkPresenter();
        verifyDialogDelegate = new VerifyDialogDelegate(activity);
    }

    @Override
    public void onBackStackChanged() {
        // When the back stack empties, the connections total and the counters are reloaded.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            presenter.loadFirstPage();
            loadCounters();
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations are undone here rather than in onPause, unlike the presenter and the
        // back stack listener.
        super.onDestroy();
        EventBus.unregister(this);
        FeedRepository.removeCountersListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((RootNavigationActivity) getActivity()).removeBackStackListener(this);
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is attached before the loads below, so their ViewObservers are built with this
        // fragment as their view.
        presenter.attachView(this);
        if (onlySuggested) {
            AnalyticsTracker.logScreen(getActivity(), "My suggested connections");
            AnalyticsTracker.sanitizeScreenName(getActivity(), "My suggested connections");
        } else {
            AnalyticsTracker.logScreen(getActivity(), "Network");
            AnalyticsTracker.sanitizeScreenName(getActivity(), "Network");
        }
        FeedRepository.addCountersListener(this);

        presenter.loadFirstPage();
        if (getAdapter().users == null)
            presenter.loadSuggestedUsers(); //Only attempt to load if we have nothing
        loadCounters();

        // Connection status changes from other screens are written straight into the cached user
        // objects (getUsername() returns the user id), and the rows are then rebound to show them.
        EventBus.register(8, this, object -> {
            if (object instanceof FollowRepository.ConnectionResult) {
                FollowRepository.ConnectionResult updatedUser = (FollowRepository.ConnectionResult)object;
                if (adapter != null && adapter.users != null) {
                    for (BasicUser user : adapter.users) {
                        if(updatedUser.getUsername().equals(user.getId())) {
                            user.setConnectionStatus(updatedUser.getStatus());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ((RootNavigationActivity) getActivity()).addBackStackListener(this);
    }

    @Override
    public void showProfile(Object object) {
        if (object instanceof NetworkMember) {
            NetworkMember user = (NetworkMember) object;
            // A member whose screen id is "web_page" and that has a URL is handed to
            // InAppUrlRouter; every other member opens its profile.
            if ("web_page".equals(user.getScreenId()) && user.getUrl() != null) {
                InAppUrlRouter.Companion.handleUrl(activity, user.getUrl());
            } else {
                Intent i = ProfileActivity.createIntent(user.getId(), activity);
                activity.startActivityForResult(i, 2216);
            }
        } else if (object instanceof BasicUser) {
            Intent i = ProfileActivity.createIntent(((BasicUser) object).getId(), activity);
            activity.startActivityForResult(i, 2216);
        } else if (object instanceof String) {
            Intent i = ProfileActivity.createIntent((String) object, activity);
            activity.startActivityForResult(i, 2216);
        }
    }

    @Override
    public VerifyDialogDelegate getVerifyDialogDelegate() {
        return verifyDialogDelegate;
    }

    /**
     * Row layout when not onlySuggested, with n users: positions 0–5 are sections (learning,
     * requests, connections, followers, groups, institutions). Position 6 is the subtitle when n >
     * 0, or the spinner while users is null. Users fill positions 7 to 6+n. For example, n = 3
     * gives 10 rows.
     */
    class NetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until the first setUsers or removeUser call. While it is null the adapter shows a
         * spinner row.
         */
        private List<BasicUser> users;
        /**
         * Users removed by removeUser. They are kept so that setUsers leaves them out even if a
         * later reply includes them again.
         */
        private List<BasicUser> hiddenUsers = new ArrayList<>();
        /**
         * Null until showUsersPage delivers a total. The connections badge is filled only while
         * the count is above zero.
         */
        private Integer connectionsCount;
        private UserConnectViewHolder.UserConnectListener listener;

        NetworkAdapter(UserConnectViewHolder.UserConnectListener listener) {
            this.listener = listener;
            setHasStableIds(true);
        }

        /**
         * Every position method returns a non-negative index, so this always counts 5 plus the
         * learning row, giving 6.
         */
        private int sectionCount() {
            int count = 0;
            if (connectionsPosition() >= 0) {
                count++;
            }
            if (followersPosition() >= 0) {
                count++;
            }
            if (requestsPosition() >= 0) {
                count++;
            }
            if (groupsPosition() >= 0) {
                count++;
            }
            if (institutionsPosition() >= 0) {
                count++;
            }
            count++;
            return count;
        }

        private int learningPosition() {
            return 0;
        }

        private int requestsPosition() {
            return learningPosition() + 1;
        }

        private int connectionsPosition() {
            return requestsPosition() + 1;
        }

        private int followersPosition() {
            // connectionsPosition is never -1 here, so followers sits at 3, groups at 4 and
            // institutions at 5.
            return (connectionsPosition() == -1 ? requestsPosition() : connectionsPosition()) + 1;
        }

        private int groupsPosition() {
            return followersPosition() + 1;
        }

        private int institutionsPosition() {
            return groupsPosition() + 1;
        }

        private int invitePosition() {
            return institutionsPosition() + 1;
        }

        private int subtitlePosition() {
            // The subtitle sits right after the sections, at 6, only when there are users and
            // sections are shown; otherwise -1 matches no position.
            return users == null || users.size() == 0 || onlySuggested ? -1 : sectionCount();
        }

        void removeUser(String userId) {
            // A null list becomes empty here, which replaces the spinner with no user rows.
            users = users == null ? new ArrayList<>() : users;
            BasicUser found = null;
            for (BasicUser user : users) {
                // Only the first user with a matching id is removed.
                if (user.getId().equals(userId)) {
                    found = user;
                    break;
                }
            }
            if (found != null) {
                users.remove(found);
                hiddenUsers.add(found);
                // isDetached is the enclosing fragment's check, so no refresh is issued while the
                // fragment is detached.
                if (!isDetached()) {
                    notifyDataSetChanged();
                }
            }
        }

        void setUsers(List<User> users) {
            // Builds a new list instead of changing the old one. Every incoming user is cached,
            // hidden ones included, and hiddenUsers.contains then leaves the hidden ones out.
            this.users = new ArrayList<>();
            for (BasicUser user : users) {
                UserCache.cacheUser(user);
                if (!this.hiddenUsers.contains(user))
                    this.users.add(user);
            }
            notifyDataSetChanged();

        }

        void setConnectionsCount(int totalCount) {
            this.connectionsCount = totalCount;
            // A zero total changes nothing here, so any earlier badge value stays.
            if (this.connectionsCount > 0) {
                notifyDataSetChanged();
                // When the list is scrolled less than 50 pixels from the top, it scrolls so the
                // connections row (position 2) comes into view.
                if (recyclerView.computeVerticalScrollOffset() < 50) {
                    recyclerView.smoothScrollToPosition(connectionsPosition());
                }
            }
        }

        @Override
        public int getItemCount() {
            int offset = 0;
            if (!onlySuggested) {
                offset = sectionCount();
            }
            // With sections, null users give 7 rows (sections plus spinner), an empty list gives 6
            // and n users give 7 + n. In suggested-only mode the same cases give 1, 0 and n.
            return users == null || users.size() <= 0
                    ? (users == null) ? offset + 1 : offset
                    : offset + (users.size() + (onlySuggested ? 0 : 1));
        }

        @Override
        public long getItemId(int position) {
            // Stable ids keep rows matched across notifyDataSetChanged: fixed rows use their
            // position, and user rows use the hash of the user id.
            int type = getItemViewType(position);
            switch (type) {
                case 1: // section
                case 2: //subtitle
                case 3: //spinner
                    return position;
                default:
                    return getUser(position).getId().hashCode(); // user
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Types are 0 user, 1 section, 2 subtitle and 3 spinner. In suggested-only mode
            // positions go straight to users, or to the single spinner while users is null.
            if (position < sectionCount() && !onlySuggested) return 1; // section
            if (position == subtitlePosition()) return 2; // subtitle
            return users != null ? 0 : 3;
        }

        private BasicUser getUser(int position) {
            // Skips the six sections and the subtitle; for example, position 7 maps to users[0]
            // and position 9 to users[2].
            return users.get(onlySuggested ? position : position - (sectionCount() + 1));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Resources res = holder.itemView.getContext().getResources();
            if (holder instanceof SubtitleViewHolder) {
                SubtitleViewHolder subHolder = (SubtitleViewHolder) holder;
                subHolder.title.setText(R.string.network_you_might_know);
            }
            if (holder instanceof UserConnectViewHolder) {
                BasicUser user = getUser(position);
                UserConnectViewHolder uvh = (UserConnectViewHolder) holder;
                uvh.setUser(user);
            }
            if (holder instanceof SectionViewHolder) {
                final SectionViewHolder svh = (SectionViewHolder) holder;
                // Holders are recycled, so the click listener, background and text color are reset
                // before each section is bound.
                svh.itemView.setOnClickListener(null);
                svh.extraDetails.setBackground(null);
                svh.extraDetails.setTextColor(res.getColor(R.color.fenratix_color_secondary));
                if (position == learningPosition()) {
                    svh.title.setText(R.string.network_learning);
                    svh.itemView.setOnClickListener(view -> {
                        InAppUrlRouter.Companion.handleUrl(getContext(), BaseRepository.getBaseUrl() + "learning/library");
                    });
                } else if (position == requestsPosition()) {
                    svh.title.setText(R.string.network_requests);
                    // The badge shows the sum of pending invites and pending group invites; for
                    // example, 2 and 1 give "3". It is cleared when both are zero or when no
                    // counters have arrived.
                    if (counters != null && (counters.getPendingInviteCount() > 0 || counters.getPendingGroupInviteCount() > 0)) {
                        svh.extraDetails.setText(String.format(Locale.getDefault(), "%d", counters.getPendingInviteCount() + counters.getPendingGroupInviteCount()));
                    } else {
                        svh.extraDetails.setText("");
                    }
                    svh.itemView.setOnClickListener(view -> ((FenraTixBaseActivity) getActivity()).showFragment(new RequestsFragment()));
                } else if (position == connectionsPosition()) {
                    svh.title.setText(R.string.network_connections);
                    // The connections badge is filled only for a positive count.
                    if (connectionsCount != null && connectionsCount > 0) {
                        svh.extraDetails.setText(String.format(Locale.getDefault(), "%d", connectionsCount));
                    }
                    svh.itemView.setOnClickListener(view -> ((FenraTixBaseActivity) getActivity()).showFragment(ConnectionsFragment.Companion.newInstance()));
                } else if (position == followersPosition()) {
                    svh.title.setText(R.string.network_followers_and_following);
                    svh.extraDetails.setText("");
                    svh.itemView.setOnClickListener(view -> openRelations());
                } else if (position == institutionsPosition()) {
                    svh.title.setText(R.string.network_institutions);
                    svh.extraDetails.setText("");
                    svh.itemView.setOnClickListener(view -> openFeed(false));
                } else if (position == groupsPosition()) {
                    svh.title.setText(R.string.network_groups);
                    svh.extraDetails.setText("");
                    svh.itemView.setOnClickListener(view -> openFeed(true));
                } else if (position == invitePosition()) {
                    svh.title.setText(R.string.invite_someone_invite_someone_to_fenratix);
                    svh.extraDetails.setText("");
                    svh.itemView.setOnClickListener(view -> {
                        if (getActivity() instanceof FenraTixBaseActivity) {
                            ((FenraTixBaseActivity) getActivity()).showOverlay(new InviteSomeoneFragment());
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            switch (viewType) {
                case 0: {
                    View v = inflater.inflate(R.layout.row_network_user, parent, false);
                    // User rows get the fragment as their listener, so a tap reaches
                    // onUserClicked.
                    return new UserConnectViewHolder<>(v, listener, true);
                }
                case 1: {
                    View v = inflater.inflate(R.layout.row_network_section, parent, false);
                    return new SectionViewHolder(v);
                }
                case 2: {
                    View v = inflater.inflate(R.layout.row_subtitle, parent, false);
                    return new SubtitleViewHolder(v);
                }
                case 3:
                    View v = inflater.inflate(R.layout.row_spinner, parent, false);
                    // The spinner row needs no binding, so an anonymous ViewHolder is enough.
                    return new RecyclerView.ViewHolder(v) {
                    };
                default:
                    return null;
            }
        }

        /**
         * true opens the groups feed and false the institutions feed, both with a
         * slide-in-from-right and fade-out transition.
         */
        private void openFeed(boolean orgs) {
            Intent i;
            ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_from_right, R.anim.fade_out);
            if (orgs) {
                i = GroupsFeedActivity.Companion.createIntent();
                startActivity(i, options.toBundle());
            } else {
                i = InstitutionsFeedActivity.Companion.createIntent();
                startActivity(i, options.toBundle());
            }
        }

        private void openRelations() {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    activity,
                    R.anim.slide_in_from_right,
                    R.anim.fade_out);
            startActivity(RelationsActivity.createIntent(), options.toBundle());
        }
    }

    /**
     * Holds the title and badge views of a section row; onBindViewHolder fills both for each
     * position.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView extraDetails;

        SectionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.network_section_title);
            extraDetails = v.findViewById(R.id.network_section_extra_details);
        }
    }

    /**
     * Holds the single title view of the subtitle row.
     */
    private class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        SubtitleViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.lblRowSubtitle);
        }
    }
}
