/*
 * Row contract for opening targets and reaching the verify delegate.
 */
package app.feed.promo;

/**
 * A row that opens the target it shows and may need the verification dialogs.
 */
public interface PresenterView {
    void handleTarget(Object target);

    VerifyDialogDelegate getConnectHelper();
}
