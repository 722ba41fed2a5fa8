/*
 * Base class for each case check. A subclass computes a boolean, and resultFor maps true to
 * NO_ERROR and false to the error it is given.
 */
package app.casevalidation

import net.fenratix.android.cases.models.Case

abstract class ValidationRule {
    abstract fun validate(case: Case): ValidationError

    protected fun resultFor(rule: Boolean, errorIfRuleIsBroken: ValidationError): ValidationError {
        return if (rule) {
            ValidationError.NO_ERROR
        } else {
            errorIfRuleIsBroken
        }
    }
}
