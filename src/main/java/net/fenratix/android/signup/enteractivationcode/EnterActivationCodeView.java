/*
 * Callbacks the activation-code presenter uses to report verification and resend results to its
 * screen.
 */
package net.fenratix.android.signup.enteractivationcode;

import mvp.BaseView;

interface EnterActivationCodeView extends BaseView {
	void onCodeVerified();

	void showCodeError(String error);

	void showError(String error);

	void onCodeResent();
}
