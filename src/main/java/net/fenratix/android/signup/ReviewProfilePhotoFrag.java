/*
 * Shows a profile photo for review, lets the user save it, adjust it (position, brightness,
 * contrast) or delete it, and reports the outcome to the hosting activity. The photo is held as a
 * case file plus its backing file. When only a file is given, the case file is built lazily from
 * the file's bytes, and every action goes through getOrLoadCaseFile. Edits run either in the
 * camera activity, through MediaEditHost, or in pushed edit fragments that call back
 * onEditComplete, which swaps in the edited case and file. The host reference is set in onAttach
 * and cleared in onDetach, so asynchronous callbacks check it.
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixFragment;
import net.fenratix.android.launch.verification.composable.element.MediaCameraActivity;
import net.fenratix.android.media.MediaEditBrightnessFrag;
import net.fenratix.android.media.MediaEditContrastFrag;
import net.fenratix.android.media.MediaEditPositionImageFrag;
import net.fenratix.android.media.MediaEditSliderBaseFrag;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

import listeners.ServerButtonListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import editing.MediaEditListener;

public class ReviewProfilePhotoFrag extends FenraTixFragment implements MediaEditListener,
        ServerButtonListener {

    /**
     * Cached photo case; null until passed to newInstanceForCase or first built from photoFile.
     */
    CaseFile caseFile;
    /**
     * Backing file that save writes to; null when a non-mutable case file was passed in, which
     * makes save report a missing photo.
     */
    File photoFile;
    /**
     * True when adding a new profile photo, false when editing the existing one.
     */
    boolean isNewPhoto;

    public interface MediaEditHost {
        void finishCapture();

        void onAdjustRequested(CaseFile caseFile);

        void onBrightnessRequested(CaseFile caseFile);

        void onContrastRequested(CaseFile caseFile);
    }

    public interface ProfilePhotoHost {

        void onPhotoSaved(File photo);

        void onPhotoMissing();

        void onPhotoDiscarded();
    }

    /**
     * Returns the cached case, or builds a MutableCaseFile from photoFile and caches it. Returns
     * null only when nothing is cached and the file is null or absent on disk.
     */
    private CaseFile getOrLoadCaseFile() {
        if (caseFile == null) {
            if (photoFile == null || !photoFile.exists()) {
                return null;
            }
            caseFile = new MutableCaseFile(photoFile, readPhotoBytes());
        }
        return caseFile;
    }

    /**
     * Reads in the bytes of the photo to process
     *
     * @return the byte array of the photo
     */
    private byte[] readPhotoBytes() {
        // The buffer is sized from the file's length cast to int, so its size equals the byte
        // count read below.
        byte[] bytes = new byte[(int) photoFile.length()];

        // Read in the bytes
        int offset = 0;
        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(photoFile));
            // A single read call into the whole buffer; on IOException the method still returns
            // the buffer.
            inputStream.read(bytes, offset, (int) photoFile.length());
            inputStream.close();
        } catch (IOException e) {
            // ignored; unread bytes stay zero
        }
        return bytes;
    }

    /**
     * A mutable case supplies its own file as the save target; any other case leaves photoFile
     * null.
     */
    public static ReviewProfilePhotoFrag newInstanceForCase(CaseFile caseFile, boolean isNewPhoto) {
        ReviewProfilePhotoFrag frag = new ReviewProfilePhotoFrag();
        frag.caseFile = caseFile;
        frag.isNewPhoto = isNewPhoto;
        if (caseFile instanceof MutableCaseFile) {
            frag.photoFile = ((MutableCaseFile) caseFile).getFile();
        }
        return frag;
    }

    /**
     * The case file is not read here; it is built from the file on first use.
     */
    public static ReviewProfilePhotoFrag newInstanceForFile(File photoFile, boolean isNewPhoto) {
        ReviewProfilePhotoFrag frag = new ReviewProfilePhotoFrag();
        frag.photoFile = photoFile;
        frag.isNewPhoto = isNewPhoto;
        return frag;
    }

    private ImageView profileImageView;
    private View toolsContainer;

    /**
     * Does nothing when no case can be loaded; load errors leave the current image as it is.
     */
    private void refreshImage() {
        CaseFile caseFile = getOrLoadCaseFile();
        if (caseFile == null) {
            return;
        }
        (caseFile).loadImage(getContext(), new MutableCaseFile.ResultListener() {

            @Override
            public void onError(FailReason error) {
            }

            @Override
            public void onBitmapReady(Bitmap bmp) {
                profileImageView.setImageBitmap(bmp);
            }
        });
    }

    /**
     * Called by the pushed edit fragments; replacing both the case and its file makes a later save
     * write the edited image.
     */
    @Override
    public void onEditComplete(MutableCaseFile caseFile) {
        this.caseFile = caseFile;
        this.photoFile = caseFile.getFile();
        refreshImage();
    }

    private Activity activity;

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarConfig() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarConfig();

        // The title reads "add" for a new photo and "edit" for an existing one; the right action
        // button is the delete action handled in onRightActionClick.
        config.titleText = getString(isNewPhoto ? R.string.signup_add_a_profile_photo : R.string.signup_edit_your_photo);
        config.rightButtonText = "{md-delete}";
        return config;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_review_profile_photo, container, false);

        View saveButton = view.findViewById(R.id.save_button);
        View editButton = view.findViewById(R.id.edit_button);
        profileImageView = (ImageView) view.findViewById(R.id.profile_imageview);

        TextView adjustButton = (TextView) view.findViewById(R.id.media_edit_adjust);
        TextView brightnessButton = (TextView) view.findViewById(R.id.media_edit_brightness);
        TextView contrastButton = (TextView) view.findViewById(R.id.media_edit_contrast);

        toolsContainer = view.findViewById(R.id.tools_container);

        saveButton.setOnClickListener(saveListener);
        editButton.setOnClickListener(toolsToggleListener);
        adjustButton.setOnClickListener(adjustListener);
        brightnessButton.setOnClickListener(brightnessListener);
        contrastButton.setOnClickListener(contrastListener);

        // The editing tools start hidden; the edit button toggles them between VISIBLE and GONE.
        toolsContainer.setVisibility(View.GONE);

        // Draws the photo as soon as the view exists; loading may finish after this method
        // returns.
        refreshImage();
        return view;
    }

    private View.OnClickListener toolsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toolsContainer.setVisibility(
                    toolsContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing photo or photo file reports onPhotoMissing instead of saving.
            CaseFile caseFile = getOrLoadCaseFile();
            if (caseFile == null || photoFile == null) {
                ((ProfilePhotoHost) activity).onPhotoMissing();
                return;
            }
            // The bitmap is decoded, written back to photoFile, and only then is the host told the
            // file is saved.
            caseFile.loadImage(getContext(), new MutableCaseFile.ResultListener() {

                // On a load error the host is still sent onPhotoSaved with the file as it stands,
                // if the fragment is still attached.
                @Override
                public void onError(FailReason error) {
                    if (activity != null) {
                        ((ProfilePhotoHost) activity).onPhotoSaved(photoFile);
                    }
                }

                @Override
                public void onBitmapReady(Bitmap bmp) {
                    ((MutableCaseFile) getOrLoadCaseFile()).saveBitmapToFile(bmp, photoFile);
                    // The fragment may have detached while the bitmap loaded; the file is written
                    // either way, but the host is only told when attached.
                    if (activity == null) {
                        return;
                    }
                    ((ProfilePhotoHost) activity).onPhotoSaved(photoFile);
                }
            });
        }
    };

    /**
     * The adjust, brightness and contrast listeners share one pattern: delegate to the camera host
     * when there is one, otherwise push an edit fragment that reports back through
     * onCaseUpdated.
     */
    private View.OnClickListener adjustListener = (view) -> {
        // The case is looked up again on each use, so a file deleted after loading still resolves
        // through the cache.
        if (getOrLoadCaseFile() != null) {
            // Only a MediaCameraActivity is cast to MediaEditHost; other hosts must be
            // FenraTixActivity for showFragment.
            if (activity instanceof MediaCameraActivity) {
                ((MediaEditHost) activity).onAdjustRequested(getOrLoadCaseFile());
                return;
            }
            // The position editor reports back through onEditComplete because this fragment is set
            // as its complete listener.
            MediaEditPositionImageFrag frag = MediaEditPositionImageFrag.Factory.create(getOrLoadCaseFile());
            frag.setCompleteListener(ReviewProfilePhotoFrag.this);
            ((FenraTixActivity) activity).showFragment(frag);
        } else {
            Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same flow as adjust, but opens the brightness slider editor.
     */
    private View.OnClickListener brightnessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getOrLoadCaseFile() != null) {
                if (activity instanceof MediaCameraActivity) {
                    ((MediaEditHost) activity).onBrightnessRequested(getOrLoadCaseFile());
                    return;
                }
                MediaEditSliderBaseFrag frag =
                        MediaEditBrightnessFrag.Companion.newInstance(getOrLoadCaseFile());
                // The slider editor calls onEditComplete or onEditCancelled on this fragment.
                frag.setListener(ReviewProfilePhotoFrag.this);
                ((FenraTixActivity) activity).showFragment(frag);
            } else {
                Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same flow as adjust, but opens the contrast slider editor.
     */
    private View.OnClickListener contrastListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getOrLoadCaseFile() != null) {
                if (activity instanceof MediaCameraActivity) {
                    ((MediaEditHost) activity).onContrastRequested(getOrLoadCaseFile());
                    return;
                }
                MediaEditSliderBaseFrag frag =
                        MediaEditContrastFrag.Companion.newInstance(getOrLoadCaseFile());
                frag.setListener(ReviewProfilePhotoFrag.this);
                ((FenraTixActivity) activity).showFragment(frag);
            } else {
                Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Delete action. For an existing photo the host is told it was discarded and then that it is
     * missing. For a new photo the capture is ended, by the camera host or by a back press.
     */
    @Override
    public void onRightActionClick(ServerButton button) {
        if (!isNewPhoto) {
            ((ProfilePhotoHost) activity).onPhotoDiscarded();
            ((ProfilePhotoHost) activity).onPhotoMissing();
            return;
        }
        if (activity instanceof MediaCameraActivity) {
            ((MediaEditHost) activity).finishCapture();
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        // no-op
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the host is available to anything that runs during
        // attachment.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after detaching so the pending load callbacks in save can tell that no host is
        // left to notify.
        activity = null;
    }

    @Override
    public void onEditCancelled() {
    }
}
