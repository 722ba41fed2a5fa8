/*
 * Lets the user edit their own profile and return the result: the activity takes a User as JSON
 * from the launching intent, or from saved state after recreation, binds it to four text fields
 * and several summary rows, and on save sends it to the server, finishing with RESULT_OK and the
 * server's User as JSON under PROFILE_JSON_KEY. Emails, password, job role and institutions are
 * edited in fragments that report back through the listener methods, while specialties and photos
 * return through onActivityResult. All of these callbacks mutate the one User held in the user
 * field. The shared dirty flag records edits and decides whether onBackPressed asks the user to
 * save or discard.
 */
package net.fenratix.android.profile;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.google.common.base.Preconditions;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.actionbar.ActionBarListener;
import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.MSApi;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ActivityResponse;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.feed.FeedManager;
import net.fenratix.android.groups.Group;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.signup.ImageImportTask;
import net.fenratix.android.signup.JobCategories;
import net.fenratix.android.signup.JobDetailsFragment;
import net.fenratix.android.signup.JobRoleFragment;
import net.fenratix.android.signup.NetworkInstitutionsFragment;
import net.fenratix.android.signup.NetworkSelectionActivity;
import net.fenratix.android.signup.Role;
import net.fenratix.android.signup.RoleCategoryFragment;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.specialties.SpecialtiesActivity;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.BitmapUtils;
import net.fenratix.android.utils.ImageOptions;
import net.fenratix.android.utils.PermissionUtils;
import net.fenratix.android.views.BasicListRow;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.RoundedImageView;
import net.fenratix.android.views.ServerButton;

import retrofit.RetrofitError;

/**
 * The listener interfaces implemented here are the return paths for the fragments and the image
 * import task that this activity starts.
 */
public class ProfileUpdateActivity extends NetworkSelectionActivity implements
        ActionBarListener,
        EmailsFragment.Listener,
        ChangePasswordFragment.Listener,
        JobDetailsFragment.Listener,
        RoleCategoryFragment.Listener,
        JobRoleFragment.Listener,
        ImageImportTask.Listener {

    /**
     * Key for the User JSON in three places: the launch extra, the result extra on success, and
     * the saved instance state.
     */
    public static String PROFILE_JSON_KEY = "profile_json_key";
    public static String DIRTY_KEY = "dirty_key";


    /**
     * Set by text edits, photo previews, specialty, job title and email changes, and network
     * selection; read by onBackPressed and carried across recreation.
     */
    private boolean dirty = false;
    /**
     * Set when the current photo is removed, and cleared again when a new photo is previewed or
     * imported.
     */
    private boolean photoRemoved = false;
    /**
     * Pending new photo: the camera's output file or the imported image. When non-null it is
     * attached to the User and uploaded on save.
     */
    private File photoFile;
    private EditText nameField;
    private EditText bioField;
    private EditText telephoneField;
    private EditText websiteField;
    /**
     * Working copy of the profile; callbacks edit it in place, and the save listener sends it to
     * the server.
     */
    private User user;
    /**
     * Filled only after leaving student status in onRoleSelected; when non-null, saving also
     * reloads the feed with these filters.
     */
    private String feedFilterJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);

        User mUserViaRest = null;
        if (savedInstanceState != null) {
            String userJson = savedInstanceState.getString(ProfileUpdateActivity.PROFILE_JSON_KEY);
            if (userJson != null) {
                mUserViaRest = ApiCaller.createGson().fromJson(userJson, User.class);
            }
            // The default of true applies only when the key is absent, so a restored state without
            // the flag counts as edited.
            dirty = savedInstanceState.getBoolean(DIRTY_KEY, true);
            // Restores the camera's output file so that a capture result arriving after recreation
            // can still be previewed.
            photoFile = (File) savedInstanceState.getSerializable("photo_file_key");
        }
        // Falls back to the launch extra when there is no saved state or it holds no JSON. A
        // missing extra makes checkArgument throw IllegalArgumentException.
        if (mUserViaRest == null) {
            String extraJson = getIntent().getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY);
            Preconditions.checkArgument(extraJson != null, "You must provide the json for the user profile");
            mUserViaRest = ApiCaller.createGson().fromJson(extraJson, User.class);
        }
        bindUser(mUserViaRest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.track("Edit profile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DIRTY_KEY, dirty);
        outState.putSerializable("photo_file_key", photoFile);
        // The whole working User is saved, so fragment edits made since launch survive recreation
        // instead of being replaced by the launch extra.
        String userJson = ApiCaller.createGson().toJson(user);
        outState.putString(PROFILE_JSON_KEY, userJson);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The title is set again on every focus change, in addition to the action bar config.
        setTitle(R.string.profile_Update_your_profile);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        // Takes the inherited config and overrides only the left drawable and the title.
        FenraTixActionBar.ActionBarConfig config = super.createActionBarConfig();
        config.leftDrawable = "{md-close}";
        config.title = getString(R.string.profile_Update_your_profile);
        return config;
    }

    @Override
    public void onCancelClicked(ServerButton cancelButton) {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onSaveClicked() {

    }

    @Override
    public void onExtraButtonClicked(ServerButton saveButton) {

    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        int fragCount = fm.getBackStackEntryCount();
        if (fragCount > 0) {
            super.onBackPressed();
            return;
        }

        if (!dirty) {
            super.onBackPressed();
            return;
        }

        final AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage("Save changes before going back?");
        bld.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Scrolls down, then clicks the done button programmatically, so saving takes
                // exactly the same path as a manual tap, including the button's working state and
                // finishing on success.
                ScrollView sv = (ScrollView) findViewById(R.id.profile_update_root_scroll_view);
                sv.fullScroll(ScrollView.FOCUS_DOWN);
                findViewById(R.id.profile_update_done).performClick();
            }
        });
        bld.setNeutralButton(R.string.Discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass directly; calling this override would show the dialog
                // again, because dirty is still true.
                ProfileUpdateActivity.super.onBackPressed();
            }
        });
        // A null listener just dismisses the dialog and keeps the user on the form.
        bld.setNegativeButton(R.string.Cancel, null);
        bld.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // The camera wrote into the photoFile chosen in launchCamera, so the preview reads
            // that file.
            showPhotoPreview();
        } else if (requestCode == SELECT_PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
            // The gallery URI is imported in the background; the resulting file arrives in
            // onPhotoSelected.
            new ImageImportTask(data.getData(), this).execute();
        } else if (requestCode == 32 && resultCode == RESULT_OK) {
            String specialtiesJson = data.getStringExtra("net.fenratix.android.KEY_JSON");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Specialty objects rather than maps.
            Type listType = new TypeToken<ArrayList<Specialty>>() {
            }.getType();
            List<Specialty> specialties = ApiCaller.createGson().fromJson(specialtiesJson, listType);
            user.setSpecialties(specialties);
            updateSpecialtiesRow(user.getSpecialties());
            dirty = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean the permission request was interrupted without an answer, so nothing
        // is done.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // 18 is the request code used for the camera permission in the photo dialog.
        if (requestCode == 18) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                // A denial is sent to the settings dialog only when the system will not show a
                // rationale again; otherwise the denial is silent, and the next tap asks again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    PermissionUtils.showPermissionSettingsDialog(this);
                }
            }
        }
    }


    ///////////////////////////////////////
    // Bind and init
    ///////////////////////////////////////
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Marks the form dirty on any change to one of the four bound fields, even if the text
            // ends up the same as before.
            dirty = true;
        }
    };

    /**
     * Fills every view from the given User and attaches the row listeners. Besides onCreate, it
     * runs again after photo removal to redraw the form.
     */
    private void bindUser(User user) {
        this.user = user;

        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.profile_update_image_view);
        imageView.setOnClickListener(photoClickListener);
        String profilePhotoUrl = user.getPhotoUrl(ImageUrlSizer.PROFILE_LARGE);
        d_2.a().a(profilePhotoUrl, imageView, ImageOptions.forUrl(profilePhotoUrl));

        nameField = bindEditText(R.id.profile_update_name, user.getName());
        bioField = bindEditText(R.id.profile_update_bio, user.getBio());
        telephoneField = bindEditText(R.id.profile_update_telephone, user.getTelephone());
        websiteField = bindEditText(R.id.profile_update_website, user.getWebsite());

        updateEmailRow(user.getPrimaryEmail(), user.getSecondaryEmail(), user.getTertiaryEmail());

        updateJobTitleRow(user.getJobTitle());

        List<Specialty> mySpecialties = user.getSpecialties();
        updateSpecialtiesRow(mySpecialties);

        // With members present, the row shows the count and the first member's name; with none, it
        // shows 0 and the generic institutions title.
        if (user.getNetworkMembers() != null && user.getNetworkMembers().size() > 0) {
            updateInstitutionsRow(user.getNetworkMembers().size(), user.getNetworkMembers().get(0).getName());
        } else {
            updateInstitutionsRow(0, null);
        }

        BasicListRow passwordRow = (BasicListRow) findViewById(R.id.profile_update_change_password_layout);
        passwordRow.setTitleTextSize(0, getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size));
        passwordRow.setOnClickListener(passwordClickListener);

        findViewById(R.id.profile_update_done).setOnClickListener(saveClickListener);
    }

    private void updateSpecialtiesRow(List<Specialty> mySpecialties) {
        BasicListRow specialtiesRow = (BasicListRow) findViewById(R.id.profile_update_specialties_layout);
        specialtiesRow.setTitleTextSize(0, getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size));
        specialtiesRow.setOnClickListener(specialtiesClickListener);
        int numSpecialties = 0;
        // Each specialty counts once plus once per subspecialty: two specialties with 3 and 0
        // subspecialties show "5". A null or empty list shows "0".
        if (mySpecialties != null && mySpecialties.size() > 0) {
            for (Specialty spe : mySpecialties) {
                numSpecialties++;
                numSpecialties += spe.getSubspecialties().size();
            }
        }
        specialtiesRow.setSubText("" + numSpecialties);
    }

    /**
     * The title is the primary address; the subtext counts how many of the three are non-empty.
     * For example, a primary address, an empty secondary and a null tertiary give "1".
     */
    private void updateEmailRow(String primaryEmail, String email, String email_2) {
        BasicListRow emailRow = (BasicListRow) findViewById(R.id.profile_update_email_layout);
        emailRow.setTitleTextSize(0, getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size));
        emailRow.setOnClickListener(emailClickListener);
        emailRow.setTitle(primaryEmail);

        int numEmails = 0;
        if (isNonEmpty(primaryEmail)) numEmails += 1;
        if (isNonEmpty(email)) numEmails += 1;
        if (isNonEmpty(email_2)) numEmails += 1;
        emailRow.setSubText("" + numEmails);
    }

    /**
     * Null and "" both count as empty; whitespace-only text counts as non-empty.
     */
    private boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    private void updateJobTitleRow(String jobTitle) {
        BasicListRow jobTitleLayout = (BasicListRow) findViewById(R.id.profile_update_job_title_layout);
        jobTitleLayout.setTitleTextSize(0, getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size));
        jobTitleLayout.setOnClickListener(jobTitleClickListener);
        jobTitleLayout.setTitle(jobTitle);
    }

    private void updateInstitutionsRow(int institutionsCount, String name) {
        BasicListRow institutionsLayout = (BasicListRow) findViewById(R.id.profile_update_institutions_layout);
        institutionsLayout.setTitleTextSize(0, getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size));
        institutionsLayout.setOnClickListener(institutionsClickListener);
        // A null name stands for "no members" and shows the string resource instead.
        if (name != null) {
            institutionsLayout.setTitle(name);
        } else {
            institutionsLayout.setTitle(R.string.network_Institutions);
        }
        institutionsLayout.setSubText("" + institutionsCount);
    }

    private EditText bindEditText(int id, String value) {
        // On the first bind the text is set before the watcher is attached, so loading the profile
        // does not count as an edit.
        EditText field = (EditText) findViewById(id);
        field.setText(value);
        field.addTextChangedListener(textWatcher);
        return field;
    }

    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    ///////////////////////////////////////
    // Listeners
    ///////////////////////////////////////
    private View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment receives the working User; its edits come back through
            // onContactsChanged.
            showFragment(EmailsFragment.newInstance(user));
        }
    };

    private View.OnClickListener jobTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JobRoleFragment jobTitleFragment = new JobRoleFragment();
            Bundle args = new Bundle();
            // The chosen role comes back through onRoleSelected.
            args.putBoolean("keyHideOther", true);
            jobTitleFragment.setArguments(args);
            showFragment(jobTitleFragment);
        }
    };

    private View.OnClickListener specialtiesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProfileUpdateActivity.this, SpecialtiesActivity.class);
            // The list goes out as JSON from user.copySpecialties(true) and returns in
            // onActivityResult under request code 32.
            intent.putExtra("net.fenratix.android.KEY_JSON",
                    ApiCaller.createGson().toJson(user.copySpecialties(true)));
            intent.putExtra("net.fenratix.android.KEY_ANALYTICS_CONTEXT", SpecialtiesActivity.AnalyticsContext.PROFILE_SETUP);
            ProfileUpdateActivity.this.startActivityForResult(intent, 32);
        }
    };

    private View.OnClickListener institutionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkInstitutionsFragment networkInstitutionsFragment = new NetworkInstitutionsFragment();
            showFragment(networkInstitutionsFragment);
        }
    };

    private View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            showFragment(changePasswordFragment);
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offers camera and gallery, plus removal only when the user already has a photo.
            Analytics.track("Edit profile - photo");
            final AlertDialog.Builder bld = new AlertDialog.Builder(ProfileUpdateActivity.this);
            bld.setMessage(getString(R.string.signup_take_new_photo));
            bld.setPositiveButton(getString(R.string.signup_new_photo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfileUpdateActivity activity = ProfileUpdateActivity.this;
                    // Without camera permission, either the rationale is shown or the system
                    // prompt is requested, both with request code 18, and the answer lands in
                    // onRequestPermissionsResult; with permission, the camera opens directly.
                    if (!PermissionUtils.hasCameraPermission(activity)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                            PermissionUtils.showCameraRationale(ProfileUpdateActivity.this, 18);
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA},
                                    18);
                        }
                    } else {
                        ProfileUpdateActivity.this.launchCamera();
                    }
                }
            });
            if (user.hasPhoto()) {
                bld.setNegativeButton(R.string.signup_remove_current_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops any pending new photo, removes the photo from the User, and
                        // rebinds so the image view redraws.
                        photoRemoved = true;
                        photoFile = null;
                        user.removePhoto();
                        bindUser(user);
                    }
                });
            }
            bld.setNeutralButton(getString(R.string.Gallery), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picked content URI comes back in onActivityResult under
                    // SELECT_PHOTO_REQUEST_CODE.
                    Intent takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    takePictureIntent.setType("image/*");
                    ProfileUpdateActivity.this.startActivityForResult(takePictureIntent, SELECT_PHOTO_REQUEST_CODE);
                }
            });
            bld.show();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text fields are copied into the User only here; until save, the User keeps the
            // loaded values for these four fields.
            user.setName(nameField.getText().toString());
            user.setBio(bioField.getText().toString());
            user.setTelephone(telephoneField.getText().toString());
            user.setWebsite(websiteField.getText().toString());
            // The file URI is recorded on the User, and the same file is passed to updateProfile
            // for upload.
            if (photoFile != null) {
                user.setPhotoUri(Uri.fromFile(photoFile).toString());
            }

            final ServerButton button = (ServerButton) v;
            button.setWorking(true);
            if (feedFilterJson != null) {
                // The feed reload is started before, and independently of, the profile update
                // request.
                FeedManager.loadFeedPageFor(feedFilterJson, 0, false, null);
            }
            SessionManager.updateProfile(user, photoFile, false, new ApiCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    button.setWorking(false);
                    Intent result = new Intent();
                    String userJson = ApiCaller.createGson().toJson(user);
                    result.putExtra(PROFILE_JSON_KEY, userJson);
                    ProfileUpdateActivity.this.setResult(RESULT_OK, result);
                    ProfileUpdateActivity.this.finish();
                }

                @Override
                public void onFailure(@Nullable RetrofitError error, String errorMessage) {
                    // On failure the activity stays open with its edits, so the user can retry.
                    ProfileUpdateActivity.this.showError(errorMessage);
                    button.setWorking(false);
                }
            });
        }
    };

    @Override
    public Context getContext() {
        return ProfileUpdateActivity.this;
    }

    @Override
    public boolean hasMember(Group group) {
        // A null group or group id is never a member; otherwise the group id is matched against
        // the ids of the selected network members.
        if (group == null || group.getId() == null) {
            return false;
        }
        for (NetworkMember networkMember : getSelectedNetworkMembers()) {
            if (group.getId().equals(networkMember.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPhotoSelected(File photoFile) {
        // A result that arrives while the activity is finishing is dropped.
        if (isFinishing()) {
            return;
        }
        // A null file shows an error, then clears photoFile, and showPhotoPreview skips the null,
        // so the image view keeps its current picture.
        if (photoFile == null) {
            showError(getString(R.string.signup_error_accessing_image));
        }
        this.photoFile = photoFile;
        showPhotoPreview();
        photoRemoved = false;
    }

    private void showPhotoPreview() {
        // Decodes the file scaled to the image view's current height, and marks dirty only when
        // there is a file to show.
        if (photoFile != null) {
            dirty = true;
            ImageView imageView = (ImageView) findViewById(R.id.profile_update_image_view);
            imageView.setImageBitmap(BitmapUtils.decodeToHeight(photoFile, imageView.getHeight()));
            photoRemoved = false;
        }
    }

    /**
     * Request codes that onActivityResult compares against for gallery import and camera capture.
     */
    private static final int SELECT_PHOTO_REQUEST_CODE = 49;
    private static final int PHOTO_REQUEST_CODE = 41;

    @Override
    public void onJobTitleEntered(String jobTitle) {
        setJobTitle(jobTitle);
    }

    @Override
    public void onCategoryPicked(PlainCategory category, String jobTitle) {
        // The role comes from the job title string via Role.fromValue. Students get a fixed title
        // and the fragments close; others get the category name as the title and continue to
        // JobDetailsFragment.
        user.setRole(Role.fromValue(jobTitle));
        user.setCategory(category);
        if (user.isStudent()) {
            setJobTitle(user.isDentalStudent() ? getString(R.string.profile_job_title_dental_student) : user.getRole().getTitle());
        } else {
            user.setJobTitle(category.getName());
            showFragment(JobDetailsFragment.newInstance(user.getRole(), user.getCategory(), user.getSpecialties(), user.getJobTitle(), "Edit profile - pick job title"));
        }
    }

    @Override
    public void onRoleSelected(Role role) {
        // Records student status before any branch changes the role, so the check below can detect
        // leaving it.
        boolean updateFeed = user.isStudent();

        // Roles without categories, apart from healthcare professional and nurse, are applied at
        // once and all fragments close; those two roles go to job details, and the rest go on to
        // pick a category.
        boolean addSpecialties = JobCategories.getCategories(role.getKey()).size() == 0 &&
                role != Role.HEALTHCARE_PROFESSIONAL &&
                role != Role.NURSE;
        if (addSpecialties) {
            user.setRole(role);
            user.setJobTitle(role.getTitle());
            updateJobTitleRow(role.getTitle());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            dirty = true;
        } else if (role == Role.HEALTHCARE_PROFESSIONAL || role == Role.NURSE) {
            user.setRole(role);
            showFragment(JobDetailsFragment.newInstance(user.getRole(), user.getCategory(), user.getSpecialties(), user.getJobTitle(), "My profile"));
        } else {
            showFragment(RoleCategoryFragment.newInstance(role.getKey()));
        }

        // On leaving student status, save is disabled until the feed filters load. If the load
        // fails, the error is shown and the button is enabled again.
        if (updateFeed && !user.isStudent()) {
            findViewById(R.id.profile_update_done).setEnabled(false);
            ((ServerButton) findViewById(R.id.profile_update_done)).setWorking(true);
            FeedManager.loadFirstFeedPage(false, new ApiCallback<ActivityResponse<MSApi.FeedPaginatedResponse>>() {
                @Override
                public void onSuccess(ActivityResponse<MSApi.FeedPaginatedResponse> response) {
                    Map<String, Boolean> filters = response.getResult().getFilters();
                    // Keeps only the enabled filters: {"a": true, "b": false} becomes {"a":true}
                    // before it is stored for the reload on save.
                    Iterator<Map.Entry<String, Boolean>> i = filters.entrySet().iterator();
                    while (i.hasNext()) {
                        if (!i.next().getValue()) {
                            i.remove();
                        }
                    }
                    feedFilterJson = ApiCaller.createGson().toJson(filters);
                    findViewById(R.id.profile_update_done).setEnabled(true);
                    ((ServerButton) findViewById(R.id.profile_update_done)).setWorking(false);
                }

                @Override
                public void onFailure(@Nullable RetrofitError error, String errorMessage) {
                    showError(errorMessage);
                    findViewById(R.id.profile_update_done).setEnabled(true);
                    ((ServerButton) findViewById(R.id.profile_update_done)).setWorking(false);
                }
            });
        }
    }

    private void setJobTitle(String jobTitle) {
        user.setJobTitle(jobTitle);
        updateJobTitleRow(jobTitle);
        // Pops the whole back stack inclusively, closing every sub-editor fragment at once.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        dirty = true;
    }

    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Opens the camera only if an app can handle the capture intent; otherwise a toast is
        // shown and photoFile stays unchanged.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Uses one fixed file in the external cache, overwritten by each capture. It is set
            // before launch so onActivityResult can preview it.
            photoFile = new File(getExternalCacheDir(), "temp_photo.jpg");
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            this.startActivityForResult(takePictureIntent, PHOTO_REQUEST_CODE);
        } else {
            Toast.makeText(ProfileUpdateActivity.this, getString(R.string.signup_device_no_camera), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onContactsChanged(String primaryEmail, String email, String email_2) {
        // Each address is written only if it differs, null-safely, and dirty is raised only when
        // at least one changed; then the row refreshes and the fragment closes.
        boolean changed = false;
        if (!areEqual(user.getPrimaryEmail(), primaryEmail)) {
            changed = true;
            user.setPrimaryEmail(primaryEmail);
        }
        if (!areEqual(user.getSecondaryEmail(), email)) {
            changed = true;
            user.setSecondaryEmail(email);
        }
        if (!areEqual(user.getTertiaryEmail(), email_2)) {
            changed = true;
            user.setTertiaryEmail(email_2);
        }
        dirty = dirty || changed;
        updateEmailRow(user.getPrimaryEmail(), user.getSecondaryEmail(), user.getTertiaryEmail());
        onCancelClicked(null);
    }

    private boolean areEqual(String a, String b) {
        // Two nulls are equal; a null and a non-null are not; otherwise the strings are compared
        // with equals.
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

    @Override
    public void onRefresh() {
        // Closes the open sub-editor the same way as the cancel button.
        onCancelClicked(null);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        super.onLoadingChanged(isLoading);
        // When loading starts, the current selection is copied into the User and the form is
        // marked dirty; the institutions row refreshes on both transitions.
        if (isLoading) {
            dirty = true;
            user.setNetworkMembers(getSelectedNetworkMembers());
        }
        if (user.getNetworkMembers() != null && user.getNetworkMembers().size() > 0) {
            updateInstitutionsRow(user.getNetworkMembers().size(), user.getNetworkMembers().get(0).getName());
        } else {
            updateInstitutionsRow(0, null);
        }
    }

    @Override
    protected List<NetworkMember> getNetworkMembers() {
        return user.getNetworkMembers();
    }
}
