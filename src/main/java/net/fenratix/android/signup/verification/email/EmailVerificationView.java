/*
 * The operations EmailVerificationPresenter calls on its screen: setting labels, email, disclaimer
 * and document preview, turning loading on and off, reporting errors and success, and resolving
 * string resources so the presenter needs no Context.
 */
package net.fenratix.android.signup.verification.email;

import android.graphics.Bitmap;

import mvp.BaseView;

interface EmailVerificationView extends BaseView {
    void setEmailLabel(String label);

    void showInvalidEmail();

    void setTitle(String title);

    void showError(String message);

    String getString(int resId);

    String getStringFormatted(int resId, Object... formatArgs);

    void setLoading(boolean loading);

    void onEmailVerified();

    void setDocumentTitle(String title);

    void setDocumentSubtitle(String subtitle);

    void setDocumentSubSubtitle(String subSubtitle);

    void setDocumentButtonVisibility(int visibility);

    void setDocumentImage(Bitmap bitmap);

    void setDisclaimer(String disclaimer);

    void setEmail(String email);
}
