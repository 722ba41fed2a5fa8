/*
 * Callbacks the presenter uses to report the verification request's result.
 */
package net.fenratix.android.signup.addphonenumber;

import mvp.BaseView;

interface AddPhoneNumberView extends BaseView {
    void onVerificationStarted(String via, String phoneNumber);

    void handleFailure(String error);
}
