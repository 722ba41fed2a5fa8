package net.fenratix.android.signup.verification.email;

import android.graphics.Bitmap;

import mvp.BaseView;

/**
 * View contract for the email verification screen. String lookups go through the view so the
 * presenter needs no Context for resources.
 */
interface EmailVerificationView extends BaseView {
    void setEmailLabel(String medicalSchoolEmailAddress);

    void showInvalidEmail();

    void setTitle(String title);

    void showError(String illegalStateException);

    String getString(int signupVerificationFailedUpload);

    String getStringFormatted(int disclaimer, Object... encodedSubjectLine);

    void setLoading(boolean b);

    void onEmailVerified();

    void setDocumentTitle(String s);

    void setDocumentSubtitle(String s);

    void setDocumentSubSubtitle(String s);

    /**
     * The argument is a View visibility constant such as View.VISIBLE.
     */
    void setDocumentButtonVisibility(int visible);

    void setDocumentImage(Bitmap bitmap);

    void setDisclaimer(String disclaimer);

    void setEmail(String email);
}
