/*
 * Gives callers the screen's VerifyDialogDelegate and a way to open a profile by id.
 */
package promo;

import app.feed.promo.VerifyDialogDelegate;

/**
 * A screen that can show the verify dialogs and open a profile, as a tapped user row asks it to.
 */
public interface PromoView {
    VerifyDialogDelegate getPresenter();

    void showProfile(Object id);
}
