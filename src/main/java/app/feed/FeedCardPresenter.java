package app.feed;

import app.feed.promo.BasePresenter;
import app.feed.promo.FeedCardView;

class FeedCardPresenter extends BasePresenter<Object, FeedCardView> {
    FeedCardPresenter() {
        // The presenter begins with an empty string as its data instead of null.
        setData("");
    }

    /**
     * A user's picture on the card was tapped: the card opens that user's profile.
     */
    void onProfileClicked(String userId) {
        if (getView() != null) {
            getView().openProfile(userId);
        }
    }
}
