/*
 * Maps the upload callbacks of CaseCallback2 onto the screen's own methods through default
 * methods, so an implementation writes onCaseUploading, onCaseUploaded and onCaseRemoved instead.
 * A start becomes uploading, a success becomes uploaded with the device id, an abort becomes a
 * removal, and a failure has an empty default.
 */
package net.fenratix.android.createcase.full;

import net.fenratix.android.api.User;
import net.fenratix.android.cases.CaseCallback2;
import net.fenratix.android.cases.models.Case;

/**
 * The case editing screen as its presenter and the background upload see it. Registered with
 * CaseUploadReceiver, it hears about the upload of its case under the names below.
 */
public interface CreateCaseView extends CaseCallback2 {

    void updateTagsView();

    void updateViewersUi(Case currentCase);

    void onUserUpdated(User user);

    void onCaseChanged(Case aCase);

    /**
     * The case was saved; the screen decides where to go next.
     */
    void onCaseSaved(Case aCase, boolean goToProfileTab);

    void onCaseUploading(Case uploadingCase);

    void onCaseUploaded(Case uploadedCase, String originalCaseId);

    void onCaseRemoved(Case removedCase, String originalCaseId);

    /**
     * The upload was given up and the case dropped from the device.
     */
    @Override
    default void onCaseUploadAborted(Case aCase, String originalId) {
        // Aborted uploads and removals share one screen method, so the screen cannot tell them
        // apart from this call.
        onCaseRemoved(aCase, originalId);
    }

    /**
     * The case came back from the server; originalId is the id it had on the device.
     */
    @Override
    default void onCaseUploadSucceeded(Case aCase, String originalId) {
        onCaseUploaded(aCase, originalId);
    }

    /**
     * The upload of the case started.
     */
    @Override
    default void onCaseUploadStarted(Case aCase) {
        onCaseUploading(aCase);
    }

    /**
     * The upload failed; it is retried later, so the screen keeps the case as it is.
     */
    @Override
    default void onCaseUploadFailed(Case aCase) {
    }
}
