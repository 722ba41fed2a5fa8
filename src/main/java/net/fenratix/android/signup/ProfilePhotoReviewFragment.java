/*
 * Reviews a single photo before it is kept: shows a preview, toggles a panel of adjust, brightness
 * and contrast tools, and reports save or discard to the host activity. The image is held as a
 * CaseFile, either passed in through forCaseFile or built lazily from photoFile by reading its
 * bytes. Editor fragments hand back a new MutableCaseFile through onCaseUpdated, which replaces
 * both fields and reloads the preview. The host is cast to PhotoReviewCallbacks,
 * PhotoEditorActions or FenraTixBaseActivity depending on the action, so it must implement each
 * one it reaches. hostActivity exists only between onAttach and onDetach, which is why the
 * asynchronous save callbacks check it for null.
 */
package net.fenratix.android.signup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import caseedit.EditCompleteListener;

import listeners.ServerButtonListener;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity;
import net.fenratix.android.media.AdjustPositionFragment;
import net.fenratix.android.media.AdjustSliderFragment;
import net.fenratix.android.media.BrightnessFragment;
import net.fenratix.android.media.ContrastEditFragment;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class ProfilePhotoReviewFragment extends FenraTixBaseFragment implements EditCompleteListener,
        ServerButtonListener {
    private ImageView profileImageView;
    private View toolsContainer;
    /**
     * photoFile, addMode and caseFile are package-visible and are set by the static factories
     * right after construction.
     */
    File photoFile;
    boolean addMode;
    CaseFile caseFile;
    private Activity hostActivity;
    private View.OnClickListener toolsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the tools panel between shown and gone; it starts out gone.
            toolsContainer.setVisibility(toolsContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Returns the cached CaseFile, or on first use builds a MutableCaseFile from photoFile's bytes
     * and caches it. Returns null when there is neither a case file nor an existing file on disk.
     * Once cached, the object is reused until onCaseUpdated replaces it.
     */
    private CaseFile getCaseFile() {
        if (caseFile == null) {
            if (photoFile != null && photoFile.exists()) {
                byte[] bytes = readPhotoBytes();
                caseFile = new MutableCaseFile(photoFile, bytes);
                return caseFile;
            }
            return null;
        }
        return caseFile;
    }

    private byte[] readPhotoBytes() {
        // The buffer is sized from the file length at the time of reading, narrowed to int.
        byte[] bytes = new byte[(int) photoFile.length()];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(photoFile));

            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            // Unreadable file: the buffer stays zero-filled
        }
        return bytes;
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CaseFile file = getCaseFile();
            // A missing image is reported at once instead of attempting a load.
            if (file == null) {
                ((PhotoReviewCallbacks) hostActivity).onPhotoMissing();
                return;
            }
            // The bitmap loads asynchronously; the save itself happens in onBitmapReady.
            file.loadImage(getContext(), new MutableCaseFile.ResultListener() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // The case file is fetched again because onCaseUpdated may have swapped it
                    // during the load. Only a MutableCaseFile with a target file can be written
                    // back; anything else is reported as missing.
                    CaseFile current = getCaseFile();
                    if (!(current instanceof MutableCaseFile) || photoFile == null) {
                        if (hostActivity != null) {
                            ((PhotoReviewCallbacks) hostActivity).onPhotoMissing();
                        }
                        return;
                    }
                    MutableCaseFile caseFile = (MutableCaseFile) current;
                    // The loaded bitmap is written over photoFile before the host is told it was
                    // saved.
                    caseFile.saveBitmapToFile(bitmap, photoFile);
                    if (hostActivity != null) {
                        ((PhotoReviewCallbacks) hostActivity).onPhotoSaved(photoFile);
                    }
                }

                @Override
                public void onError(FailReason error) {
                    // A load failure still reports onPhotoSaved with the existing photoFile, and
                    // nothing is written here.
                    if (hostActivity != null) {
                        ((PhotoReviewCallbacks) hostActivity).onPhotoSaved(photoFile);
                    }
                }
            });
        }
    };

    /**
     * Builds a fragment for a file on disk; the CaseFile is created from it lazily on first use.
     */
    public static ProfilePhotoReviewFragment forFile(File file, boolean addMode) {
        ProfilePhotoReviewFragment frag = new ProfilePhotoReviewFragment();
        frag.photoFile = file;
        frag.addMode = addMode;
        return frag;
    }

    public static ProfilePhotoReviewFragment forCaseFile(CaseFile file, boolean addMode) {
        ProfilePhotoReviewFragment frag = new ProfilePhotoReviewFragment();
        frag.caseFile = file;
        frag.addMode = addMode;
        // Only a MutableCaseFile yields a photoFile. For other types photoFile stays null, so
        // saving ends in onPhotoMissing.
        if (file instanceof MutableCaseFile) {
            frag.photoFile = ((MutableCaseFile) file).getFile();
        }
        return frag;
    }

    private void loadPreview() {
        CaseFile file = getCaseFile();
        // With no image the preview stays empty; load errors are ignored as well.
        if (file == null) {
            return;
        }
        file.loadImage(getContext(), new MutableCaseFile.ResultListener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                profileImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onError(FailReason error) {
            }
        });
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        // The title depends on addMode; taps on the right button go to onRightActionClick.
        config.titleText = getString(addMode ? R.string.signup_add_a_profile_photo : R.string.signup_edit_your_photo);
        config.rightButtonText = "{md-delete}";

        return config;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        View layout = inflater.inflate(R.layout.frag_review_profile_photo, parent, false);
        View saveButton = layout.findViewById(R.id.save_button);
        View editButton = layout.findViewById(R.id.edit_button);
        profileImageView = (ImageView) layout.findViewById(R.id.profile_imageview);
        TextView adjustButton = (TextView) layout.findViewById(R.id.media_edit_adjust);
        TextView brightnessButton = (TextView) layout.findViewById(R.id.media_edit_brightness);
        TextView contrastButton = (TextView) layout.findViewById(R.id.media_edit_contrast);
        toolsContainer = layout.findViewById(R.id.tools_container);

        saveButton.setOnClickListener(saveListener);
        editButton.setOnClickListener(toolsToggleListener);
        adjustButton.setOnClickListener(adjustListener);
        brightnessButton.setOnClickListener(brightnessListener);
        contrastButton.setOnClickListener(contrastListener);
        // The tools start hidden. loadPreview runs last because its callback writes into
        // profileImageView, which is assigned above.
        toolsContainer.setVisibility(View.GONE);
        loadPreview();
        return layout;
    }

    /**
     * Used instead of the in-fragment editors when the host is a MediaCameraActivity, which opens
     * the editors and handles the camera back step itself.
     */
    public interface PhotoEditorActions {

        void openAdjustEditor(CaseFile caseFile);

        void onBackFromCamera();

        void openBrightnessEditor(CaseFile caseFile);

        void openContrastEditor(CaseFile caseFile);
    }

    /**
     * Inside the camera activity the host opens the editor itself; elsewhere the editor fragment
     * is shown here and reports back through onCaseUpdated.
     */
    private View.OnClickListener adjustListener = v -> {
        // getCaseFile caches after its first success, so the repeated calls below reuse the same
        // object.
        if (getCaseFile() != null) {
            if (hostActivity instanceof MediaCameraActivity) {
                ((PhotoEditorActions) hostActivity).openAdjustEditor(getCaseFile());
                return;
            }
            AdjustPositionFragment frag = AdjustPositionFragment.Companion.newInstance(getCaseFile());
            // Registering this fragment routes the edited result back to onCaseUpdated.
            frag.setOnCompleteListener(ProfilePhotoReviewFragment.this);
            ((FenraTixBaseActivity) hostActivity).showFragment(frag);
        } else {
            // There is no image to edit, so a generic try-again message is shown.
            Toast.makeText(hostActivity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same flow as adjustListener, but opens the brightness slider editor.
     */
    private View.OnClickListener brightnessListener = v -> {
        if (getCaseFile() != null) {
            if (hostActivity instanceof MediaCameraActivity) {
                ((PhotoEditorActions) hostActivity).openBrightnessEditor(getCaseFile());
                return;
            }
            AdjustSliderFragment frag = BrightnessFragment.Companion.create(getCaseFile());
            frag.setOnCompleteListener(ProfilePhotoReviewFragment.this);
            ((FenraTixBaseActivity) hostActivity).showFragment(frag);
        } else {
            Toast.makeText(hostActivity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same flow as adjustListener, but opens the contrast slider editor.
     */
    private View.OnClickListener contrastListener = v -> {
        if (getCaseFile() != null) {
            if (hostActivity instanceof MediaCameraActivity) {
                ((PhotoEditorActions) hostActivity).openContrastEditor(getCaseFile());
                return;
            }
            AdjustSliderFragment frag = ContrastEditFragment.Companion.newInstance(getCaseFile());
            frag.setOnCompleteListener(ProfilePhotoReviewFragment.this);
            ((FenraTixBaseActivity) hostActivity).showFragment(frag);
        } else {
            Toast.makeText(hostActivity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onRightActionClick(ServerButton button) {
        // When editing an existing photo, the host is told to cancel and then that the photo is
        // gone, in that order.
        if (!addMode) {
            ((PhotoReviewCallbacks) hostActivity).onCancelRequested();
            ((PhotoReviewCallbacks) hostActivity).onPhotoMissing();
            return;
        }
        // In add mode a camera host handles its own back step; any other host gets a normal back
        // press.
        if (hostActivity instanceof MediaCameraActivity) {
            ((PhotoEditorActions) hostActivity).onBackFromCamera();
            return;
        }
        hostActivity.onBackPressed();
    }

    @Override
    public void onLeftActionClick(ServerButton button) {

    }

    @Override
    public void onTitleClick() {

    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super.onAttach. The context must be an Activity, or the cast fails.
        hostActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks finishing after detach skip the host.
        hostActivity = null;
    }

    @Override
    public void resetEditFlags() {
    }

    /**
     * Called by the editor fragments. Replacing photoFile as well makes a later save write to the
     * edited file.
     */
    @Override
    public void onCaseUpdated(MutableCaseFile caseFile) {
        this.caseFile = caseFile;
        this.photoFile = caseFile.getFile();
        loadPreview();
    }

    /**
     * Results of the review that the host receives: saved, missing or cancelled.
     */
    public interface PhotoReviewCallbacks {
        void onPhotoSaved(File photoFile);

        void onPhotoMissing();

        void onCancelRequested();
    }
}
