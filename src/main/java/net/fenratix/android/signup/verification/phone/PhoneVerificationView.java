/*
 * Methods the presenter calls on its screen: string lookups and formatting, disclaimer, document
 * preview and labels, submit busy state, errors, and finishing with success.
 */
package net.fenratix.android.signup.verification.phone;

import android.graphics.Bitmap;

interface PhoneVerificationView {
    String getStringResource(int resourceID);

    void showError(String message);

    String getFormattedString(int resourceId, Object... values);

    void finishWithSuccess();

    void showDocumentImage(Bitmap image);

    void showDisclaimer(String disclaimer);

    void setSubmitting(boolean working);

    void showDocumentTitle(String title);

    void showDocumentSubtitle(String subtitle);
}
