/*
 * Shows the updates feed as a paged, pull-to-refresh list and turns taps on its rows into
 * navigation, dialogs or presenter calls. onCreateView inflates the layout, binds the views, and
 * wires up an adapter, divider, endless scroll and refresh listener. The presenter gets this
 * fragment as its view in onResume and drops it in onPause. Row taps are routed by item kind and
 * update type, and item menus pick their action from the item's extras array. The membership
 * result returned from group or institution details is written back to the adapter through
 * pendingGroupId.
 */
package net.fenratix.android.feed.activities.updates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;
import net.fenratix.android.R;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdateType;
import net.fenratix.android.feed.models.UpdatesEntry;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.DividerItemDecoration;
import net.fenratix.android.views.EndlessScrollListener;
import net.fenratix.android.views.HandledSwipeRefreshLayout;
import net.fenratix.android.views.UserThumbnailView;

import app.feed.promo.VerifyDialogDelegate;
import ui.UpdatesView;

public class UpdatesFrag extends Fragment implements UpdatesView {
  UpdatesAdapter adapter;

  @BindView(R.id.rv_update_feed)
  RecyclerView feedRecyclerView;

  @BindView(R.id.feed_refresh_layout)
  HandledSwipeRefreshLayout refreshLayout;

  @BindView(R.id.progress_bar)
  ProgressBar progressBar;

  /**
   * Created again in each onCreateView, so a recreated view gets a new presenter; onResume
   * attaches this fragment to it.
   */
  UpdatesPresenter presenter;
  /**
   * Built in onAttach from the host activity and exposed through getVerifyDialogDelegate.
   */
  VerifyDialogDelegate verifyDialogDelegate;
  /**
   * Holds the group or institution id saved when details are opened for a result, so
   * onActivityResult knows which adapter entry should get the returned membership. It stays null
   * until such a tap, and each later tap overwrites it.
   */
  String pendingGroupId;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    verifyDialogDelegate = new VerifyDialogDelegate(getActivity());
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.frag_update_feed, container, false);
    presenter = new UpdatesPresenter();
    ButterKnife.bind(this, root);
    adapter = new UpdatesAdapter(getActivity());
    final LinearLayoutManager layoutManager =
        new LinearLayoutManager(feedRecyclerView.getContext());
    feedRecyclerView.setLayoutManager(layoutManager);
    // Divider indent is large margin + avatar width + large margin, so separators start past the
    // avatar; for example 16 + 40 + 16 would give 72 px.
    final int indentSize = getResources().getDimensionPixelSize(R.dimen.view_margin_large)
        + getResources().getDimensionPixelSize(R.dimen.list_avatar_width)
        + getResources().getDimensionPixelSize(R.dimen.view_margin_large);
    feedRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), indentSize));
    feedRecyclerView.setAdapter(adapter);
    // Each time the scroll listener asks for more, the page number it passes goes straight to
    // presenter.loadMore.
    feedRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 1) {
      @Override
      public void onLoadMore(final int page, final int totalItemsCount, final RecyclerView view) {
        presenter.loadMore(page);
      }
    });
    // When Logger.isOnline returns false, the spinner is turned off at once and no reload starts.
    // When it returns true, the spinner is shown and presenter.reload runs; hideLoading is what
    // turns the spinner off.
    refreshLayout.setOnRefreshListener(
        () -> {
          if (Logger.isOnline()) {
            refreshLayout.setRefreshing(true);
            presenter.reload();
          } else {refreshLayout.setRefreshing(false); }
        });
    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.attachView(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.detachView();
  }

  @Override
  public void showItems(final List<UpdateItem> posts) { adapter.addItems(posts); }

  @Override
  public void showError(final String message) { }

  @Override
  public void updateItem(final UpdateItem item) {
    adapter.updateItem(item);
  }

  @Override
  public void removeItem(final UpdateItem item) {
    adapter.removeItem(item);
  }

  @Override
  public void showLoading() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * showProgress and hideProgress are aliases for showLoading and hideLoading.
   */
  @Override
  public void showProgress() {
    showLoading();
  }

  @Override
  public void hideProgress() {
    hideLoading();
  }

  @Override
  public void hideLoading() {
    // Also stops the swipe refresh spinner, so one call ends both a first load and a
    // pull-to-refresh.
    progressBar.setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  @Override
  public void onItemClicked(final Object item) {

    // Without a host activity there is no context for intents or dialogs, so the tap is dropped.
    if(getActivity() == null) {
      return;
    }

    if (item instanceof UpdateItem) {
      UpdateItem updateItem = ((UpdateItem) item);

      // A web_page screen id, matched without regard to case, takes precedence over the update
      // type: the item's URL is parsed and the method returns without any other routing.
      String resFeedType = updateItem.getResource().getResource().getTarget().getScreenId();

      if (resFeedType != null && resFeedType.equalsIgnoreCase("web_page")) {
        String urlToOpen = updateItem.getResource().getResource().getTarget().getUrl();
        try {
          // A malformed URL throws URISyntaxException, which is logged and nothing opens; for
          // example, a string that contains a space fails here.
          URI converted = new URI(urlToOpen);
          InAppUrlRouter router = new InAppUrlRouter(new WebViewUrlOpener(requireContext()));
          // Only URLs on a FenraTix host are opened. Other hosts are only logged.
          if (router.matchesInAppHost(converted)) {
            router.open(converted);
          } else {
            Logger.warn(converted.getHost() + " is not an internal url");
          }
        } catch (URISyntaxException ue) {
          Logger.error("Unable to pass URL to URI", ue);
        }

        return;
      }

      // TARGET updates open the item's target: a case in case details, an institution or group in
      // its details screen for request 104, and a user in their profile. Other types do nothing.
      if (updateItem.getUpdateType() == UpdateType.TARGET) {
        switch (updateItem.getType()) {
          case CASE:
            // A new Case with only its id set is passed as the extra; no other case fields are
            // filled.
            final Case caze = new Case();
            caze.setId(updateItem.getTargetId());

            final Intent caseDetailsIntent =
                new Intent(getActivity(), CaseDetailsActivity.class);
            caseDetailsIntent.putExtra("net.fenratix.android.cases.CASE", caze);
            startActivity(caseDetailsIntent);
            break;
          case INSTITUTION:
            // The group id is saved before the details screen opens, so the result for request 104
            // can be matched back to this row.
            pendingGroupId = (String) adapter.getGroupId(updateItem);
            startActivityForResult(InstitutionDetailsActivity.Companion
                .createIntent(
                    updateItem.getTargetId(),
                    updateItem.getType(),
                    "Update feed"), 104);
            break;
          case GROUP:
            pendingGroupId = (String) adapter.getGroupId(updateItem);
            startActivityForResult(GroupDetailsActivity.createIntentFromIds(
                updateItem.getTargetId(), updateItem.getName(),
                updateItem.getType(),
                "Update feed"), 104);
            break;
          case USER:
            startActivity(ProfileActivity.createIntent(updateItem.getTargetId(), getActivity()));
            break;
          default:
            break;
        }
      } else if (updateItem.getUpdateType() == UpdateType.ACTOR) {
        // ACTOR updates open the actor's profile for a result under request 2216; onActivityResult
        // here acts only on 104.
        startActivityForResult(
            ProfileActivity.createIntentForResult(updateItem.getActor().getId(), getActivity()),
            2216);
      } else if (updateItem.getUpdateType() == UpdateType.ACTOR_TARGET) {
        // ACTOR_TARGET updates show a join request dialog. Tapping the actor's badge opens their
        // profile, and approve or reject passes true or false to presenter.respondToJoinRequest.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        View dialogView =
            getActivity()
                .getLayoutInflater()
                .inflate(R.layout.dialog_updates_admin_join_request, null);
        UserThumbnailView userBadgeView =
            dialogView.findViewById(R.id.utvUpdatesAdminJoinRequest);
        userBadgeView.setupWithDisplayable(updateItem.getActor());
        userBadgeView.setOnClickListener(
            v ->
                startActivity(
                    ProfileActivity.createIntent(updateItem.getActor().getId(), getActivity())));
        builder.setView(dialogView);
        builder
            .setTitle(R.string.updates_admin_join_request_title)
            .setPositiveButton(
                getResources().getString(R.string.updates_admin_join_request_approve).toUpperCase(),
                (dialog, which) -> presenter.respondToJoinRequest(updateItem, true))
            .setNegativeButton(
                getResources().getString(R.string.updates_admin_join_request_reject).toUpperCase(),
                (dialog, which) -> presenter.respondToJoinRequest(updateItem, false));
        builder.create().show();
      }
    } else if (item instanceof UpdatesEntry) {
      UpdatesEntry entry = (UpdatesEntry) item;
      // An UpdatesEntry opens group or institution details by the entry's own id, without
      // expecting a result. The two checks are separate ifs, and other target types do nothing.
      if (entry.getTarget().getType() == Typeable.TargetType.GROUP) {
        startActivity(
            GroupDetailsActivity.createIntentFromIds(
                entry.getId(), entry.getTarget().getName(),
                entry.getTarget().getType(),
                "Update feed"));
      }
      if (entry.getTarget().getType() == Typeable.TargetType.INSTITUTION) {
        startActivity(
            InstitutionDetailsActivity.Companion
                .createIntent(
                    entry.getId(),
                    entry.getTarget().getType(),
                    "Update feed"));
      }
    }
  }

  @Override
  public void showItemMenu(final UpdateItem item) {

    if(getActivity() == null) {
      return;
    }

    final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.ThemeOverlay_App_MaterialAlertDialogAlt);
    // The menu's options come from the item's extras array resource, and the same resource id
    // picks the action for the first option below.
    final int arrayResource = item.getExtrasArrayRes();
    alertDialog.setTitle(item.getTargetTitle());
    alertDialog.setItems(
        arrayResource,
        (dialog, index) -> {
          // Any option other than the first hides the update; only index 0 leads to the switch
          // below.
          if (index != 0) {
            presenter.hideUpdate(item);
            return;
          }
          // The action for index 0 depends on the array: a profile for a user or actor, the
          // connect flow for private groups and institutions, a connection request for open ones,
          // details for joined ones, and case details for cases.
          switch (arrayResource) {
            case R.array.updates_extras_for_resource_user:
              startActivityForResult(
                  ProfileActivity.createIntentForResult(
                      item.getResource().getResource().getId(), getActivity()),
                  2216);
              break;
            case R.array.updates_extras_for_actor:
              startActivityForResult(
                  ProfileActivity.createIntentForResult(item.getActor().getId(), getActivity()),
                  2216);
              break;

            // Private and open memberships go through different presenter calls: onConnectClicked
            // versus sendConnectionRequest.
            case R.array.updates_extras_for_private_group:
              presenter.onConnectClicked(item);
              break;
            case R.array.updates_extras_for_open_group:
              presenter.sendConnectionRequest(item);
              break;

            case R.array.updates_extras_for_joined_group:
              startActivity(
                  GroupDetailsActivity.createIntentFromIds(
                      item.getResource().getResource().getTarget().getId(),
                      item.getResource().getResource().getTarget().getName(),
                      item.getType(),
                      "Update feed"));
              break;

            case R.array.updates_extras_for_private_institution:
              presenter.onConnectClicked(item);
              break;
            case R.array.updates_extras_for_open_institution:
              presenter.sendConnectionRequest(item);
              break;
            case R.array.updates_extras_for_joined_institution:
              startActivity(
                  InstitutionDetailsActivity
                      .Companion.createIntent(
                      item.getResource().getResource().getTarget().getId(),
                      item.getType(),
                      "Update feed"));
              break;
            case R.array.updates_extras_for_case:
              final Case caze = new Case();
              caze.setId(item.getTargetId());
              final Intent caseDetailsIntent =
                  new Intent(getActivity(), CaseDetailsActivity.class);
              caseDetailsIntent.putExtra("net.fenratix.android.cases.CASE", caze);
              startActivity(caseDetailsIntent);
              break;
            // An unknown array falls back to hiding the update.
            default:
              presenter.hideUpdate(item);
          }
        });
    alertDialog.show();
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 104: returning from group or institution details
    if (requestCode != 104 || data == null) {
      return;
    }
    // The membership flag defaults to false when the extra is absent, so a missing extra marks the
    // pending row as not a member.
    boolean isMember = data.getBooleanExtra(GroupsFeedActivity.Companion.getMembershipExtra(), false);
    adapter.updateConnectionStatus(pendingGroupId, isMember);
  }

  /**
   * Returns the delegate built in onAttach; it is null before the fragment attaches.
   */
  public VerifyDialogDelegate getVerifyDialogDelegate() {
    return verifyDialogDelegate;
  }
}
