/*
 * Operations a user row offers UserRowPresenter: binding the user, toggling connection-status
 * widgets and progress, reporting a failed update, and opening a profile.
 */
package net.fenratix.android.feed.liking;

import net.fenratix.android.api.BasicUser;

interface UserRowView
{
  void bindUser(BasicUser user, boolean clickable);

  void showUpdateFailed();

  void hideStatusViews();

  void showProgress();

  void showConnectedState();

  void hideProgress();

  void hideConnectButton();

  void showConnectButton();

  void openProfile(String userId);

  void showPendingLabel();

  void showPendingState();
}
