/*
 * Holds the case being edited and a working list of its files. The capture screen fills the list
 * through MediaReceiver, and the edit screen shows it at displayNumber. The case, the list and the
 * position survive recreation through the saved state; the root fragment is chosen only on a fresh
 * start, because the fragment manager restores its own fragments on recreation. Each arrival of
 * media adds to the list, then replaces the shown screens with the edit screen at the new file.
 * Picked media come in batches: onCaseMediaCount must come before the items so that the edit
 * screen opens once, at the first of them.
 */
package net.fenratix.android.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;

/**
 * Activity which captures photos and videos for a case and lets the user edit them. It starts
 * on the capture screen, or on the edit screen when opened at a file. The edited case and its
 * files are returned to the caller as the result.
 */
public class CaseMediaActivity extends BaseMediaActivity implements MediaReceiver {

    private static final String KEY_CASE = "net.fenratix.android.cases.CASE";
    private static final String KEY_CASE_FILES = "net.fenratix.android.cases.CASE_FILES";
    private static final String KEY_QUICK_POST = "net.fenratix.android.media.KEY_QUICK_POST";
    /**
     * The same key carries the position in the intent and in the saved state.
     */
    private static final String KEY_DISPLAY_NUMBER = "net.fenratix.android.media.LOAD_INTO_DISPLAY_NUMBER";

    private Case currentCase;
    /**
     * A working copy of the case's files; it is filled from the case only on a fresh start, and
     * otherwise from the saved state.
     */
    private List<CaseFile> caseFiles = new ArrayList<>();
    private boolean quickPost = false;
    /**
     * -1 means there is no file to show; onCreate opens capture in that case.
     */
    private int displayNumber = -1;
    // picked items still to arrive after onCaseMediaCount
    private int pendingPicks = 0;
    /**
     * Index in caseFiles of the first item of the current batch, or -1 before it arrives.
     */
    private int firstPickedIndex = -1;

    public static Intent newIntent(Context context, Case medicalCase) {
        Intent intent = new Intent(context, CaseMediaActivity.class);
        // No position is put here, so onCreate reads the default -1 and starts on capture.
        intent.putExtra(KEY_CASE, medicalCase);
        return intent;
    }

    /**
     * Opens the edit screen at the given file; a negative position opens the capture screen.
     */
    public static Intent createIntent(Context context, Case medicalCase, int initialPosition) {
        Intent intent = newIntent(context, medicalCase);
        intent.putExtra(KEY_DISPLAY_NUMBER, initialPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the intent on every creation, because the intent survives recreation and this
        // flag is not saved.
        quickPost = getIntent().getBooleanExtra(KEY_QUICK_POST, false);
        if (savedInstanceState != null) {
            currentCase = savedInstanceState.getParcelable(KEY_CASE);
            displayNumber = savedInstanceState.getInt(KEY_DISPLAY_NUMBER, -1);
            List<CaseFile> saved = savedInstanceState.getParcelableArrayList(KEY_CASE_FILES);
            // When nothing was saved, the empty list from the field initialiser stays.
            if (saved != null) {
                caseFiles = saved;
            }
        } else {
            currentCase = getIntent().getParcelableExtra(KEY_CASE);
        }
        // Falls back to an empty case so that later calls such as isNewCase and finishEditing have
        // one to work on.
        if (currentCase == null) {
            currentCase = new Case();
        }
        if (savedInstanceState == null) {
            if (currentCase.getFiles() != null) {
                // Copied, so the working list changes independently of the case until returnResult
                // sets the files.
                caseFiles = new ArrayList<>(currentCase.getFiles());
            }
            displayNumber = getIntent().getIntExtra(KEY_DISPLAY_NUMBER, -1);
            // The edit screen needs a file to show; for example, position 2 with no files still
            // opens capture.
            if (displayNumber > -1 && !caseFiles.isEmpty()) {
                setRootFragment(createEditFragment());
            } else {
                setRootFragment(createCaptureFragment());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CASE, currentCase);
        // Copied into an ArrayList, which putParcelableArrayList needs, since setCaseFiles may
        // have stored any List.
        outState.putParcelableArrayList(KEY_CASE_FILES, new ArrayList<>(caseFiles));
        outState.putInt(KEY_DISPLAY_NUMBER, displayNumber);
    }

    @Override
    public Fragment createEditFragment() {
        // Reads displayNumber at call time, so callers set it before building the screen.
        return MediaEditDisplayFrag.Companion.newInstance(displayNumber);
    }

    private Fragment createCaptureFragment() {
        return new CameraFragment();
    }

    /**
     * Shows the edit screen at the given file, replacing whatever is shown, including a capture
     * screen opened from the edit screen.
     */
    private void showEditScreen(int position) {
        displayNumber = position;
        // Clears the whole back stack first, so a capture screen pushed through showFragment does
        // not stay behind the edit screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setRootFragment(createEditFragment());
    }

    @Override
    public void showFragment(Fragment fragment) {
        // An editor opened from the edit screen; BaseMediaActivity reopens the edit screen after
        // a save.
        setEditOpened(true);
        super.showFragment(fragment);
    }

    //==== MediaReceiver ================================================

    @Override
    public void onMediaCaptured(MutableCaseFile caseFile) {
        caseFiles.add(caseFile);
        // The file was just appended, so this is normally its index at the end of the list.
        showEditScreen(caseFiles.indexOf(caseFile));
    }

    /**
     * Picked items are collected until the count announced by onCaseMediaCount has arrived; the
     * edit screen then opens at the first of them.
     */
    @Override
    public void onCaseMediaCaptured(MutableCaseFile caseFile) {
        caseFiles.add(caseFile);
        // Only the first item of a batch sets the index.
        if (firstPickedIndex < 0) {
            firstPickedIndex = caseFiles.size() - 1;
        }
        // Example with a count of 3: the counter goes 2, 1, 0, and the third call opens the edit
        // screen at the first item's index.
        pendingPicks--;
        // Because the test is <= 0, items that arrive without a prior count each open the edit
        // screen at themselves.
        if (pendingPicks <= 0) {
            int position = firstPickedIndex;
            // Reset before showing, so the next batch starts clean.
            pendingPicks = 0;
            firstPickedIndex = -1;
            showEditScreen(position);
        }
    }

    @Override
    public void onVideoCaptured(@Nullable File videoFile, CaseFile.Size size, int position) {
        MutableCaseFile file = new MutableCaseFile(videoFile, size);
        // A position outside 0..size appends; one inside inserts and shifts later files right.
        // With 2 files, position 1 places the video second, and position 5 places it last.
        if (position < 0 || position > caseFiles.size()) {
            caseFiles.add(file);
        } else {
            caseFiles.add(position, file);
        }
        showEditScreen(caseFiles.indexOf(file));
    }

    @Override
    public void onCaseMediaCount(int count) {
        // Starts a new batch and drops the first index of any unfinished one.
        pendingPicks = count;
        firstPickedIndex = -1;
    }

    //==== Case and files ===============================================

    public Case getCurrentCase() {
        return currentCase;
    }

    public List<CaseFile> getAllCaseFiles() {
        // Returns the live list, so a caller's changes alter the activity's files directly.
        return caseFiles;
    }

    public void setCaseFiles(List<CaseFile> files) {
        // Keeps the caller's list itself, so later additions go into that list.
        caseFiles = files;
    }

    /**
     * Removes the file and returns the files that are left.
     */
    public List<CaseFile> removeCaseFile(CaseFile file) {
        // Removes by equals; a file that is not in the list leaves it unchanged.
        caseFiles.remove(file);
        return caseFiles;
    }

    public boolean isQuickPost() {
        return quickPost;
    }

    /**
     * True for a case that has not been saved to the server yet.
     */
    public boolean isNewCase() {
        return currentCase.isLocalCase();
    }

    /**
     * Called when the user moves past the last file (the add button); the capture screen opens
     * so more media can be added.
     */
    public void resetQuickPost() {
        // Goes through showFragment, so setEditOpened(true) is also set for this capture screen.
        showFragment(createCaptureFragment());
    }

    /**
     * Records an edit of a scene for analytics, and marks that an edit was saved.
     */
    public void logAction(String method, boolean withProfile) {
        setEditSaved(true);
        MediaActivity.trackEditCase(method, withProfile);
    }

    /**
     * Hands the case and its files back to the caller and closes.
     */
    public void returnResult(Case medicalCase, List<CaseFile> files) {
        // The case gets a copy, so later changes to the working list do not reach it.
        medicalCase.setFiles(new ArrayList<>(files));
        Intent data = new Intent();
        data.putExtra(KEY_CASE, medicalCase);
        // The files are also sent on their own, under the same key as in the saved state.
        data.putParcelableArrayListExtra(KEY_CASE_FILES, new ArrayList<>(files));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaves capture without adding anything more; the files gathered so far are returned.
     */
    public void finishEditing() {
        returnResult(currentCase, caseFiles);
    }
}
