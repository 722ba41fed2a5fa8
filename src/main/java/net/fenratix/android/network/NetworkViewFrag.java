/*
 * A fragment that shows the user's network as one RecyclerView. In the full view, the list has
 * fixed section rows for learning, requests, connections, followers, groups and institutions, then
 * a subtitle row, then suggested users. When created for suggestions only, it shows just the
 * users. A NetworkPresenter, attached in onResume and detached in onPause, loads users and reports
 * back through onSuggestionsLoaded and onUsersLoaded, which feed NetworkAdapter. FeedRepository
 * counter callbacks store the counters and rebind the request badge, and an EventBus subscription
 * updates follow flags in place.
 */
package net.fenratix.android.network;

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

import com.fullstory.FS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import jh.ConnectionHelper;

import net.fenratix.android.viewholders.UserViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.UserUtils;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.repo.FeedRepository;
import app.di.AppComponent;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.network.connections.ConnectionsFragment;
import net.fenratix.android.network.relations.RelationsActivity;
import net.fenratix.android.network.requests.RequestsFrag;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.orgs.feed.InstitutionsFeedActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.utils.App;
import net.fenratix.android.views.DividerItemDecoration;

import events.EventBus;

import app.rx.ReplyObserver;

public class NetworkViewFrag extends FenraTixFragment implements FeedRepository.CountersListener,
                                                               FragmentManager.OnBackStackChangedListener,
                                                               UserViewHolder.UserActionListener,
                                                               NetworkView
{
  @Inject
  AppComponent injected;

  private RecyclerView recyclerView;
  private NetworkAdapter adapter;
  /**
   * Written only by onCountersChanged and read while binding the requests row; stays null until
   * the first callback arrives.
   */
  private FeedRepository.Counters counters;
  private ConnectionHelper helper;
  /**
   * Set in onAttach only when the context is a FragmentActivity; it is used for profile intents,
   * links and activity animations.
   */
  private FragmentActivity activity;
  private NetworkPresenter presenter;
  private boolean onlySuggested = false;

  /**
   * Creates the adapter lazily, so callbacks that arrive before the view is built and later view
   * creation all share one instance.
   */
  private NetworkAdapter getAdapter() {
    if (adapter == null) {
      adapter = new NetworkAdapter(this);
    }
    return adapter;
  }

  public NetworkViewFrag() {
  }

  /**
   * The flag goes into the arguments Bundle so that the framework restores it when it recreates
   * the fragment; createContentView reads it back under the same key.
   */
  public static NetworkViewFrag newInstance(boolean onlySuggested) {
    NetworkViewFrag fragment = new NetworkViewFrag();
    Bundle bundle = new Bundle();
    bundle.putBoolean("only_suggested_user", onlySuggested);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Requests counters with a true flag and ignores the reply itself, because the counters field is
   * set only through onCountersChanged. A failure surfaces as an error message.
   */
  private void loadCounters() {
    FeedRepository.getCounters(true).subscribe(new ReplyObserver<ResponseReply<FeedRepository.Counters>>() {
      @Override
      public void onNext(ResponseReply<FeedRepository.Counters> reply) {
      }

      @Override
      public void onComplete() {

      }

      @Override
      public void onError(Throwable e) {
        showError(e.getMessage());
      }
    });
  }


  @Override
  public void onUsersLoaded(ResultPaginatedReply<User> response) {
    // The guard skips the update once the fragment has no activity, since setConnectionCount
    // touches the RecyclerView.
    if (getActivity() != null) {
      getAdapter().setConnectionCount(response.getTotal());
    }
  }

  @Override
  public void onCountersChanged(FeedRepository.Counters counters) {
    // Posts the field write and the full rebind to the main thread, so the adapter is always
    // notified on the UI thread whatever thread delivers the callback.
    getActivity().runOnUiThread(() -> {
      this.counters = counters;
      getAdapter().notifyDataSetChanged();
    });
  }

  @Override
  public void onUserAction(BasicUser user, int position) {
    // The row action from UserViewHolder is passed to the presenter as a connect request; the
    // position is not used.
    presenter.connect(user);
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_network_list, container, false);

    if (getArguments() != null) {
      // Defaults to the full network view when no arguments were supplied.
      onlySuggested = getArguments().getBoolean("only_suggested_user", false);
    }

    TextView close = view.findViewById(R.id.network_close);
    // In suggestions-only mode, the screen retitles itself and its close button pops the back
    // stack. In the full view, the close button is hidden.
    if (onlySuggested) {
      TextView title = view.findViewById(R.id.network_Title);
      title.setText(R.string.network_you_might_know);
      close.setOnClickListener(v -> {
        getActivity().getSupportFragmentManager().popBackStack();
      });

    } else {
      close.setVisibility(View.GONE);
    }
    recyclerView = view.findViewById(R.id.network_recycler_view);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    recyclerView.setAdapter(getAdapter());

    // The divider margin in pixels is the sum of the horizontal activity margin, the avatar width
    // and the large view margin.
    final int dividerMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        + getResources().getDimensionPixelSize(R.dimen.list_avatar_width)
        + getResources().getDimensionPixelSize(R.dimen.view_margin_large);

    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerMargin));

    // Tags the root view with the fs-unmask class through the FS library.
    FS.addClass(view, "fs-unmask");
    return view;
  }

  /**
   * Called from onAttach before super.onAttach, so the injected component is in place before any
   * base-class attach logic runs.
   */
  void injectDependencies() {
    ((App) requireContext().getApplicationContext()).getComponent().inject(this);
  }

  @Override
  public void onSuggestionsLoaded(List<User> members) {
    if (getActivity() != null) {
      // A null list is ignored, which keeps the previous users and the spinner state as they are.
      if (members != null) {
        getAdapter().updateUsers(members);
      }
    }
  }

  /**
   * Shows the profile-not-found message, then drops the user from the list and hides it from later
   * reloads as well.
   */
  public void removeUser(String userId) {
    showError(getString(R.string.Profile_not_found));
    getAdapter().removeUser(userId);
  }

  @Override
  public void onNetworkStateChanged(boolean connected) {
    super.onNetworkStateChanged(connected);
    // Counters are reloaded only when connectivity comes back, not when it is lost.
    if (connected) {
      loadCounters();
    }
  }

  @Override
  public void onAttach(Context context) {
    injectDependencies();
    super.onAttach(context);
    // When the context is not a FragmentActivity, the activity field keeps its previous value, and
    // the ConnectionHelper below is built with that value.
    if (context instanceof FragmentActivity) {
      this.activity = (FragmentActivity) context;
    }
    // A fresh presenter is created on every attach, and onResume attaches this fragment to it as
    // the view.
    presenter = new NetworkPresenter();
    helper = new ConnectionHelper(activity);
  }


  @Override
  public void onBackStackChanged() {
    // A back stack count of zero means this fragment's own screen is showing again, for example
    // after RequestsFrag is popped. Users and counters are then refreshed to reflect changes made
    // there.
    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
      presenter.refresh();
      loadCounters();

    }
  }

  @Override
  public void onDestroy() {
    // Undoes the EventBus subscription and the counters listener that onResume registers.
    super.onDestroy();
    EventBus.unsubscribe(this);
    FeedRepository.removeCountersListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();

    ((RootNavigationActivity) getActivity()).unregisterConnectivity(this);
    presenter.detach();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.attach(this);

    if (onlySuggested) {
      AnalyticsTracker.logScreen(getActivity(), "My suggested connections");
      AnalyticsTracker.sanitizeScreenName(getActivity(), "My suggested connections");
    } else {
      AnalyticsTracker.logScreen(getActivity(), "Network");
      AnalyticsTracker.sanitizeScreenName(getActivity(), "Network");
    }

    FeedRepository.addCountersListener(this);
    presenter.refresh();

    // Users are loaded only while the adapter has never received a list. After that, resume relies
    // on presenter.refresh.
    if (getAdapter().users == null) {
      presenter.loadUsers();
    }

    loadCounters();

    // Follow-state changes made elsewhere update the matching users in place. The adapter is not
    // notified here, so rows show the new flag when they are next bound.
    EventBus.subscribe(8, this, event -> {
      if (event instanceof NetworkEvents.UserUpdate) {
        NetworkEvents.UserUpdate userUpdate = (NetworkEvents.UserUpdate) event;
        if (adapter != null && adapter.users != null) {
          for (BasicUser user : adapter.users) {
            if (userUpdate.getUserId()
                .equals(user.getId())) {
              user.setFollowed(userUpdate.getValue());
            }
          }
        }
      }
    });

    ((RootNavigationActivity) getActivity()).registerConnectivity(this);
  }


  @Override
  public void onItemSelected(Object item) {
    if (item instanceof NetworkMember) {
      final NetworkMember member = (NetworkMember) item;
      // A member whose type is "web_page" and which has a URL opens that link. Every other member
      // opens its profile.
      if ("web_page".equals(member.getType()) && member.getUrl() != null) {
        cj.Links.Opener.open(this.activity, member.getUrl());

      } else {
        Intent intent = ProfileActivity.createIntent(member.getId(), activity);
        // The same request code, 2216, is used for each profile launch in this method, whether the
        // item is a member, a BasicUser or a raw user id string.
        activity.startActivityForResult(intent, 2216);
      }
    }
    else if (item instanceof BasicUser) {
      Intent intent = ProfileActivity.createIntent(((BasicUser) item).getId(), activity);
      activity.startActivityForResult(intent, 2216);
    }
    else if (item instanceof String) {
      Intent intent = ProfileActivity.createIntent((String) item, activity);
      activity.startActivityForResult(intent, 2216);
    }
  }

  @Override
  public ConnectionHelper getHelper() {
    return helper;
  }

  /**
   * Maps positions to rows. In the full view, positions 0 to 5 are section rows (type 1), position
   * 6 is the subtitle (type 2) when users exist, and users start at 7. When users is still null,
   * position 6 is a spinner (type 3). In suggestions-only mode, every position is a user row, or a
   * single spinner while loading.
   */
  class NetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list means users have not been loaded yet and selects the spinner row; an empty list
     * shows no user rows and no spinner.
     */
    private List<BasicUser> users;

    private Integer connectionCount;
    /**
     * Users removed through removeUser. updateUsers filters them out, so a reload does not bring
     * them back.
     */
    private List<BasicUser> dismissedUsers = new ArrayList<>();

    private UserViewHolder.UserActionListener listener;

    NetworkAdapter(UserViewHolder.UserActionListener listener) {
      this.listener = listener;
      // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId supplies
      // them.
      this.setHasStableIds(true);
    }


    private int learningPosition() {
      return 0;
    }

    private int requestsPosition() {
      return 1;
    }

    private int connectionsPosition() {
      return requestsPosition() + 1;
    }

    /**
     * Since connectionsPosition is always 2, the -1 branch is not taken, and the result is 3.
     * Groups, institutions and invite follow at 4, 5 and 6.
     */
    private int followersPosition() {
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
      // The subtitle appears only in the full view and only when at least one user is loaded. It
      // then sits at headerCount, which is 6.
      if (users != null && users.size() != 0 && !onlySuggested) {
        return headerCount();
      }
      return -1;
    }

    /**
     * Every position helper returns a non-negative value, so all five checks add one, and the
     * extra one for the learning row gives 6.
     */
    private int headerCount() {
      int headerCount = 0;
      if (connectionsPosition() >= 0) {
        headerCount += 1;
      }
      if (followersPosition() >= 0) {
        headerCount += 1;
      }
      if (requestsPosition() >= 0) {

        headerCount += 1;
      }
      if (groupsPosition() >= 0) {
        headerCount += 1;
      }
      if (institutionsPosition() >= 0) {
        headerCount += 1;
      }
      return headerCount + 1;
    }

    void removeUser(String userId) {
      // An unloaded list is replaced with an empty one, which also turns the spinner row off.
      if (users == null) {
        users = new ArrayList<>();
      }

      BasicUser remove = null;
      for (BasicUser user : users) {
        // The first matching id is removed, and only that user is moved to dismissedUsers.
        if (user.getId().equals(userId)) {
          remove = user;
          break;
        }
      }

      if (remove != null) {
        users.remove(remove);
        dismissedUsers.add(remove);
        if (!isDetached()) {
          notifyDataSetChanged();
        }
      }
    }

    void updateUsers(List<User> newUsers) {
      users = new ArrayList<>();
      for (BasicUser member : newUsers) {
        UserUtils.prepare(member);
        // The dismissed check relies on BasicUser equality through List.contains.
        // UserUtils.prepare runs on every incoming user, including ones that are then skipped.
        if (!dismissedUsers.contains(member)) {
          users.add(member);
        }
      }

      notifyDataSetChanged();
    }

    void setConnectionCount(int connectionCount) {
      this.connectionCount = connectionCount;
      // A zero count stores the value but skips the rebind and the scroll. When the list is within
      // 50 pixels of the top, it scrolls so that the connections row at position 2 is in view.
      if (connectionCount > 0) {
        notifyDataSetChanged();

        if (recyclerView.computeVerticalScrollOffset() < 50) {
          recyclerView.smoothScrollToPosition(connectionsPosition());
        }
      }
    }

    @Override
    public int getItemCount() {
      // Example for the full view with 4 users: 6 placeholders + 4 users + 1 subtitle = 11 rows.
      // With users still null, it is 6 + 1 spinner = 7 rows; with an empty list, it is 6 rows.
      final int placeholders = !onlySuggested ? headerCount() : 0;
      if (users != null && users.size() > 0) {
        return  placeholders + users.size() + (!onlySuggested ? 1 : 0);
      }
      return users == null ? placeholders + 1 : placeholders;
    }

    /**
     * for pseudo views the item id is their position
     * for user rows the item id is the user id
     */
    @Override
    public long getItemId(int position) {
      int type = getItemViewType(position);
      if (type == 1 || type == 2 || type == 3) {
        // Section, subtitle and spinner rows use their position as id. User rows use the hash of
        // the user id, which is unchanged when rows shift.
        return position;
      }
      return getUser(position).getId()
          .hashCode();
    }

    @Override
    public int getItemViewType(int position) {
      // Position checks come first, so section rows take precedence over the subtitle and the user
      // rows.
      if (position < headerCount() && !onlySuggested) {
        return 1;
      }
      else if (position == subtitlePosition()) {
        return 2;
      }
      else if (users != null) {
        return 0;
      }
      else {
        return 3;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final Resources res = holder.itemView.getContext()
          .getResources();
      if (holder instanceof SubtitleViewHolder) {

        ((SubtitleViewHolder) holder).titleView.setText(R.string.network_you_might_know);
      }

      if (holder instanceof UserViewHolder) {
        BasicUser member = getUser(position);
        ((UserViewHolder) holder).bind(member);
      }

      if (holder instanceof SectionViewHolder) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;

        // Holders are recycled, so the click listener, background and text colour are reset before
        // each section is bound.
        sectionHolder.itemView.setOnClickListener(null);
        sectionHolder.extraView.setBackground(null);
        sectionHolder.extraView.setTextColor(res.getColor(R.color.fenratix_color_secondary));
        if (position == learningPosition()) {
          sectionHolder.titleView.setText(R.string.network_learning);
          sectionHolder.itemView.setOnClickListener(v -> {
            // Opens the learning library path appended to the repository base URL.
            cj.Links.Opener.open(getFragment().getContext(), BaseRepository.getBaseUrl() + "learning/library");
          });
        } else if (position == requestsPosition()) {
          sectionHolder.titleView.setText(R.string.network_requests);
          // The requests badge shows the sum of pending group invites and pending invites. For
          // example, 2 group invites and 3 invites display "5". The badge is cleared when both are
          // zero or the counters are not yet known.
          if (counters != null && (counters.getPendingGroupInviteCount() > 0 || counters.getPendingInviteCount() > 0)) {
            sectionHolder.extraView.setText(String.format(Locale.getDefault(), "%d", counters.getPendingGroupInviteCount()+ counters.getPendingInviteCount()));
          } else {
            sectionHolder.extraView.setText("");
          }
          sectionHolder.itemView.setOnClickListener(v -> {
            ((FenraTixActivity) getFragment().getActivity()).showFragment(new RequestsFrag());
          });
        } else if (position == connectionsPosition()) {
          sectionHolder.titleView.setText(R.string.network_connections);
          // The badge text is set only for a positive count.
          if (connectionCount != null && connectionCount > 0) {
            sectionHolder.extraView.setText(String.format(Locale.getDefault(), "%d", connectionCount));
          }

          sectionHolder.itemView.setOnClickListener(
              v -> ((FenraTixActivity) getFragment().getActivity()).showFragment(
                  ConnectionsFragment.Companion.newInstance()));

        } else if (position == followersPosition()) {
          sectionHolder.titleView.setText(R.string.network_followers_and_following);
          sectionHolder.extraView.setText("");
          sectionHolder.itemView.setOnClickListener(v -> {
            openRelations();
          });
        } else if (position == institutionsPosition()) {
          sectionHolder.titleView.setText(R.string.network_institutions);
          sectionHolder.extraView.setText("");
          sectionHolder.itemView.setOnClickListener(v -> {
            openFeed(false);
          });
        } else if (position == groupsPosition()) {
          sectionHolder.titleView.setText(R.string.network_groups);
          sectionHolder.extraView.setText("");
          sectionHolder.itemView.setOnClickListener(v -> {
            openFeed(true);
          });
        }
        else if (position == invitePosition()) {
          sectionHolder.titleView.setText(R.string.invite_someone_invite_someone_to_fenratix);
          sectionHolder.extraView.setText("");
          sectionHolder.itemView.setOnClickListener(v -> {
            if (getFragment().getActivity() instanceof FenraTixActivity) {
              ((FenraTixActivity) getFragment().getActivity()).addOverlay(new InviteSomeoneFragment());
            }
          });
        }
      }
    }

    private void openFeed(boolean isGroups) {
      ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_from_right,
          R.anim.fade_out);
      if (isGroups) {
        // Both feeds open with a slide-in-from-right and fade-out animation built from the
        // fragment's activity.
        startActivity(GroupsFeedActivity.Companion.createIntent(), options.toBundle());
      } else {
        startActivity(InstitutionsFeedActivity.Companion.createIntent(), options.toBundle());
      }

    }

    private void openRelations() {
      ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_in_from_right,
          R.anim.fade_out);
      startActivity(RelationsActivity.createIntent(), options.toBundle());
    }

    // user rows follow the header rows and the subtitle row unless only suggestions are shown
    private BasicUser getUser(int position) {
      // Example: in the full view, headerCount is 6, so the offset is 7, and position 7 maps to
      // users index 0. In suggestions-only mode, the position is used directly as the index.
      int offset = onlySuggested ? 0 : headerCount()  + 1;
      return users.get(position - offset);
    }

    private NetworkViewFrag getFragment() {
      return NetworkViewFrag.this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      // The view types match getItemViewType: 0 is a user row, 1 is a section, 2 is the subtitle
      // and 3 is the spinner.
      switch (viewType) {
        case 0:
          View itemView = inflater.inflate(R.layout.row_network_user, parent, false);
          return new UserViewHolder<>((itemView), listener, true);
        case 1 :
          View sectionView = inflater.inflate(R.layout.row_network_section, parent, false);
          return new SectionViewHolder(sectionView);
        case 2:
          View subtitleView = inflater.inflate(R.layout.row_subtitle, parent, false);
          return new SubtitleViewHolder(subtitleView);
        case 3:
          View spinnerView = inflater.inflate(R.layout.row_spinner, parent, false);
          // The spinner needs no fields, so an anonymous holder subclass wraps its view.
          return new RecyclerView.ViewHolder(spinnerView) {
          };
        default:
          return null;
      }
    }
  }

  /**
   * Holds the title of the subtitle row placed between the sections and the suggested users.
   */
  private class SubtitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    SubtitleViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.lblRowSubtitle);
    }
  }

  /**
   * Holds the section title and its right-hand detail text, which carries the counts for the
   * requests and connections rows.
   */
  private class SectionViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView extraView;

    SectionViewHolder(View itemView) {
      super(itemView);

      this.titleView = itemView.findViewById(R.id.network_section_title);
      this.extraView = itemView.findViewById(R.id.network_section_extra_details);
    }
  }
}
