/*
 * Passes only when the title is non-null and non-empty; otherwise it reports MISSING_TITLE.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case

class TitleRule: ValidationRule() {
    override fun validate(case: Case): ValidationError =
        resultFor(
            rule = case.title?.isNotEmpty() == true,
            errorIfRuleIsBroken = ValidationError.MISSING_TITLE
        )
}
