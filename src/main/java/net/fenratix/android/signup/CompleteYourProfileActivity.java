/*
 * Hosts the last sign-up step, where the profile form fragment shows and edits the user held in
 * the user field. Institutions come from that user and are picked through the base group picker,
 * and a photo picked from the device is copied into the cache and shown instead of the avatar. The
 * job title, user type and seniority screens are pushed on top, and each writes its choice into
 * the user before popping back. checkVerification asks for a professional email when the user has
 * neither address. saveProfilePhoto then caches the user, sends it with the photo and, once the
 * server accepts it, replaces the task with the root screen.
 */
package net.fenratix.android.signup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.Logger;

/**
 * Last sign-up step: the user completes name, job title, institutions and photo
 * ({@link CompleteYourProfileFrag}), and the profile is then saved to the server. A profile
 * without any email first asks for the professional email.
 */
public class CompleteYourProfileActivity extends BaseGroupPickerFragment implements
        JobTitleFragment.OnJobTitleChosenListener, UserTypeFragment.OnUserTypeChosenListener,
        SeniorityFragment.OnSeniorityChosenListener, SignupFlow {

    /**
     * Tells the photo picker's result apart from others in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 4101;

    // A field, not a getUser() method: Context.getUser() returns the UserHandle.
    public User user;
    /**
     * Cache copy of the picked photo. It is null until a pick was copied, and null again when a
     * later copy fails.
     */
    private File profilePhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edits go to this copy. Only onSeniorityChosen and saveProfilePhoto write it back to the
        // cache.
        user = UserRepository.getCachedUser2(getApplication());
        // On recreation the fragment manager restores the form, so a second root fragment is not
        // added.
        if (savedInstanceState == null) {
            setRootFragment(new CompleteYourProfileFrag());
        }
    }

    @Override
    protected List<Group> getAvailableGroups() {
        // Only the user's own institutions are offered for picking here.
        return user.getInstitutions();
    }

    @Override
    public boolean isGroupSelected(Group group) {
        return getSelectedGroups().contains(group);
    }

    /**
     * The institutions picked so far, the first one being the main one.
     */
    public List<Group> getInstitutions() {
        return getSelectedGroups();
    }

    /**
     * Loads the picked photo, or else the user's current avatar, into the callbacks.
     */
    public void loadProfileImage(ImageLoadingCallbacks callbacks) {
        String uri = profilePhoto != null
                ? Uri.fromFile(profilePhoto).toString()
                : user.getAvatarUrl(ImageUrlSizer.PROFILE_LARGE);
        // With no photo and no avatar url, nothing is loaded and none of the callbacks is ever
        // called.
        if (uri == null) {
            return;
        }
        // Each loader event is forwarded as it is, so the callbacks see the same uri, view and
        // bitmap.
        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                callbacks.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callbacks.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callbacks.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callbacks.onLoadingCancelled(imageUri, view);
            }
        });
    }

    /**
     * Lets the user pick a profile photo from the device.
     */
    public void showPhotoOptions() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a content uri, keeps the previous photo.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            profilePhoto = copyToCache(data.getData());
        }
    }

    private File copyToCache(Uri uri) {
        // One fixed cache file: every pick overwrites the last, so only one copied photo ever
        // exists.
        File file = new File(getCacheDir(), "profile_photo.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies chunk by chunk until read reports the end of the stream with -1.
            // Try-with-resources closes both streams either way.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            Logger.warn("Unable to read the picked photo: " + e);
            // A failed copy returns null, which clears profilePhoto. loadProfileImage then falls
            // back to the avatar, and saveProfilePhoto passes no file.
            return null;
        }
    }

    /**
     * Students are sent back to the user type choice instead of picking a job title.
     */
    public void onRedoUserType() {
        // The type chosen there comes back through onUserTypeChosen.
        showFragment(UserTypeFragment.newInstance(false));
    }

    @Override
    public void onUserTypeChosen(UserType type) {
        user.setUserKind(type);
        // The seniority list is requested for the API value of the chosen type.
        showFragment(SeniorityFragment.newInstance(type.getApiValue()));
    }

    @Override
    public void onSeniorityChosen(PlainCategory category, String userType) {
        user.setSeniorityCategory(category);
        // The user type set earlier and this seniority reach the cache together here, before their
        // screens are popped.
        UserRepository.saveCachedUser(user);
        // Back to the profile form, above the user type and seniority screens
        getSupportFragmentManager().popBackStack(UserTypeFragment.class.getName(), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onJobTitleChosen(String jobTitle) {
        user.setJobTitle(jobTitle);
        // Pops the job title screen, back to the form.
        onBackPressed();
    }

    /**
     * The profile form is saved: without any email the professional email is asked for first,
     * otherwise the profile and photo are sent.
     */
    public void checkVerification() {
        // The email screen opens only when both addresses are missing; either one is enough to
        // save right away.
        if (user.getEmail() == null && user.getProfessionalEmail() == null) {
            showFragment(new ProfessionalEmailInputFrag());
        } else {
            saveProfilePhoto(false);
        }
    }

    /**
     * Sends the profile with the picked photo; the root screen opens once the server accepted it.
     */
    public void saveProfilePhoto(boolean emailAdded) {
        // emailAdded is true only after the email screen. Just the two addresses are copied from
        // the cache, so the form's other edits in this user are kept.
        if (emailAdded) {
            // The email screen wrote the new address into the cached user
            User cached = UserRepository.getCachedUser2(getApplication());
            user.setEmail(cached.getEmail());
            user.setProfessionalEmail(cached.getProfessionalEmail());
        }
        // Cached before sending, so the form's edits survive a failed request.
        UserRepository.saveCachedUser(user);
        UserRepository.updateUserWithAvatar(getApplication(), user, profilePhoto, false)
                .subscribeWith(new ViewObserver<ResponseReply<User>>(this) {
                    @Override
                    protected void onReply(ResponseReply<User> reply) {
                        // On failure the error is shown and the user stays on the form and can
                        // save again.
                        if (!reply.isSuccess()) {
                            showError(reply.getError());
                            return;
                        }
                        // The server's copy, when one is returned, replaces the cache; otherwise
                        // the local one saved above stays.
                        if (reply.getResponse() != null) {
                            UserRepository.saveCachedUser(reply.getResponse());
                        }
                        Intent intent = new Intent(CompleteYourProfileActivity.this, RootNavigationActivity.class);
                        // Clears the sign-up task, so Back cannot return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
