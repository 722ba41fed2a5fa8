/*
 * Holds the data of the email verification form: the cached user, the email being entered, and an
 * optional document file. getDocumentFile forgets a file that has been deleted from disk, so
 * callers see a vanished file as no document.
 */
package net.fenratix.android.signup.verification.email;

import java.io.File;

import net.fenratix.android.api.User;

class EmailVerificationState {
    private User user;
    private String email;
    private File documentFile;

    EmailVerificationState(User user, String email) {
        this.user = user;
        this.email = email;
    }


    File getDocumentFile() {
        if (documentFile != null && !documentFile.exists()) {
            documentFile = null;
        }
        return documentFile;
    }

    public String getEmail() {
        return email;
    }

    public User getUser() {
        return user;
    }

    void setDocumentFile(File file) {
        this.documentFile = file;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
