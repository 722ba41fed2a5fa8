/*
 * Holds the values entered during signup as one immutable record, each defaulting to empty, false
 * or null so a blank form needs no arguments. Institution and specialty keep a main choice apart
 * from a list of extra ones, and changes go through copy.
 */
package net.fenratix.android.launch.verification

import app.camera.OptionData
import java.io.File

data class TempSignupUser(
    val firstName: String = "",
    val lastName: String = "",
    val profession: String = "",
    val studentType: String = "",
    val roleTitle: String = "",
    val roleId: String = "",
    val institution: OptionData = OptionData("", ""),
    val additionalInstitutions: List<OptionData> = emptyList(),
    val registrationNumber: String = "",
    val specialty: OptionData = OptionData("", ""),
    val additionalSpecialties: List<OptionData> = emptyList(),
    val isStudent: Boolean = false,
    val hasPending: Boolean = false,
    val additionalInformation: String = "",
    val workplaceEmail: String = "",
    val avatarUrl: String? = null,
    val hasCustomAvatar: Boolean = false,
    val newAvatar: File? = null
)
