/*
 * Runs the profile-edit screen around a ProfileUpdatePresenter that holds an original User and a
 * separately parsed draft; edits go to the draft so hasChanges can drive the Save button and the
 * discard prompt. ProfileUpdateFragment is the root form, and pickers, capture and photo review
 * are pushed over it with showFragment, then cleared by showProfileForm. Specialties, email and
 * name are edited in other activities whose JSON results onActivityResult merges into the draft.
 * Both users and any pending photo path survive recreation through the saved-state bundle, and a
 * successful save returns the user as JSON via setResult.
 */
package net.fenratix.android.profile.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import capture.MediaCaptureBuilder;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.media.MediaCaptureBase;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.update.email.ProfileAddEmailActivity;
import net.fenratix.android.profile.update.email.ProfileChangeEmailActivity;
import net.fenratix.android.profile.update.name.ProfileChangeNameActivity;
import net.fenratix.android.profile.update.password.ProfileChangePasswordActivity;
import net.fenratix.android.signup.BaseGroupPickerFragment;
import net.fenratix.android.signup.JobTitleFragment;
import net.fenratix.android.signup.ProfilePhotoReviewFragment;
import net.fenratix.android.signup.SeniorityFragment;
import net.fenratix.android.signup.UserType;
import net.fenratix.android.signup.UserTypeFragment;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.views.ServerButton;

public class ProfileUpdateActivity extends BaseGroupPickerFragment
    implements ProfileUpdateView {

  /**
   * Intent extra holding the profile as JSON; it is read on start, sent back by onProfileSaved,
   * and read from the email editors' results.
   */
  public static String PROFILE_JSON_KEY = "profile_json_key";
  public static String INITIAL_USER_KEY = "net.fenratix.android.profile.update.INITIAL_USER";
  public static String NEW_USER_KEY = "net.fenratix.android.profile.update.NEW_USER";
  public static String CHANGE_PASSWORD_ACTION="net.fenratix.CHANGE_PASSWORD";
  /**
   * Bundle key for the absolute path of a pending local photo, written only when that file still
   * exists.
   */
  private static String IMAGE_PATH_KEY = "image_path_key";

  private ProfileUpdatePresenter profileEditor;
  /**
   * Local photo captured or reviewed but not yet uploaded, passed to saveUser; null when there is
   * none or after a removal.
   */
  private File profileImageFile;
  /**
   * Set only by showFeedFilters; when non-null, saveProfile requests entries from it at offset 0
   * before saving.
   */
  private String feedUrl;
  /**
   * Together with imageChanged, decides in saveProfile whether the draft gets the local file URI,
   * has its images reset, or keeps its image.
   */
  private boolean imageRemoved = false;
  private boolean imageChanged = false;
  private CredentialsClient credentialsClient;

  @Override
  public ProfileUpdateFragment showProfileForm() {
    // Pops every back-stack entry, inclusive of the bottom one, so any picker or review screen is
    // dropped before a fresh form becomes root; callers use the returned form to push a photo into
    // it.
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    ProfileUpdateFragment fragment = ProfileUpdateFragment.newInstance();
    setRootFragment(fragment);
    return fragment;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back goes through handleBackPress so that unsaved draft edits can prompt before leaving.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        handleBackPress();
      }
    });
    User initialUser = null;
    User draftUser = null;
    // After recreation both users come from the bundle; a missing key leaves that user null and
    // the intent is used below instead.
    if (savedInstanceState != null) {
      String json = savedInstanceState.getString(NEW_USER_KEY);
      draftUser = json != null ? BaseRepository.getGson2().fromJson(json, User.class) : null;

      json = savedInstanceState.getString(INITIAL_USER_KEY);
      initialUser = json != null ? BaseRepository.getGson2().fromJson(json, User.class) : null;

      String imagePath = savedInstanceState.getString(IMAGE_PATH_KEY, null);
      if (!TextUtils.isEmpty(imagePath)) {
        profileImageFile = new File(imagePath);
        // A path whose file no longer exists is dropped, so neither the form nor the save refers
        // to a missing photo.
        if (!profileImageFile.exists()) profileImageFile = null;
      }
    } else {
      profileImageFile = null;
      imageRemoved = false;
      imageChanged = false;
    }

    // Runs on first launch and whenever the bundle lacked the original; a draft read from the
    // bundle is then replaced by a fresh parse as well.
    if (initialUser == null) {
      Intent intent = getIntent();
      String jsonExtra = intent.getStringExtra(PROFILE_JSON_KEY);
      Logger.assertTrue(jsonExtra != null, "You must provide the json for the user profile");
      initialUser = BaseRepository.getGson2().fromJson(jsonExtra, User.class);

      // It's important to send a different user so we can compare the two and realize
      // if there were any changes made.
      draftUser = BaseRepository.getGson2().fromJson(jsonExtra, User.class);
    }

    if (initialUser != null) {
      // With the change-password extra the password screen opens at once and the form is not set
      // as root.
      if (getIntent().hasExtra(CHANGE_PASSWORD_ACTION)) {
        startActivity(ProfileChangePasswordActivity.createIntent(this, initialUser));
      } else {
        setRootFragment(ProfileUpdateFragment.newInstance());
      }
    } else {
      showError("There was an error loading your user information. Please restart the app and try again.");
      finish();
    }

    // From here the presenter owns both users; onResume attaches this activity as its view and
    // onPause detaches it.
    profileEditor = new ProfileUpdatePresenter(getApplication(), initialUser, draftUser);

    credentialsClient = Credentials.getClient(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Each branch below writes into this draft object taken from the presenter.
    final User draftUser = profileEditor.getEditedUser();

    // 6532 is the request code used by openSpecialties.
    if (requestCode == 6532) {
      // Result from changing specialties
      if (resultCode == Activity.RESULT_OK) {
        String jsonExtra = data.getStringExtra("net.fenratix.android.KEY_JSON");

        // The anonymous TypeToken keeps the generic ArrayList<Specialty> type, so Gson builds
        // Specialty elements rather than generic maps.
        Type type = new TypeToken<ArrayList<Specialty>>() {
        }.getType();
        draftUser.setSpecialties((List<Specialty>) BaseRepository.getGson2().fromJson(jsonExtra, type));

        // Specialties count as a tracked change, so Save is re-evaluated before the form's
        // specialty row is refreshed.
        setSaveEnabled(profileEditor.hasChanges());
        if (currentFragment instanceof ProfileUpdateFragment) {
          ((ProfileUpdateFragment) currentFragment).setSpecialties(draftUser.loadSpecialties(this, true));
        }
      }
    } else if (requestCode == 6533 || requestCode == 6535) {
      // 6535 is the add-email screen and 6533 the change-email screen, picked in openEmailEditor
      // by whether the draft has an email; both answer with the PROFILE_JSON_KEY payload.
      if (resultCode == Activity.RESULT_OK) {
        String jsonExtra = data.getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY);
        User tempUser = BaseRepository.getGson2().fromJson(jsonExtra, User.class);

        // All three email fields are copied, so the returned values, null included, replace what
        // the draft held.
        draftUser.setEmail(tempUser.getEmail());
        draftUser.setProfessionalEmail(tempUser.getProfessionalEmail());
        draftUser.setContactEmail(tempUser.getContactEmail());
        if (currentFragment instanceof ProfileUpdateFragment) {
          ((ProfileUpdateFragment) currentFragment).setEmailSummary(
              draftUser.getEmail(),
              draftUser.getProfessionalEmail(),
              draftUser.getContactEmail()
          );
        }
      }
    } else if (requestCode == 6534) {
      // 6534 is the name editor opened by openNameEditor; its result uses the KEY_JSON extra.
      if (resultCode == Activity.RESULT_OK) {
        String jsonExtra = data.getStringExtra("net.fenratix.android.KEY_JSON");
        User tempUser = BaseRepository.getGson2().fromJson(jsonExtra, User.class);

        // TextUtils.equals treats two nulls as equal, so a name part is copied only when it
        // actually differs.
        if (!TextUtils.equals(draftUser.getFirstName(), tempUser.getFirstName())) {
          // First name changed
          draftUser.setFirstName(tempUser.getFirstName());
        }

        if (!TextUtils.equals(draftUser.getLastName(), tempUser.getLastName())) {
          // Last name changed
          draftUser.setLastName(tempUser.getLastName());
        }

        if (currentFragment instanceof ProfileUpdateFragment) {
          ((ProfileUpdateFragment) currentFragment).setNameRow(draftUser.getFirstName(), draftUser.getLastName(), true);
        }
      }
    }
  }

  @Override
  public void showJobTitlePicker(User user, String screenName) {
    // The picker receives the draft's kind, seniority, specialties and current title so it can
    // start from them; the chosen title comes back through onJobTitleChosen.
    JobTitleFragment jobTitleFragment = JobTitleFragment.newInstance(
        user.getUserKind(),
        user.getSeniority(),
        user.getSpecialtyList(this),
        user.getJobTitle(),
        screenName);
    showFragment(jobTitleFragment);
  }

  @Override
  public void showProfessionPicker(UserType userType) {
    showFragment(SeniorityFragment.newInstance(userType.getApiValue()));
  }

  public void returnToProfile() {
    showProfileForm();
  }

  @Override
  public void onJobTitleChosen(String title) {
    // The title goes straight into the draft, then showProfileForm rebuilds the form as root,
    // which removes the picker from the back stack.
    profileEditor.getEditedUser().setJobTitle(title);
    setSaveEnabled(profileEditor.hasChanges());
    showProfileForm();
  }

  @Override
  public void onSeniorityChosen(PlainCategory plainCategory, String healthFieldName) {
    // Unlike the job title, seniority and profession choices are applied by the presenter rather
    // than written into the draft here.
    profileEditor.setJobTitle(plainCategory, healthFieldName);
  }

  @Override
  public void onUserTypeChosen(final UserType userType) {
    profileEditor.setProfession(userType);
  }

  public void onProgressChanged(final int progressValue) {

  }

  @Override
  public void onPhotoSaved(final File file) {
    // A saved photo overrides any earlier removal: it becomes the pending file, the presenter is
    // marked dirty, and a fresh form displays it.
    profileImageFile = file;
    imageChanged = true;
    imageRemoved = false;
    profileEditor.setDirty(true);
    showProfileForm().setProfileImage(profileImageFile);
  }

  @Override
  public void onMediaCaptured(final MutableCaseFile mutableCaseFile) {
    showFragment(ProfilePhotoReviewFragment.forCaseFile(mutableCaseFile, true));
  }

  @Override
  public void onCaseMediaCaptured(final MutableCaseFile mutableCaseFile) {
    showFragment(ProfilePhotoReviewFragment.forCaseFile(mutableCaseFile, true));
  }

  @Override
  public void onVideoCaptured(final File file, final CaseFile.Size size, final int position) {
    // Nothing to do
  }

  @Override
  public void onCancelRequested() {
    // Cancelling capture or review is treated as removing the photo: draft images are reset, any
    // pending local file is deleted, and the form is rebuilt with no image.
    imageRemoved = true;
    profileEditor.setDirty(true);
    profileEditor.getEditedUser().resetImages();
    if (profileImageFile != null) {
      profileImageFile.delete();
      profileImageFile = null;
    }
    showProfileForm().setProfileImage(null);
  }

  @Override
  public void onPhotoMissing() {
    // Nothing to save: the form comes back with the photo it had, unless it is already showing.
    if (!(currentFragment instanceof ProfileUpdateFragment)) {
      showProfileForm();
    }
  }

  @Override
  public void showErrorMessage(final String errorMsg) {
    showError(errorMsg);
    // Clearing the working state lets Save be tapped again after a failed save; onGenericError and
    // onTimeout do the same with their own messages.
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveWorking(false);
    }
  }

  @Override
  public void showFeedFilters(final String feedUrl) {
    this.feedUrl = feedUrl;
  }

  @Override
  public void onProfileSaved(final User u) {
    // The saved user goes back to the caller as JSON under PROFILE_JSON_KEY with RESULT_OK, and
    // the activity closes.
    String json = BaseRepository.getGson2().toJson(u);
    Intent result = new Intent();
    result.putExtra(PROFILE_JSON_KEY, json);

    setResult(RESULT_OK, result);
    finish();
  }

  public void onGenericError() {
    showError(getString(R.string.error_happened_try_again));
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveWorking(false);
    }
  }

  @Override
  public void onTimeout() {
    showError(getString(R.string.error_timeout));
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveWorking(false);
    }
  }

  private void handleBackPress() {
    FragmentManager fm = getSupportFragmentManager();
    // A pushed picker or capture screen is popped first; only from the root form does back
    // consider leaving.
    if (fm.getBackStackEntryCount() > 0) {
      fm.popBackStack();
    } else {
      // With draft edits a dialog asks first: Cancel stays, Discard finishes without saving. Both
      // labels are uppercased copies of their strings. Without edits the activity simply finishes.
      if (profileEditor.hasChanges()) {
        final Activity activity = this;
        new MaterialAlertDialogBuilder(this)
            .setMessage(R.string.discard_changes)
            .setNegativeButton(getText(android.R.string.cancel).toString().toUpperCase(),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {
                    // Nothing to do
                  }
                })
            .setPositiveButton(getText(R.string.discard).toString().toUpperCase(),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {
                    activity.finish();
                  }
                })
            .show();
      } else {
        finish();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with attachView in onResume, so the presenter has this view only while the activity is
    // resumed.
    profileEditor.detachView();
  }

  @Override
  protected void onResume() {
    super.onResume();

    AnalyticsTracker.logScreen(this, "Edit profile");
    AnalyticsTracker.sanitizeScreenName(this, "Edit profile");

    profileEditor.attachView(this);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // Both users are stored as JSON so onCreate can rebuild the presenter with the same original
    // and draft.
    String json = BaseRepository.getGson2().toJson(profileEditor.getEditedUser());
    outState.putString(NEW_USER_KEY, json);

    json = BaseRepository.getGson2().toJson(profileEditor.getOriginalUser());
    outState.putString(INITIAL_USER_KEY, json);

    if (profileImageFile != null && profileImageFile.exists()) {
      outState.putString(IMAGE_PATH_KEY, profileImageFile.getAbsolutePath());
    }
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    setTitle(R.string.profile_Update_your_profile);
  }

  @Override
  public void hideProgress() {
    // Progress only toggles the form's save working state; while another fragment is on top
    // nothing changes.
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveWorking(false);
    }
  }

  @Override
  public void showProgress() {
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveWorking(true);
    }
  }

  @Override
  protected List<Group> getAvailableGroups() {
    // Choices come from the original user rather than the draft, so the offered list does not
    // shrink as the draft's selection changes.
    return profileEditor.getOriginalUser().getInstitutions();
  }

  @Override
  public void resetGroups(boolean isCreatingNew) {
    // When creating new, the draft takes the current selection. The form then shows the count and
    // the first institution's name, for example 3 and the first group's name for three groups, or
    // 0 and null when there are none.
    super.resetGroups(isCreatingNew);
    User draftUser = profileEditor.getEditedUser();
    if (isCreatingNew) {
      draftUser.setInstitutions(getSelectedGroups());
    }
    if (currentFragment instanceof ProfileUpdateFragment) {
      if (draftUser.getInstitutions().size() > 0) {
        ((ProfileUpdateFragment) currentFragment).setInstitutions(
            draftUser.getInstitutions().size(),
            draftUser.getInstitutions().get(0).getName());
      } else {
        ((ProfileUpdateFragment) currentFragment).setInstitutions(0, null);
      }
    }
  }

  @Override
  public boolean isGroupSelected(Group group) {
    // Groups match by display name, not identity; a null group or a null name is never selected.
    if (group == null || group.getDisplayName() == null) return false;
    for (NetworkMember g : getSelectedGroups()) {
      if (group.getDisplayName().equals(g.getDisplayName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setSaveEnabled(boolean enabled) {
    if (currentFragment instanceof ProfileUpdateFragment) {
      ((ProfileUpdateFragment) currentFragment).setSaveEnabled(enabled);
    }
  }

  /**
   * The which values follow the items array in showPhotoOptions: 0 removes, 1 captures a new
   * photo, 2 edits the current one.
   */
  private DialogInterface.OnClickListener photoOptionsListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        if (which == 0) {
          // Remove
          if (profileImageFile != null) {
            // Any pending local file is deleted and the draft's images are reset; setProfileImage
            // then receives null because the field was just cleared.
            profileImageFile.delete();
            profileImageFile = null;
          }
          imageRemoved = true;
          profileEditor.getEditedUser().resetImages();
          setSaveEnabled(profileEditor.hasChanges());
          if (currentFragment instanceof ProfileUpdateFragment) {
            ((ProfileUpdateFragment) currentFragment).setProfileImage(profileImageFile);
          }
        }

        // Take new or edit
        if (which == 1) {
          MediaCaptureBase capture = new MediaCaptureBuilder().build();
          capture.enableProfileMode();
          showFragment(capture);
        }

        if (which == 2) {
          // Editing starts from the draft's original-size image URL, which is downloaded into the
          // cache before the review screen opens.
          final String photo = profileEditor.getEditedUser().getSizedImageUrl(ImageUrlSizer.ORIGINAL);
          loadCurrentPhotoToCache(ProfileUpdateActivity.this, photo);
        }
      }
    };

  public void showKeyHideOtherFragment() {
    Fragment fragment = new UserTypeFragment();
    Bundle args = new Bundle();
    args.putBoolean("keyHideOther", true);
    fragment.setArguments(args);
    showFragment(fragment);
  }

  public void showPhotoOptions() {

    AnalyticsTracker.logScreen(this, "Edit profile - photo");
    AnalyticsTracker.sanitizeScreenName(this, "Edit profile - photo");

    // With neither a remote image nor a pending file there is nothing to remove or edit, so
    // capture opens directly instead of the options dialog.
    if (!profileEditor.getEditedUser().hasImage() && profileImageFile == null) {
      MediaCaptureBase capture = new MediaCaptureBuilder().build();
      capture.enableProfileMode();
      showFragment(capture);
    } else {
      // The order of these items fixes the which indexes handled by photoOptionsListener.
      CharSequence[] items = new CharSequence[] {
              getString(R.string.signup_remove_current_photo),
              getString(R.string.signup_change_profile_photo),
              getString(R.string.signup_edit_your_photo),
      };

      AlertDialog dialog = new MaterialAlertDialogBuilder(
          this,
          R.style.ThemeOverlay_App_MaterialAlertDialogAlt)
        .setTitle(R.string.signup_edit_your_profile_photo)
        .setItems(items, photoOptionsListener).create();

      dialog.show();
    }
  }

  private static void loadCurrentPhotoToCache(final FenraTixBaseActivity activity, String photo) {
    File file;
    try {
      // A new, uniquely named temp file in the app cache receives the download; failing to create
      // it is rethrown as an unchecked exception.
      file = File.createTempFile("current_profile_picture", ".jpeg", App.getAppContext().getCacheDir());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    final File cacheFile = file;
    // Glide loads the URL asynchronously with the application context; only once the bitmap
    // arrives is it written as JPEG at quality 100 and the review screen shown.
    Glide.with(App.getAppContext()).asBitmap().load(photo).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        try {
          FileOutputStream out = new FileOutputStream(cacheFile);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.close();

          ProfilePhotoReviewFragment fragment = ProfilePhotoReviewFragment.forFile(cacheFile, false);
          activity.showFragment(fragment);
        } catch (Exception e) {
          // Write or display errors are only logged, and the user stays on the current screen.
          Logger.logError(e.toString());
        }
      }
    });
  }

  public void updateAddressFields(String zipCode, String country, String state) {
    profileEditor.setAddress(zipCode, country, state);
  }

  public void updateNameFields(String firstName, String lastName) {
    profileEditor.setName(firstName, lastName);
  }

  private boolean validateInput() {
    // The checks run only while the form is showing; any other fragment passes. They go phone,
    // website, specialties, and the first failure shows its error and returns false.
    if (!(currentFragment instanceof ProfileUpdateFragment)) {
      return true;
    }

    ProfileUpdateFragment profileFragment = (ProfileUpdateFragment) currentFragment;
    // first check there's a phone number
    if (!TextUtils.isEmpty(profileFragment.getTrimmedTelephone())) {
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try {
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number
                   = phoneUtil.parse(profileFragment.getFullTelephone(), profileFragment.getCountrySpinnerLabel());
        boolean isValidNumber = phoneUtil.isValidNumber(number);
        if (!isValidNumber) {
          Logger.log("Phone number " + number + " is not valid");
          showError("Please enter a valid phone number");
          return false;
        }
      } catch (NumberParseException e) {
        Logger.logError(e.toString());
        Logger.log("Phone number is not valid");
        showError("Please enter a valid phone number");
        return false;
      }
    }

    // The website is optional, but when present the whole trimmed text must match
    // Patterns.WEB_URL.
    if (!TextUtils.isEmpty(profileFragment.getTrimmedWebsite())
      && !Patterns.WEB_URL.matcher(profileFragment.getTrimmedWebsite()).matches()) {
      showError("Please enter a valid web address");
      return false;
    }

    // At least one specialty is required unless the draft user is a medical student, which matches
    // the must-select-one flag sent in openSpecialties.
    boolean noneSelected = profileEditor.getEditedUser().getSpecialtyNames().isEmpty();
    boolean isStudent = profileEditor.getEditedUser().isMedicalStudent();

    if (noneSelected && !isStudent) {
      showError(getString(R.string.specialties_you_must_select_at_least_one));
      return false;
    }

    return true;
  }

  public void saveProfile(final ServerButton button) {
    // Invalid input stops the save before anything on the draft changes.
    if (!validateInput())
      return;

    if (currentFragment instanceof ProfileUpdateFragment) {
      ProfileUpdateFragment profileFragment = (ProfileUpdateFragment) currentFragment;
      // Bio, full telephone and trimmed website are copied from the form into the draft just
      // before saving.
      getCurrentUser().setDescription(profileFragment.getSavedBio());
      getCurrentUser().setContactMobile(profileFragment.getFullTelephone());
      getCurrentUser().setWebsite(profileFragment.getTrimmedWebsite());
    }

    // A newly chosen photo is stored as a local file URI; failing that, a removal resets the
    // images; with neither, the draft's image is left as it was.
    if (profileImageFile != null && imageChanged) {
      getCurrentUser().setImageUrl(Uri.fromFile(profileImageFile).toString());
    } else if (imageRemoved){
      getCurrentUser().resetImages();
    }

    if (button != null) {
      button.setWorking(true);
    }
    if (feedUrl != null) {
      new FeedRepository().getFeedEntries(feedUrl, 0);
    }

    // The pending file, possibly null, is passed along with the save.
    profileEditor.saveUser(profileImageFile);
  }

  /**
   * The telephone field changed; the number is kept with its country code.
   */
  public void updateTelephone(String number, String countryCode) {
    profileEditor.setPhoneNumber(number, countryCode);
  }

  /**
   * The professional id, bio or website field changed; the draft keeps all three.
   */
  public void saveProfile(String professionalId, String bio, String website) {
    // These writes go to the draft, so Save is re-evaluated against the original right after.
    getCurrentUser().setProfessionalId(professionalId);
    getCurrentUser().setDescription(bio);
    getCurrentUser().setWebsite(website);
    setSaveEnabled(profileEditor.hasChanges());
  }

  public void openSpecialties() {
    // The draft's specialties are sent as JSON with the must-select-one flag set; the result
    // returns to onActivityResult under 6532.
    Intent intent = SpecialtiesActivity.createIntent(this, BaseRepository.getGson2().toJson(profileEditor.getEditedUser().loadSpecialties(this, true)), SpecialtiesActivity.AnalyticsContext.PROFILE_UPDATE);
    intent.putExtra("net.fenratix.android.KEY_MUST_SELECT_ONE_SPECIALTY", true);
    startActivityForResult(intent, 6532);
  }

  public void openEmailEditor() {
    User draftUser = profileEditor.getEditedUser();
    // A null or empty email opens the add screen with code 6535, otherwise the change screen with
    // 6533.
    if (draftUser.getEmail() == null || draftUser.getEmail().equals(""))
      startActivityForResult(ProfileAddEmailActivity.createIntent(this, profileEditor.getEditedUser()), 6535);
    else
      startActivityForResult(ProfileChangeEmailActivity.createIntent(this, profileEditor.getEditedUser()), 6533);
  }

  public void openNameEditor() {
    startActivityForResult(ProfileChangeNameActivity.createIntent(this, profileEditor.getEditedUser()), 6534);
  }

  /**
   * Returns the draft being edited, not the unchanged original.
   */
  public User getCurrentUser() {
    return profileEditor.getEditedUser();
  }

  /**
   * Save is allowed only while the presenter reports differences from the original.
   */
  public boolean isSaveAllowed() {
    return profileEditor.hasChanges();
  }
}
