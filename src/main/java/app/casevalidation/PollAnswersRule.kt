/*
 * Elvis binds tighter than &&, so both the first and second answers need non-empty text. A missing
 * poll, list or answer fails.
 */
package app.casevalidation

import kotlin.collections.getOrNull
import net.fenratix.android.cases.models.Case

class PollAnswersRule : ValidationRule() {
    override fun validate(case: Case) = resultFor(
        rule = case.poll?.answer?.getOrNull(0)?.text?.isNotEmpty() ?: false &&
                case.poll?.answer?.getOrNull(1)?.text?.isNotEmpty() ?: false,
        errorIfRuleIsBroken = ValidationError.MISSING_POLL_ANSWERS
    )
}
