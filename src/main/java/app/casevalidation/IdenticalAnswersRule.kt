/*
 * Fails with POLL_HAS_IDENTICAL_ANSWERS when the first two poll answers have equal text, unless
 * that text is null or blank. A missing poll or answer gives null on both sides and passes.
 */
package app.casevalidation

import kotlin.collections.getOrNull
import net.fenratix.android.cases.models.Case

class IdenticalAnswersRule : ValidationRule() {

    override fun validate(case: Case): ValidationError {
        val answerA = case.poll?.answer?.getOrNull(0)?.text
        val answerB = case.poll?.answer?.getOrNull(1)?.text

        val rule = answerA != answerB ||
                answerA.isNullOrBlank()

        return resultFor(
            rule = rule,
            errorIfRuleIsBroken = ValidationError.POLL_HAS_IDENTICAL_ANSWERS
        )
    }
}
