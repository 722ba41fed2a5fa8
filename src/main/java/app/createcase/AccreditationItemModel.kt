/*
 * Immutable value for one accreditation entry: it keeps the starting status beside the current
 * one, with its text, type, met flag and list position.
 */
package app.createcase

import casesettings.AccreditationItemType
import net.fenratix.android.createcase.model.Accreditation

data class AccreditationItemModel(
    val originalStatus: Accreditation.AccreditationStatus,
    val status: Accreditation.AccreditationStatus,
    val title: String,
    val message: String,
    val accreditationItemType: AccreditationItemType,
    val isMet: Boolean,
    val position: Int
)
