/*
 * Presenter for one FeedCase row that handles poll votes, taps on the case and re-binding.
 * voteOnAnswer sends the chosen answer. On success it takes the server's poll, marks the case
 * followed, records the current user as a voter and refreshes the item, then tracks analytics and
 * re-binds once the stream completes. requestRefresh sets a flag that only the next updateView
 * passes on.
 */
package net.fenratix.android.feed.cases.main.list;

import android.app.Application;
import android.widget.Toast;

import events.EventBus;

import feedviews.PrinoNoView;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Answer;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.models.Poll;
import net.fenratix.android.cases.models.PollVote;
import net.fenratix.android.UserCache;
import net.fenratix.android.utils.App;

import presenters.ItemPresenter;

public class PrinoNoPresenter extends ItemPresenter<FeedCase, PrinoNoView> {

  private final Application application;
  private boolean refreshPending = false;

  public PrinoNoPresenter(Application application) {
    this.application = application;
  }

  /**
   * Mutates and returns the same case; the user id is added only if absent, so repeated votes
   * don't duplicate it.
   */
  private FeedCase addVoter(FeedCase caseItem, String userId) {

    if (!caseItem.getUserIds().contains(userId)) {
      caseItem.getUserIds().add(userId);
    }

    caseItem.setFollowerCount(caseItem.getFollowerCount() + 1);

    return caseItem;
  }


  public void voteOnAnswer(int position) {
    // position must be a valid index into the poll's answers, otherwise get throws before any
    // request is sent; the vote carries the answer text, not the index.
    Answer answer = item.getPoll().getAnswer().get(position);
    PollVote vote = new PollVote(answer.getText());

    subscriptions.add(CaseRepository.votePoll(item.getPoll().getId(), vote).subscribeWith(new DisposableObserver<ResponseReply<Poll>>() {
      @Override
      public void onNext(ResponseReply<Poll> response) {
        item.setPoll(response.getResponse());
        item.setFollowsTarget(true);
        String id = UserRepository.getCachedUser2(application).getId();
        addVoter(item, id);

        refreshItem(item);
      }

      @Override
      public void onComplete() {
        // Analytics and the re-bind run only when the stream completes; an error skips them and
        // shows a long toast with its message instead.
        AnalyticsTracker.trackFeedPollVoted(item, "Case feed");
        view().onVoteCompleted(item);
        updateView();
      }

      @Override
      public void onError(Throwable e) {
        Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
      }
    }));
  }

  void requestRefresh() {
    refreshPending = true;
  }


  @Override
  protected void updateView() {
    view().bind(item, refreshPending);
    view().onVoteCompleted(item);
    // The flag is cleared after one bind, so a requested refresh applies to that bind only.
    refreshPending = false;
  }

  @Override
  public void onCaseSelected(FeedCase item) {
    EventBus.post(4, item);
  }

  @Override
  public void onFeedSelected() {
    BaseIdentifiable user = UserRepository.getCachedUser2(application);
    BaseIdentifiable author = UserCache.getUser(item.getCreatedBy());

    // A private case created by the current user is fetched again and the fetched case is posted
    // with code 5; a failed fetch posts nothing. Any other case opens through the navigator.
    if (user.getId() != null && author.getId().equals(user.getId())
        && CaseVisibility.PRIVATE.getShortName().equals(item.getVisibility())) {

      subscriptions.add(CaseRepository.fetchCase(item.getId()).subscribeWith(new DisposableObserver<ResponseReply<Case>>() {
        @Override
        public void onNext(ResponseReply<Case> response) {
          EventBus.post(5, response.getResponse());
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {

        }
      }));
    } else {
      navigator.openFeedItem(item, "Home feed");
    }
  }
}
