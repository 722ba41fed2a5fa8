/*
 * Holds the cached user, the email chosen for them, and the picked document file; getDocument
 * returns null once that file no longer exists on disk, and clears it.
 */
package net.fenratix.android.signup.verification.phone;

import java.io.File;

import net.fenratix.android.api.User;

class PhoneVerificationModel {
    private File document;
    private User user;
    private String email;

    PhoneVerificationModel(User user, String email) {
        this.user = user;
        this.email = email;
    }

    File getDocument() {
        if (this.document != null && !this.document.exists()) {
            this.document = null;
        }
        return document;
    }

    void setDocument(File document) {
        this.document = document;
    }

    public User getUser() {
        return user;
    }
}
