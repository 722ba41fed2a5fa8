/*
 * Passes only when the poll exists and its question is non-empty; otherwise it reports
 * MISSING_POLL_QUESTION.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case

class PollQuestionRule : ValidationRule() {
    override fun validate(case: Case) = resultFor(
        rule = case.poll?.question?.isNotEmpty() ?: false,
        errorIfRuleIsBroken = ValidationError.MISSING_POLL_QUESTION
    )
}
