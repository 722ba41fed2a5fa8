/*
 * Maps the upload callbacks of CaseCallback2 to a case list's callbacks. An aborted upload goes to
 * onCaseDeleted and a successful one to onCaseUpdated, both with the id the case had before; a
 * failure goes to onCaseRemoved with the case only. The start of an upload is ignored.
 */
package net.fenratix.android.cases;

import net.fenratix.android.cases.models.Case;

/**
 * A screen that lists the user's own cases. Registered with {@link CaseUploadReceiver}, it hears
 * how background uploads of its cases end.
 */
public interface CaseSelectListener extends CaseCallback2 {
    void onCaseSelected(Case c);

    /**
     * A case was saved to the server; info is the id it had before.
     */
    void onCaseUpdated(Case c, String info);

    /**
     * A case was dropped from the device; info is the id it had there.
     */
    void onCaseDeleted(Case c, String info);

    /**
     * The upload of a case failed; it stays on the device and is tried again later.
     */
    void onCaseRemoved(Case c);

    @Override
    default void onCaseUploadAborted(Case aCase, String originalId) {
        onCaseDeleted(aCase, originalId);
    }

    @Override
    default void onCaseUploadSucceeded(Case aCase, String originalId) {
        onCaseUpdated(aCase, originalId);
    }

    @Override
    default void onCaseUploadStarted(Case aCase) {
    }

    /**
     * A failure reaches onCaseRemoved, not onCaseDeleted.
     */
    @Override
    default void onCaseUploadFailed(Case aCase) {
        onCaseRemoved(aCase);
    }
}
