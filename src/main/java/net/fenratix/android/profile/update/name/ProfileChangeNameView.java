/*
 * Screen contract the change-name presenter calls to toggle save, deliver the saved user, and show
 * or hide progress.
 */
package net.fenratix.android.profile.update.name;

import net.fenratix.android.api.User;

import mvp.BaseView;

interface ProfileChangeNameView extends BaseView {

    void setSaveEnabled(boolean enabled);

    void onNameSaved(User user);

    @Override
    void hideProgress();

    @Override
    void showProgress();
}
