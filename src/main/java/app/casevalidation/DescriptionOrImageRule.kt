/*
 * Passes when the case has a non-empty description or at least one active file, and otherwise
 * reports MISSING_DESCRIPTION_OR_IMAGE.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case
import net.fenratix.android.utils.isNotEmpty
import net.fenratix.android.utils.isNotNull

class DescriptionOrImageRule: ValidationRule() {
    /**
     * && binds tighter than ||, so either pair of checks alone is enough to pass.
     */
    override fun validate(case: Case): ValidationError  = resultFor(
        rule =  case.description.isNotNull() && case.description.isNotEmpty() ||
                case.getActiveFiles().isNotNull() && (case.getActiveFiles()?.isNotEmpty() == true),
        errorIfRuleIsBroken = ValidationError.MISSING_DESCRIPTION_OR_IMAGE
    )
}
