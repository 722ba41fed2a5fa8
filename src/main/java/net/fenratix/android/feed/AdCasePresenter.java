/*
 * Binds a sponsored case row by passing its AdCase model to the view holder. The second bind
 * argument is always false, where FeedCasePresenter passes its refreshed flag.
 */
package net.fenratix.android.feed;

import mvp.BaseItemPresenter;

import net.fenratix.android.cases.models.AdCase;
import net.fenratix.android.cases.viewholders.AdCaseViewHolder;

/**
 * Presenter of a sponsored case row in the case feed. The row shows everything from its target,
 * so the presenter only hands it the ad.
 */
public class AdCasePresenter extends BaseItemPresenter<AdCase, AdCaseViewHolder> {

    @Override
    protected void updateView() {
        getView().bind(getModel(), false);
    }
}
