package app.casevalidation

import net.fenratix.android.cases.models.Case
import net.fenratix.android.consent.ConsentStatus

/**
 * Fails when files are attached and consent is NONE or CONSENT_ON_FENRATIX; with no files any status
 * passes.
 */
class ConsentRule: ValidationRule() {
    // A case with files needs a consent status other than NONE or CONSENT_ON_FENRATIX
    override fun validate(case: Case): ValidationError =
        resultFor(
            rule = (!case.hasFiles() || case.consentStatus != ConsentStatus.CONSENT_ON_FENRATIX) &&
                    !(case.consentStatus == ConsentStatus.NONE && case.hasFiles()),
            errorIfRuleIsBroken = ValidationError.MISSING_CONSENT
        )
}
