/*
 * Lets the user get a document in one of two ways: capturing a photo, which opens a review
 * fragment, or picking a file through DocumentPicker. The picker is attached only between onResume
 * and onPause. It reports back through the DocumentPickListener methods, which either return the
 * chosen file's path to the caller or finish with a success or error result.
 */
package net.fenratix.android.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.base.ActivityBase;
import net.fenratix.android.signup.MediaReviewFragment;

public class UploadDocumentActivity extends ActivityBase implements MediaCaptureFrag.MediaReceiver, DocumentPickListener {

    private List<CaseFile> selectedFiles = new ArrayList<>();
    private DocumentPicker documentPicker;

    // set when the activity was started showing the display fragment
    private boolean displayLoaded = false;
    private boolean backPressedFlag = false;
    private boolean fromBackPressed = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // A launch can open the display fragment directly, using LOAD_INTO_DISPLAY_NUMBER as
            // the index, or 0 when that extra is missing; otherwise it starts document capture
            // with no case.
            boolean showDisplay = getIntent().getBooleanExtra("net.fenratix.android.media.LOAD_INTO_DISPLAY", false);
            fromBackPressed = getIntent().getBooleanExtra("net.fenratix.android.media.KEY_FROM_BACK_PRESSED", false);
            if (showDisplay) {
                Fragment fragment = MediaDisplayFragment.newInstance(getIntent().getIntExtra("net.fenratix.android.media.LOAD_INTO_DISPLAY_NUMBER", 0));
                replaceFragment(fragment);
                displayLoaded = true;
            } else {
                Fragment fragment = MediaCaptureFrag.newInstance(MediaCaptureFrag.MediaCaptureType.DOCUMENT, false, null);
                replaceFragment(fragment);
            }
        }

        // Created on every onCreate, including recreation from saved state, before onResume
        // attaches it.
        documentPicker = new DocumentPicker();
    }

    @Override protected void onResume() {
        super.onResume();
        // The picker holds this activity only while it is in the foreground; onPause releases it.
        documentPicker.attach(this);
    }

    @Override protected void onPause() {
        super.onPause();
        documentPicker.detach();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, UploadDocumentActivity.class);
    }

    public static Intent createImageResultIntent(Context context, boolean setDocumentAsFileName) {
        Intent intent = new Intent(context, UploadDocumentActivity.class);
        intent.putExtra("net.fenratix.android.media.KEY_SET_IMAGE_TO_RESULT", setDocumentAsFileName);
        return intent;
    }

    @Override public void onPhotoCaptured(MutableCaseFile newImage) {
        // Each captured photo opens a review fragment through pushFragment; this activity ignores
        // recorded video.
        Fragment fragment = MediaReviewFragment.newInstance(newImage, true);
        pushFragment(fragment);
    }

    @Override public void onVideoRecorded(File videoFile, CaseFile.Size videoSize) {
        /* No-op */
    }

    @Override public void onBackPressed() {
        boolean stackEmpty = getSupportFragmentManager().getBackStackEntryCount() == 0;
        Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.fenratix_activity_frag_container);
        boolean isDisplayFragment = lastFragment instanceof MediaDisplayFragment;

        // when the display opened from the intent is shown again after being left,
        // go back to capture instead of closing the activity
        if (displayLoaded && (backPressedFlag || fromBackPressed) && stackEmpty && isDisplayFragment) {
            Fragment fragment = MediaCaptureFrag.newInstance(MediaCaptureFrag.MediaCaptureType.DOCUMENT, false, null);
            replaceFragment(fragment);

            // the next back press closes the activity
            displayLoaded = false;
            backPressedFlag = false;
        } else {
            // Leaving through back reports RESULT_CANCELED, so the caller can tell it apart from a
            // completed pick.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override public void onFileSelected(File file) {
        // Only createImageResultIntent sets this extra. When it is true the picker returns the
        // file to the caller; otherwise the picker processes it.
        boolean setToResult = getIntent().getBooleanExtra("net.fenratix.android.media.KEY_SET_IMAGE_TO_RESULT", false);
        if (setToResult) {
            documentPicker.returnDocument(file);
        } else {
            documentPicker.processDocument(file);
        }

    }

    @Override
    public void returnFile(File file){
        // The caller reads the picked file's path from the "document" extra.
        Intent data = new Intent();
        data.putExtra("document", file.getPath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPickerReset() {

    }

    @Override
    public void onPickerClosed() {

    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finishWithError() {
        // Uses a result code that is neither RESULT_OK nor RESULT_CANCELED, so the caller can tell
        // a failure apart from both.
        setResult(6905);
        finish();
    }
}
