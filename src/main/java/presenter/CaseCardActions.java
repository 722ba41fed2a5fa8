package presenter;

import app.feed.promo.BasePresenter;

import net.fenratix.android.cases.models.FeedCase;

/**
 * Presenter of a case card in a feed: what the card's buttons and taps ask for.
 */
public abstract class CaseCardActions<M, V> extends BasePresenter<M, V> {

    /**
     * Opens the details of the case.
     */
    public abstract void openCase(FeedCase feedCase);

    /**
     * Opens the profile of the user with this id (the author or a follower).
     */
    public abstract void openUserProfile(String userId);

    /**
     * Shares the case, or for the owner of a private case, opens its visibility.
     */
    public abstract void shareCase();

    /**
     * Follows the case, or unfollows it when already followed.
     */
    public abstract void toggleFollow();
}
