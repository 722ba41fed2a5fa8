/*
 * Adapts the upload callbacks of CaseCallback2 to an editing screen's own callbacks. An aborted
 * upload is reported as the case being removed, and a successful one as a status change; both pass
 * on the id the case had before. Start and failure do nothing by default, so an implementer only
 * supplies the four abstract methods.
 */
package net.fenratix.android.cases;

import net.fenratix.android.cases.models.Case;

/**
 * A screen editing one case. Registered with {@link CaseUploadReceiver}, it hears when that case
 * is removed or saved by a background upload.
 */
public interface CaseChangeListener extends CaseCallback2 {
    /**
     * The case was dropped from the device; originalId is the id it had there.
     */
    void onCaseRemoved(Case removed, String originalId);

    /**
     * The case was saved to the server; originalId is the id it had before.
     */
    void onCaseStatusChanged(Case medicalCase, String originalId);

    void onCaseSaved(Case medicalCase);

    void onCaseLoaded(Case medicalCase);

    @Override
    default void onCaseUploadAborted(Case aCase, String originalId) {
        onCaseRemoved(aCase, originalId);
    }

    @Override
    default void onCaseUploadSucceeded(Case aCase, String originalId) {
        onCaseStatusChanged(aCase, originalId);
    }

    @Override
    default void onCaseUploadStarted(Case aCase) {
    }

    @Override
    default void onCaseUploadFailed(Case aCase) {
    }
}
