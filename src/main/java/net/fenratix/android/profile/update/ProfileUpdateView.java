/*
 * Declares what the profile editing screen must do for ProfileUpdatePresenter: show progress, take
 * the saved user, move between the form and the pickers, set the Save button's state and take feed
 * filters. It also takes on the chosen-item listeners of the signup fragments and the media and
 * photo review callbacks.
 */
package net.fenratix.android.profile.update;

import mvp.BaseView;

import net.fenratix.android.api.User;
import net.fenratix.android.media.MediaReceiver;
import net.fenratix.android.signup.JobTitleFragment;
import net.fenratix.android.signup.ProfilePhotoReviewFragment;
import net.fenratix.android.signup.SeniorityFragment;
import net.fenratix.android.signup.UserType;
import net.fenratix.android.signup.UserTypeFragment;

interface ProfileUpdateView extends BaseView, JobTitleFragment.OnJobTitleChosenListener, SeniorityFragment.OnSeniorityChosenListener, UserTypeFragment.OnUserTypeChosenListener,
        MediaReceiver, ProfilePhotoReviewFragment.PhotoReviewCallbacks {
    @Override
    void showProgress();
    @Override
    void hideProgress();
    void onProfileSaved(User user);
    /**
     * Shows the profile form again and returns it.
     */
    ProfileUpdateFragment showProfileForm();
    void setSaveEnabled(boolean isEnabled);
    /**
     * Receives a JSON object holding only the feed filters that were set to true.
     */
    void showFeedFilters(String feedFilterJson);
    /**
     * The screen name is passed along when the picker is shown.
     */
    void showJobTitlePicker(User user, String screenName);
    void showProfessionPicker(UserType userType);
}
