/*
 * Binds a feed case row and carries a one-shot refresh flag. markRefreshed sets the flag, and the
 * next updateView passes it to the view holder's bind and then clears it.
 */
package net.fenratix.android.feed;

import app.feed.promo.BasePresenter;

import net.fenratix.android.cases.adapters.PrinoNoBinder;
import net.fenratix.android.cases.models.FeedCase;

/**
 * Presenter of a case row in the case feed. A row marked refreshed reloads its image on its next
 * bind.
 */
public class FeedCasePresenter extends BasePresenter<FeedCase, FeedEntryViewHolder> {

    private boolean refreshed = false;
    private PrinoNoBinder feedBinder;

    /**
     * The adapter that binds this presenter's rows.
     */
    public void setFeedBinder(PrinoNoBinder feedBinder) {
        this.feedBinder = feedBinder;
    }

    /**
     * Takes effect only on the next updateView, so two calls before one bind still yield a single
     * refreshed bind.
     */
    public void markRefreshed() {
        refreshed = true;
    }

    @Override
    protected void updateView() {
        // The flag is consumed by one bind.
        getView().bind(getModel(), refreshed);
        refreshed = false;
    }
}
