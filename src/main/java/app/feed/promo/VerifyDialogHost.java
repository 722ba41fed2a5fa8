/*
 * List screen contract for showing a profile and reaching the verify delegate.
 */
package app.feed.promo;

/**
 * A list screen whose rows open profiles and may need the verification dialogs.
 */
public interface VerifyDialogHost {
    void showProfile(Object object);

    VerifyDialogDelegate getVerifyDialogDelegate();
}
