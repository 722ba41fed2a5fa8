/*
 * Lets rows reach a verification helper and hand a selected target to the screen; the implementing
 * screen decides what type that target has.
 */
package net.fenratix.android.orgs.details.cases;

import net.fenratix.android.base.verify.VerificationHelper;

/**
 * A screen whose rows can ask for the user's verification before acting, and that opens the
 * targets its rows select.
 */
public interface VerifiableView {

    void onTargetSelected(Object data);

    VerificationHelper getVerifier();
}
