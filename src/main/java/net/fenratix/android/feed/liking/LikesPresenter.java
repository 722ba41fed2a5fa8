/*
 * Loads pages of likes for the stored case and comment ids through FeedRepository.getLikes. Each
 * reply is merged into the LikesDataStore, and only the new page's items are handed to the view.
 * attachView starts with page 1 when no likes are stored yet, and loadMore drops requests past the
 * reported page count.
 */
package net.fenratix.android.feed.liking;

import net.fenratix.android.api.User;
import net.fenratix.android.feed.repo.FeedRepository;
import app.rx.ReplyObserver;
import mvp.ListPresenter;

class LikesPresenter extends ListPresenter<LikesDataStore, LikesView>
{

  LikesPresenter(String caseId, String commentId)
  {
    this.model = new LikesDataStore();
    this.model.setCaseId(caseId);
    this.model.setCommentId(commentId);
  }

  @Override
  protected void onBindView()
  {

  }

  @Override
  public void attachView(LikesView view)
  {
    super.attachView(view);
    if (model.getLikes() == null)
    {
      loadMore(1);
    }
  }

  private void loadPage(int page)
  {
    subscriptions.add(FeedRepository.getLikes(model.getCaseId(), model.getCommentId(), page)
      .subscribeWith(new ReplyObserver<LikesReply>()
      {
        @Override
        public void onNext(LikesReply likesReply)
        {
          // The observer removes itself from subscriptions once its reply arrives.
          subscriptions.remove(this);
          model.addLikes(likesReply.getResults());
          model.addUsers(likesReply.getUsers());
          model.setLastPage(likesReply.getPages());
          setModel(model);
          // Only the likes from this reply are converted. The user map already holds this reply's
          // users because addUsers ran first.
          getView().showLikes(model.toItems(likesReply.getResults()));
        }

        @Override
        public void onComplete()
        {
        }

        @Override
        public void onError(Throwable e)
        {
          getView().showError();
        }
      }));
  }

  void loadMore(int page)
  {
    // the page count is -1 until the first reply has been received
    if (model.getLastPage() == -1 || page <= model.getLastPage())
    {
      loadPage(page);
    }
  }

  void updateUser(User user)
  {
    model.putUser(user);
  }
}
