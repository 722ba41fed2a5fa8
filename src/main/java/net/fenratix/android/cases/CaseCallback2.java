/*
 * Listener for case upload events: started, succeeded, failed and aborted. The succeeded and
 * aborted events also pass an original id.
 */
package net.fenratix.android.cases;

import net.fenratix.android.cases.models.Case;

public interface CaseCallback2 {
    void onCaseUploadAborted(Case aCase, String originalId);

    void onCaseUploadSucceeded(Case aCase, String originalId);

    void onCaseUploadStarted(Case aCase);

    void onCaseUploadFailed(Case aCase);
}
