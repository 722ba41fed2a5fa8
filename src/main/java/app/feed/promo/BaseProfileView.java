/*
 * Profile screen contract: open a profile and supply the verify dialog delegate.
 */
package app.feed.promo;

/**
 * A profile screen that opens other profiles and may need the verification dialogs.
 */
public interface BaseProfileView {
    void openProfile(Object param);

    VerifyDialogDelegate getVerifyDelegate();
}
