package net.fenratix.android.cases;

import net.fenratix.android.cases.models.Case;

/**
 * Results for a single case; the rate-limit value is passed through as a string.
 */
public interface CaseCallback2 {
    void onCaseRetrieved(Case aCase, String xRateLimitRemaining);

    void onCaseFailed(Case aCase, String xRateLimitRemaining);

    void onCaseUpdated(Case aCase);

    void onCaseDeleted(Case aCase);
}
