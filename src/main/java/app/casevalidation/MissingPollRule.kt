/*
 * Passes only when createdAs is exactly "poll" and a poll object exists; otherwise it reports
 * POLL_IS_MISSING_POLL.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case

class MissingPollRule : ValidationRule() {
    override fun validate(case: Case) = resultFor(
        rule = case.createdAs?.contentEquals("poll") == true && case.poll != null,
        errorIfRuleIsBroken = ValidationError.POLL_IS_MISSING_POLL
    )
}
