/*
 * Fails with MISSING_TAGS when the case's category is null or empty; any other value passes.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case

class TagsRule: ValidationRule() {
    override fun validate(case: Case): ValidationError =
        resultFor(
            rule = !case.category.isNullOrEmpty(),
            errorIfRuleIsBroken = ValidationError.MISSING_TAGS
        )
}
