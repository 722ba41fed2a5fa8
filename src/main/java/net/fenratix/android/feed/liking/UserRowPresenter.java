/*
 * Per-row presenter over one LikeItem. onBindView picks the row's state from the liker and the
 * cached current user. sendConnectRequest sends a connection request and moves the row to the
 * pending label on success. Status widgets appear only for other users, so the current user's own
 * row and unknown users get none.
 */
package net.fenratix.android.feed.liking;

import android.app.Application;

import mvp.ListPresenter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.utils.App;
import app.network.follows.FollowRepository;
import app.rx.ReplyObserver;

class UserRowPresenter extends ListPresenter<LikeItem, UserRowView>
{
  private final Application application;

  UserRowPresenter(Application application)
  {
    this.application = application;
  }

  @Override
  protected void onBindView()
  {
    boolean clickable;
    BasicUser user = model.getUser();
    String currentUserId =
      UserRepository.getCachedUser2(application).getId();
    // A like with no matching user becomes a placeholder user with id -1 and localized
    // unknown-user text, and that row is not clickable.
    if (user == null)
    {
      user = new BasicUser();
      user.setId("-1");
      user.setName(App.getAppContext().getString(R.string.user_unknown));
      user.setJobTitle(App.getAppContext().getString(R.string.user_information_not_available));
      clickable = false;
      getView().hideStatusViews();
    }
    else
    {
      clickable = true;
      // currentUserId is checked for null before equals is called on the cached id. For example,
      // status SENT gives the pending state, and an unrecognised status shows no status widgets.
      if (currentUserId != null && !UserRepository.getCachedUser2(application).getId()
        .equals(user.getId()))
      {
        if (user.getConnectionStatus() == ConnectionStatus.CONFIRMED)
        {
          getView().showConnectedState();
        }
        else if (user.getConnectionStatus() == ConnectionStatus.SENT)
        {
          getView().showPendingState();
        }
        else if (user.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED)
        {
          getView().showConnectButton();
        }
        else
        {
          getView().hideStatusViews();
        }
      }
      else
      {
        getView().hideStatusViews();
      }
    }
    getView().bindUser(user,clickable);
  }

  void openUserProfile()
  {
    getView().openProfile(model.getUser().getId());
  }

  void sendConnectRequest()
  {
    getView().showProgress();
    getView().hideConnectButton();
    // On success the model's status becomes SENT, so a later rebind through onBindView shows the
    // pending state.
    FollowRepository.requestConnection("user", model.getUser().getId(), true)
      .subscribeWith(new ReplyObserver<ConnectionResponse>()
      {
        @Override
        public void onNext(ConnectionResponse connectionResponse)
        {
          model.getUser().setConnectionStatus(ConnectionStatus.SENT);
          getView().hideProgress();
          getView().showPendingLabel();
        }

        @Override
        public void onComplete()
        {
        }

        @Override
        public void onError(Throwable e)
        {
          // On failure only the progress is removed and a toast is shown, and the connect button
          // stays hidden.
          getView().hideProgress();
          getView().showUpdateFailed();
        }
      });
  }
}
