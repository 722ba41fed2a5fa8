/*
 * Implements a feed card's actions on top of the inherited item, view and subscriptions. Opening
 * delegates to the subclass's selection hooks, and profile taps go to the view. Sharing either
 * shares the case or sends the owner of a private case to its visibility screen. Follow toggling
 * calls the repository and changes the item only after success, and row redraws go through an
 * adapter set with setAdapter.
 */
package presenters;

import androidx.fragment.app.FragmentActivity;

import adapters.BasePresenterAdapter;

import app.analytics.Provider2;

import feedviews.PrinoNoView;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.utils.ShareReceiver;
import net.fenratix.android.visibility.VisibilityActivity;

import presenter.CaseCardActions;

/**
 * Presenter of a case card in a feed list (see {@link CaseCardActions}). A tap on the card selects
 * and opens the case; the card's buttons open the author's profile, share the case and follow it.
 * The presenter redraws its own row through the adapter that created it.
 */
public abstract class ItemPresenter<M extends FeedCase, V extends PrinoNoView> extends CaseCardActions<M, V> {

    /**
     * Where shares and opened cases are reported as coming from.
     */
    private static final String SOURCE = "Home feed";

    protected final FeedItemNavigator navigator = new FeedItemNavigator();

    /**
     * This is null until setAdapter is called; until then refreshItem only updates the model.
     */
    private BasePresenterAdapter<?, ?> adapter;

    public void setAdapter(BasePresenterAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    /**
     * The case of this card was picked in the list.
     */
    public abstract void onCaseSelected(M item);

    /**
     * Opens the case of this card.
     */
    public abstract void onFeedSelected();

    /**
     * Takes a new version of the item and redraws its row.
     */
    protected void refreshItem(M item) {
        setModel(item);
        if (adapter != null) {
            adapter.updateItem(item);
        }
    }

    @Override
    public void openCase(FeedCase feedCase) {
        // Selects this card's own item and then opens it, in that order.
        onCaseSelected(item);
        onFeedSelected();
    }

    @Override
    public void openUserProfile(String userId) {
        if (view != null) {
            view.openProfile(userId);
        }
    }

    @Override
    public void shareCase() {
        FragmentActivity activity = view != null ? view.getActivity() : null;
        // Without a view, an activity or an item, nothing happens.
        if (activity == null || item == null) {
            return;
        }
        // The branch below needs the cached user's id to equal the case creator and the visibility
        // to match the private short name. A null user id always falls through to sharing.
        BaseIdentifiable user = UserRepository.getCachedUser2(activity);
        // The owner of a private case changes its visibility instead; that screen needs the full
        // case, so it is fetched first.
        if (user.getId() != null && user.getId().equals(item.getCreatedBy())
                && CaseVisibility.PRIVATE.getShortName().equals(item.getVisibility())) {
            // The fetch is kept in subscriptions, and each reply emitted opens the visibility
            // screen with the full case.
            subscriptions.add(CaseRepository.fetchCase(item.getId()).subscribeWith(new DisposableObserver<ResponseReply<Case>>() {
                @Override
                public void onNext(ResponseReply<Case> reply) {
                    activity.startActivity(VisibilityActivity.createIntent(activity, reply.getResponse(), false));
                }

                @Override
                public void onComplete() {
                }

                // A failed fetch opens nothing and shows nothing.
                @Override
                public void onError(Throwable e) {
                }
            }));
        } else {
            // Everyone else, including the owner of a non-private case, gets the share flow tagged
            // with SOURCE.
            ShareReceiver.shareTarget(item, activity, null, SOURCE);
        }
    }

    @Override
    public void toggleFollow() {
        final M feedCase = item;
        if (feedCase == null) {
            return;
        }
        // A null follow flag counts as not following, so the first toggle sends a follow.
        final boolean following = Boolean.TRUE.equals(feedCase.getFollowsTarget());
        subscriptions.add(FeedRepository.setFollowState(feedCase.getId(), !following).subscribeWith(new DisposableObserver<FollowReply>() {
            @Override
            public void onNext(FollowReply reply) {
                // The event names the action taken. Example: with a null flag, following is false,
                // so the request asks for true, the event is Follow, and the item becomes
                // followed.
                AnalyticsTracker.trackEventWithTargets("Case", following ? "Unfollow" : "Follow", feedCase.getId(), Provider2.ALL);
                // The item and the view change only here, after the server has replied.
                feedCase.setFollowsTarget(!following);
                if (view != null) {
                    view.onFollowStateChanged(!following);
                }
            }

            @Override
            public void onComplete() {
            }

            /**
             * The case keeps its follow state when the request fails.
             */
            @Override
            public void onError(Throwable e) {
            }
        }));
    }
}
