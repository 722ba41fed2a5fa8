package net.fenratix.android.launch.verification

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingData
import app.camera.OptionData
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.signup.OAuthWebFragment

/**
 * What the Compose sign-up screens ask of their view model: the profile being filled in
 * ([profileData]), the login and email requests with their results, the option lists of the
 * bottom sheets and the documents that prove the user's identity.
 */
interface SignupViewModel {

    /** The profile the sign-up form is filling in. */
    val profileData: StateFlow<TempSignupUser>

    /** True while a login or sign-up request runs. */
    fun getLoadingLiveData(): MutableLiveData<Boolean>

    /** The result of the last login or email request; RESET clears a shown result. */
    fun getUserLiveDataValue(): MutableLiveData<NetworkResult>

    fun resetNetworkResult()

    fun getCurrentUserObject(): User

    fun login(activity: Activity, email: String, password: String)

    fun logout(context: Context)

    /**
     * Deletes the account while the session still holds its token; the logout follows the
     * server's answer, whatever it is.
     */
    fun deleteAccount(context: Context) {
        val appContext = context.applicationContext
        UserRepository.deleteAccount(appContext).subscribe({ logout(appContext) }, { logout(appContext) })
    }

    fun setOAuthProvider(oAuthProvider: OAuthWebFragment.OAuthProvider)

    fun submitEmail(context: Context, email: String)

    fun setFirstName(newName: String)

    fun setLastName(newName: String)

    fun setProfession(newProfession: String)

    fun setStudentType(newStudentType: SectionType)

    fun setRole(newRole: String, roleId: String)

    fun setSpecialty(newSpecialty: OptionData)

    fun addAdditionalSpecialty(newAdditionalSpeciality: OptionData)

    fun removeAdditionalSpecialty(specialityToRemove: OptionData)

    fun setInstitution(newInstitution: OptionData)

    fun addAdditionalInstitution(newAdditionalInstitution: OptionData)

    fun removeInstitution(institutionToRemove: OptionData)

    fun setWorkplaceEmail(newWorkplaceEmail: String)

    fun setRegistrationNumber(newRegistrationNumber: String)

    fun setAdditionalInformation(newAdditionalInformation: String)

    fun setAvatar(avatar: File)

    fun setMarketingEnabled(marketingEnabled: Boolean)

    fun isMarketingOptIn(): Boolean

    /** The label of the user's professional registration number, e.g. "GMC number". */
    fun getRegistrationNumberLabel(context: Context): String

    /** The wording shown for an API value such as "pre_clinical". */
    fun toDisplayLabel(apiStyleString: String): String

    fun getRolePagingData(): Flow<PagingData<OptionData>>

    fun getSpecialtyPagingData(): Flow<PagingData<OptionData>>

    fun getInstitutionPagingData(): Flow<PagingData<OptionData>>

    fun getSearchTerm(): String

    fun setSearchTerm(value: String)

    /** Sends the profile filled in so far to the server. */
    fun safePartialUserInfo()

    fun updateCachedUser()

    fun completeYourProfile()

    fun completeSetup()

    fun setProofPhoto(file: File?)

    fun setIdPhoto(file: File?)

    fun setSupportingDocuments(newSupportingDocuments: Map<String, File>)

    fun removeSupportingDocument(key: String)

    fun getSupportingDocs(): StateFlow<Map<String, VerificationUpload>>

    fun submitDocuments()

    fun log(logType: String, logMessage: String)
}
