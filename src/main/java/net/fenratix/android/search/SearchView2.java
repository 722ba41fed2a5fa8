/*
 * Contract between SearchPresenter and the search screen. The presenter asks it for each tab's
 * adapter and RecyclerView, and calls the show and hide methods as searches and group lookups
 * finish.
 */
package net.fenratix.android.search;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mvp.BaseView;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;

interface SearchView2 extends BaseView {
  SearchAdapter getQueryModel();

  MemberResultsAdapter getMembersModel();

  RecyclerView.Adapter<?> getAdapterForType(int position);

  RecyclerView getRecyclerView(int position);

  void showAdapter(RecyclerView.Adapter<?> adapter, RecyclerView recyclerView);

  void hideLoading();

  void onShortQuery(int index);

  void showError(String localizedMessage);

  void openWebPage(String webPageLink);

  void showGroup(Group group);

  void showSpecialtyGroup(Group target);

  /**
   * SearchPresenter passes append as true and silent as false when member results arrive.
   */
  void showQuery(String query, boolean append, boolean silent);

  void showMembers(List<NetworkMember> results);

  void showErrorMessage(String localizedMessage);

  void showLoading();

  /**
   * Opens a result the user picked: a user's profile, or the case or page of a feed entry.
   */
  void onResultClicked(Object result);
}
