/*
 * Contract for a groups feed view driven by its presenter: show the group list, refresh state,
 * errors, an empty view and toasts, and react to a selected, join-requested or deleted group; it
 * also receives adapter group actions and dialog button clicks.
 */
package net.fenratix.android.orgs.feed.myorgs;

import android.content.DialogInterface;

import java.util.List;

import mvp.BaseView;

import net.fenratix.android.orgs.models.GroupEntry;

public interface MyGroupsFeedView extends BaseView, GroupFeedAdapter.GroupActionListener, DialogInterface.OnClickListener {
    void showGroups(List<? extends GroupEntry> groups);

    void showRefreshing();

    void hideRefreshing();

    void showErrorMessage(String message);

    void showEmptyView();

    void onGroupSelected(GroupEntry entry);

    void showToast(String message);

    void onGroupJoinRequested(GroupEntry groupEntry);

    void onGroupDeleted(GroupEntry group);
}
