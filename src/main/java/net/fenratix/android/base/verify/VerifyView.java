/*
 * A presenter gets the verification dialogs from its view when the user must verify first, and
 * otherwise passes the action's argument to onVerified.
 */
package net.fenratix.android.base.verify;

/**
 * The view of a {@link VerifyPresenter}: it gets the argument of an action the user may do, or the
 * verification dialogs when the user must verify first.
 */
public interface VerifyView {
    VerificationHelper getVerificationDialogs();

    void onVerified(Object argument);
}
