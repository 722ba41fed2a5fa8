/*
 * Holds the original case, the updated case and a published flag for one edit session. It also
 * keeps a separate working Case, built from the updated one, which getWorkingCase hands out for
 * editing.
 */
package app.createcase

import net.fenratix.android.cases.models.Case

class CaseUpdateState internal constructor(originalCase: Case, immutableUpdatedCase: Case, isPublished: Boolean) {

    // Editable copy of the updated case
    private var workingCase: Case
    val isPublished: Boolean

    val originalCase: Case

    val updatedCase: Case

    init {
        this.originalCase = originalCase
        this.updatedCase = immutableUpdatedCase
        this.isPublished = isPublished
        this.workingCase = Case(immutableUpdatedCase)
    }

    fun getWorkingCase(): Case {
        return this.workingCase
    }

}
