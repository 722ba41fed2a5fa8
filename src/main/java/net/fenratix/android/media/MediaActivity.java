/*
 * Runs the photo and video flow for one case. It opens either a capture fragment or, when the
 * intent carries a display index, a display fragment, and switches between the two as media is
 * captured. New captures collect in newFiles, and the case's own files are copied once into
 * editableFiles. getAllFiles joins both lists with the existing files first, and display indices
 * refer to that joined order. The case and newFiles are kept across recreation through the
 * saved-state bundle, and leaving returns the case as the result or passes it to the quick create
 * screen.
 */
package net.fenratix.android.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.analytics.models.AnalyticsType;
import app.analytics.Provider2;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.cases.CaseChangeListener;
import net.fenratix.android.cases.CaseUploadReceiver;
import net.fenratix.android.cases.CaseFactory;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.createcase.list.CreateCaseListActivity;
import net.fenratix.android.createcase.quick.CreateCaseQuickActivity;
import net.fenratix.android.base.ActivityBase;

/**
 * Activity which manages capture and display of photos and videos.
 */
public class MediaActivity extends ActivityBase implements CaseChangeListener, MediaCaptureFrag.MediaReceiver {

    /**
     * Media captured in this session that is not yet part of the case.
     */
    private List<CaseFile> newFiles = new ArrayList<>();
    /**
     * Mutable copies of the case's files, built on the first getAllFiles call and null until then,
     * so removeFile must run after getAllFiles has run once.
     */
    private List<MutableCaseFile> editableFiles;

    private Case currentCase;

    /**
     * True when the activity opened straight into a display from the load intent; onBackPressed
     * reads it and clears it.
     */
    private boolean displayLoaded = false;
    /**
     * Set when another display is shown after the intent-loaded one, so that back from the root
     * display goes to capture.
     */
    private boolean returnedFromDisplay = false;
    /**
     * Read from the intent on a fresh start; onBackPressed treats it like returnedFromDisplay.
     */
    private boolean fromBackPressed = false;
    /**
     * When set, finishing hands the case to the quick create screen instead of returning it as a
     * result.
     */
    private boolean quickPost = false;

    /**
     * The case goes in as a parcelable under the key that onCreate and onSaveInstanceState also
     * use.
     */
    public static Intent createIntent(Context context, Case medicalCase) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", medicalCase);

        return intent;
    }

    public static Intent createQuickPostIntent(Context context, Case medicalCase) {
        Intent intent = createIntent(context, medicalCase);
        intent.putExtra("net.fenratix.android.media.KEY_QUICK_POST", true);
        return intent;
    }

    /**
     * displayNumber is an index into getAllFiles; onCreate opens the display for any value of zero
     * or more, so 0 shows the first file.
     */
    public static Intent createLoadIntent(Context context, Case medicalCase, int displayNumber) {
        Intent intent = createIntent(context, medicalCase);
        intent.putExtra("net.fenratix.android.media.LOAD_INTO_DISPLAY_NUMBER", displayNumber);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read only on a fresh start; a restored activity leaves displayLoaded
        // and fromBackPressed false.
        if (savedInstanceState == null) {
            fromBackPressed = getIntent().getBooleanExtra("net.fenratix.android.media.KEY_FROM_BACK_PRESSED", false);
            quickPost = getIntent().getBooleanExtra("net.fenratix.android.media.KEY_QUICK_POST", false);
            currentCase = getIntent().getParcelableExtra("net.fenratix.android.cases.CASE");

            // -1 is the default when the extra is absent, which selects capture instead.
            int displayNumber = getIntent().getIntExtra("net.fenratix.android.media.LOAD_INTO_DISPLAY_NUMBER", -1);
            if (displayNumber > -1) {
                Fragment fragment = MediaDisplayFragment.newInstance(displayNumber);
                setRootFragment(fragment);
                displayLoaded = true;
            } else {
                Fragment fragment = MediaCaptureFrag.newInstance(MediaCaptureFrag.MediaCaptureType.PROFILE, quickPost, currentCase);
                setRootFragment(fragment);
            }
        } else {
            // A recreated activity takes back the case and the media captured so far, which
            // onSaveInstanceState kept, and the quick-post flag from its intent.
            quickPost = getIntent().getBooleanExtra("net.fenratix.android.media.KEY_QUICK_POST", false);
            currentCase = savedInstanceState.getParcelable("net.fenratix.android.cases.CASE");
            newFiles = savedInstanceState.getParcelableArrayList("net.fenratix.android.media.NEW_FILES");
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("net.fenratix.android.cases.CASE", currentCase);
        // A copy is stored because the bundle needs an ArrayList.
        outState.putParcelableArrayList("net.fenratix.android.media.NEW_FILES", new ArrayList<>(newFiles));
    }

    @Override protected void onResume() {
        super.onResume();
        CaseUploadReceiver.register(this);

        // With no case there is nothing to edit, so the activity closes; the receiver registered
        // just above is released in onDestroy.
        if (currentCase == null) {
            finish();
            return;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        CaseUploadReceiver.unregister(this);
    }

    @Override public void onCaseRemoved(final Case removed, String originalId) {
        // A match on either the removed case's id or the originalId passed with it counts as this
        // case.
        if (currentCase.getId().equals(removed.getId()) || currentCase.getId().equals(originalId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.case_Case_removed);
            builder.setMessage(R.string.case_Case_has_been_removed);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                Intent intent = new Intent(MediaActivity.this, CreateCaseListActivity.class);
                // CLEAR_TOP drops the activities above an existing list activity instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            });
            builder.show();
        }
    }

    public static void trackEditCase(String method, boolean withProfile) {
        // withProfile selects all analytics providers, otherwise the default set; the id comes
        // from the cached user.
        AnalyticsTracker.trackEventWithTargets("Edit case", method, UserRepository.getCachedUser2(App.getAppContext()).getId(), withProfile ? Provider2.ALL : Provider2.DEFAULT);
    }

    @Override public void onCaseStatusChanged(Case medicalCase, String originalId) {
        /* No-op */
    }

    @Override public void onCaseSaved(Case medicalCase) {
        /* No-op */
    }

    @Override public void onCaseLoaded(Case medicalCase) {
        /* No-op */
    }

    @Override public void onPhotoCaptured(MutableCaseFile newImage) {
        newFiles.add(newImage);
        // The index is looked up in the joined list, where existing files come first: with three
        // case files and no earlier captures, the new image gets index 3.
        showDisplayFragment(getAllFiles().indexOf(newImage));
    }

    @Override public void onVideoRecorded(File videoFile, CaseFile.Size videoSize) {
        MutableCaseFile file = createCaseFile(videoFile, videoSize);
        newFiles.add(file);
        // The video was just appended, so it is the last entry of the joined list.
        showDisplayFragment(getAllFiles().size() - 1);
    }

    public List<CaseFile> getAllFiles() {
        // The copies are made only once, so later changes to the case's files do not show up here.
        if (editableFiles == null) {
            editableFiles = new ArrayList<>();

            if (currentCase != null) {
                for (Iterator<CaseFile> iterator = currentCase.getFiles().iterator(); iterator.hasNext();) {
                    CaseFile existingFile = iterator.next();

                    MutableCaseFile mutableCaseFile = existingFile.asMutable();
                    editableFiles.add(mutableCaseFile);
                }
            }
        }

        // A new list is returned on each call, so callers cannot change the two backing lists
        // through it.
        List<CaseFile> caseFiles = new ArrayList<>();
        caseFiles.addAll(editableFiles);
        caseFiles.addAll(newFiles);
        return caseFiles;
    }

    /**
     * The file is removed from whichever list holds it, and the refreshed joined list is returned
     * so the display can re-index.
     */
    public List<CaseFile> removeFile(CaseFile file) {
        editableFiles.remove(file);
        newFiles.remove(file);
        return getAllFiles();
    }

    /**
     * Returns to {@link MediaCaptureFrag}.
     */
    public void goBack() {
        // with a single back stack entry, popping it returns to the previous fragment
        // otherwise a new capture fragment is pushed
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // Popping the single entry shows the fragment underneath it again.
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            Fragment fragment = MediaCaptureFrag.newInstance(MediaCaptureFrag.MediaCaptureType.PROFILE, quickPost, currentCase);
            pushFragment(fragment);
        }
    }

    private void showDisplayFragment(int displayNumber) {
        // with a single back stack entry, pop back to the existing display fragment and update it
        // otherwise a new display fragment is pushed
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // After the pop, the display is found by its class-name tag and moved to the requested
            // index; the cast assumes the fragment underneath is a display.
            getSupportFragmentManager().popBackStackImmediate();
            ((MediaDisplayFragment) getSupportFragmentManager().findFragmentByTag(MediaDisplayFragment.class.getName())).displayFile(displayNumber);
        } else {
            Fragment fragment = MediaDisplayFragment.newInstance(displayNumber);
            pushFragment(fragment);
        }

        // remember that the display opened from the intent has been left
        if (displayLoaded) {
            returnedFromDisplay = true;
        }
    }

    public void finishEditing() {
        // Quick post skips the unsaved-media check and goes straight on.
        if (quickPost) {
            startActivity(CreateCaseQuickActivity.createIntent(this, currentCase));
            finish();
        } else {
            boolean haveUnsavedFiles = false;
            // check for unsaved files
            for (CaseFile newFile : getAllFiles()) {
                // Any local file stops the scan, whether it was captured now or was already in the
                // case.
                if (newFile.isLocal()) {
                    haveUnsavedFiles = true;
                    break;
                }
            }

            if (haveUnsavedFiles) {
                showUnsavedDialog();
                return;
            }
        }
        // Reached in the quick-post branch too, after the quick screen has been started.
        finish();
    }

    private void showUnsavedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.media_edit_Unsaved_media);
        alertDialog.setMessage(R.string.media_edit_You_have_unsaved_media_save_now);
        // Save jumps to the display of the last file so it can be saved there, and Discard closes
        // without saving; the dialog can't be dismissed without a choice.
        alertDialog.setPositiveButton(getString(R.string.save).toUpperCase(), (dialog, which) -> showDisplayFragment(getAllFiles().size() - 1));
        alertDialog.setNegativeButton(getString(R.string.discard).toUpperCase(), (dialog, which) -> finish());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private MutableCaseFile createCaseFile(File videoFile, CaseFile.Size size) {
        MutableCaseFile mutableCaseFile = new MutableCaseFile(videoFile, size);
        // Only a rotation of 0 is replaced with 90; any other value, such as 180, is kept.
        if (mutableCaseFile.getRotation() == 0) {
            mutableCaseFile.setRotation(90);
        }
        return mutableCaseFile;
    }

    @Override public void onBackPressed() {
        // An empty back stack means the visible fragment is the root one.
        boolean stackEmpty = getSupportFragmentManager().getBackStackEntryCount() == 0;
        Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.fenratix_activity_frag_container);
        boolean isDisplayFragment = lastFragment instanceof MediaDisplayFragment;

        // when the display opened from the intent is shown again after being left,
        // go back to capture instead of closing the activity
        if (displayLoaded && (returnedFromDisplay || fromBackPressed) && stackEmpty && isDisplayFragment) {
            // The capture fragment replaces the root, so the back stack stays empty.
            Fragment fragment = MediaCaptureFrag.newInstance(MediaCaptureFrag.MediaCaptureType.PROFILE, quickPost, currentCase);
            setRootFragment(fragment);

            // the next back press closes the activity
            displayLoaded = false;
            returnedFromDisplay = false;
        } else {
            // Any other back press sets the current case as the result before the default handling
            // pops a fragment or finishes.
            Intent data = new Intent();
            data.putExtra("net.fenratix.android.cases.CASE", currentCase);
            setResult(RESULT_OK, data);
            super.onBackPressed();
        }
    }

    /**
     * Both branches finish, so setting the case ends this activity.
     */
    public void setCurrentCase(Case medicalCase) {
        currentCase = medicalCase;
        if (quickPost) {
            startActivity(CreateCaseQuickActivity.createIntent(this, medicalCase));
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("net.fenratix.android.cases.CASE", medicalCase);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public Case getCurrentCase() {
        return currentCase;
    }
}
