/*
 * Callbacks that EmailSavePresenter drives: progress around the save and the user the server
 * returned.
 */
package net.fenratix.android.profile.update.email;

import mvp.BaseView;

import net.fenratix.android.api.User;

interface EmailAddView extends BaseView {
    @Override
    void hideProgress();
    @Override
    void showProgress();
    void onProfileSaved(User user);
}
