/*
 * View contract for the verification screen; onVerified is called once the partial user update
 * replies.
 */
package net.fenratix.android.signup;

import mvp.BaseView;

interface VerificationView extends BaseView{

    void onVerified();

}
