/*
 * Callback that reports a reset link was sent to email.
 */
package net.fenratix.android.password;

import mvp.BaseView;

interface PasswordResetView extends BaseView {
    void onResetLinkSent(String email);
}
