/*
 * Feed card contract; getPresenter supplies the verify dialog delegate.
 */
package app.feed.promo;

/**
 * A feed card that opens profiles and may need the verification dialogs.
 */
public interface FeedCardView {
    void openProfile(Object param);

    VerifyDialogDelegate getPresenter();
}
