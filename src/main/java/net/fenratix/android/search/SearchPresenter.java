/*
 * Runs the search screen in two modes, chosen by how the screen attaches. A SearchView2 view is
 * driven through updateSearch, which picks an adapter for each tab by query length, runs member
 * searches and opens picked members. An AdapterHost instead receives search, onTargetSelected and
 * openMember calls as hand-offs. Member searches and group lookups share the inherited disposables
 * container, so release drops both. detach clears the view and the host together.
 */
package net.fenratix.android.search;

import java.util.ArrayList;
import java.util.List;

import app.feed.promo.BasePresenter;
import app.network.follows.FollowRepository;
import app.rx.ReplyObserver;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.api.responses.TargetResponse;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;

class SearchPresenter extends BasePresenter<Object, SearchView2> {

  /**
   * The older search screen, SearchFrag, attaches as an AdapterHost instead of a SearchView2: its
   * data source runs the searches and it opens what is picked itself.
   */
  private SearchDataSource.AdapterHost host;

  SearchPresenter() {
    setModel("");
  }

  void attach(SearchView2 view) {
    attachView(view);
  }

  void attach(SearchDataSource.AdapterHost host) {
    this.host = host;
  }

  /**
   * After this, every host branch below is skipped and every view call is guarded by a view check,
   * so late calls do nothing.
   */
  void detach() {
    detachView();
    host = null;
  }

  /**
   * The rules of updateSearch, for SearchFrag: three or more characters search, two show the tab's
   * recent searches, fewer its default content.
   */
  void search(String query, int position) {
    // A query of "ab" refreshes the tab's list, while "a" or an empty query shows the default
    // adapter.
    if (host != null) {
      if (query.length() >= 3) {
        host.getDataSource().search(query, position);
      } else if (query.length() >= 2) {
        host.refreshList(position);
      } else {
        host.showAdapter(host.getDefaultAdapter(position), host.getList(position));
      }
    }
  }

  /**
   * A user or feed entry picked on SearchFrag.
   */
  void onTargetSelected(Object target) {
    if (host != null) {
      host.openTarget(target);
    }
  }

  /**
   * Drops the member searches and group lookups still running; the screen calls it when it is
   * destroyed, so no reply reaches a dead screen.
   */
  @Override
  protected void release() {
    disposables.dispose();
  }

  /**
   * Searches groups and individuals
   *
   * @param query Search string
   */
  private void searchMembers(String query) {
    String searchPreferenceKey = "members_search_key";
    // The query is recorded before the request is made, so it joins the recent searches even if
    // the search fails.
    SearchHistory.addRecentSuggestion(searchPreferenceKey, query);
    getView().showLoading();

    List<String> types = new ArrayList<>(2);
    types.add("groups");
    types.add("users");

    // Clearing disposes the previous search, so a slower older reply cannot overwrite newer
    // results. It also disposes any group lookup from openMember, because both use the same
    // container.
    disposables.clear();
    disposables.add(FollowRepository
      .searchNetworkMembersWithTimeout(query, 500L, types)
      .subscribeWith(new ReplyObserver<ResultPaginatedReply<NetworkMember>>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
          getView().hideLoading();
          getView().showErrorMessage(e.getLocalizedMessage());
        }

        @Override
        public void onNext(ResultPaginatedReply<NetworkMember> reply) {
          getView().hideLoading();
          // The query is shown with append set to true and silent set to false, and only once a
          // reply arrives.
          getView().showQuery(query, true, false);
          getView().showMembers(reply.getResults());
        }
      }));
  }

  void openMember(NetworkMember member) {
    // In host mode the data source opens the member and the view path below is never reached.
    if (host != null) {
      host.getDataSource().openMember(member);
      return;
    }
    // Only institutions and groups are handled here; any other member type does nothing in view
    // mode.
    if ((member.getType() == Typeable.TargetType.INSTITUTION) || (member.getType() == Typeable.TargetType.GROUP)) {
      // A web-page member with a URL opens directly with no request. Without a URL it falls
      // through to the group lookup.
      if ("web_page".equals(member.getScreenId()) && (member.getUrl() != null)) {
        if (getView() != null) getView().openWebPage(member.getUrl());
      } else {
        disposables.add(GroupsRepository
          .getGroupsTarget(member.getType().toString(), member.getId(), "founders")
          .subscribeWith(new ReplyObserver<ResponseReply<GroupsTargetResponse>>() {
            @Override
            public void onNext(ResponseReply<GroupsTargetResponse> reply) {
              // The view may have detached while the lookup was running, so the reply is dropped
              // in that case.
              if (getView() != null) {
                TargetResponse<Group> targetResponse = reply.getResponse();
                final Group target = targetResponse.getTarget();
                if (target != null) {
                  // The status from the response takes precedence over the one inside the group,
                  // so the screen shows the response's value.
                  if (target.getConnectionStatus() != targetResponse.getConnectionStatus()) {
                    target.setConnectionStatus(targetResponse.getConnectionStatus());
                  }
                  // A GROUP goes to showGroup and an INSTITUTION goes to showSpecialtyGroup.
                  if (member.getType() == Typeable.TargetType.GROUP) {
                    getView().showGroup(target);
                  } else {
                    getView().showSpecialtyGroup(target);
                  }
                }
              }
            }

            @Override
            public void onError(Throwable e) {
              getView().showError(e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
            }
          }));
      }
    }
  }

  /**
   * Opens a picked result, a user or a feed entry, in the view.
   */
  void open(Object result) {
    if (isViewAttached()) {
      getView().onResultClicked(result);
    }
  }

  void updateSearch(String query, int position) {
    if (isViewAttached()) {
      if (query.length() >= 3) {
        // At tab 0, a query of "card" is handed to the view's query adapter with no request from
        // here. At any other tab the same query starts a member search.
        if (position == 0) {
          getView().getQueryModel().setQuery(query);
          getView().showAdapter(getView().getQueryModel(), getView().getRecyclerView(position));
        } else {
          searchMembers(query);
          // The members adapter is shown at once, and its results arrive later through
          // showMembers.
          getView().showAdapter(getView().getMembersModel(), getView().getRecyclerView(position));
        }
      } else if (query.length() >= 2) {
        getView().onShortQuery(position);
      } else {
        getView().showAdapter(getView().getAdapterForType(position), getView().getRecyclerView(position));
      }
    }
  }
}
