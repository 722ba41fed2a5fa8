/*
 * Callbacks for an email update screen: reauthentication prompt, missing-user error and saved
 * user.
 */
package net.fenratix.android.profile.update.email;

import mvp.BaseView;

import net.fenratix.android.api.User;

interface EmailUpdateView extends BaseView {

    void showReauthRequired();

    void showMissingUserError();

    void onProfileSaved(User user);
}
