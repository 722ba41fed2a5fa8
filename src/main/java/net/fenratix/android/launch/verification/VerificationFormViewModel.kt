/*
 * Holds the state of a verification and signup form behind the SignupViewModel interface. Text and
 * option fields live in one immutable TempSignupUser inside a MutableStateFlow, and each setter
 * swaps in a copy with one or a few fields changed. Chosen files are wrapped as multipart parts
 * and kept in a separate map flow, so screens can add, replace and remove them by key. Three Pager
 * flows, cached in viewModelScope, supply role, specialty and institution options from paging
 * sources that receive this model. The user is parsed with Gson from a fixed JSON string on every
 * read.
 */
package net.fenratix.android.launch.verification

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import app.camera.CameraButtonRequestResult
import app.camera.OptionData
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import net.fenratix.android.api.User
import net.fenratix.android.api.responses.NetworkResult
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.signup.OAuthWebFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.capitalizeWords
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class VerificationFormViewModel(
) :  ViewModel(), SignupViewModel {
    /**
     * Created on first access and handed out as the same instance by getLoadingLiveData, so every
     * observer sees the same loading flag.
     */
    val loadingState: MutableLiveData<Boolean> by lazy {MutableLiveData<Boolean>()}
    override fun getLoadingLiveData(): MutableLiveData<Boolean> = loadingState
    override fun getUserLiveDataValue(): MutableLiveData<NetworkResult> = TODO("Not yet implemented")

    override fun resetNetworkResult() {
    }

    override fun getCurrentUserObject(): User = user
    /**
     * The getter parses the JSON again on each access, so every call returns a new User and any
     * change made to a returned object is lost on the next read.
     */
    val user: User
        get() = Gson().fromJson("{\"email\":\"sam.taylor@mail.example\",\"firstName\":\"Sam\",\"lastName\":\"Taylor\",\"needAccountContact\":false,\"needs_setup\":true,\"verified\":false,\"connection_status\":\"not connected\",\"degree\":\"\",\"hasPassword\":false,\"isMember\":false,\"jobTitle\":\"\",\"hasAvatar\":false,\"hasImage\":false,\"name\":\"Sam\",\"verificationStatus\":\"unverified\",\"publish_count\":0, \"kind\":\"student\", type\":\"unknown\",\"id\":\"456\"}",User::class.java)

    override fun logout(context: Context) {
    }

    override fun setOAuthProvider(oAuthProvider: OAuthWebFragment.OAuthProvider) {
        TODO("Not yet implemented")
    }
    private var draftForm = TempSignupUser(

    firstName = "John",
  lastName =  "Test",
    profession = "Doctor",
    roleTitle = "GP, General Practitioner",
    institution = OptionData(title = "Bristol University"),
    specialty = OptionData(title = "Family Medicine"),
)
    /**
     * formState and profileData expose this same flow read-only, so a setter's change reaches
     * collectors of either one.
     */
    private val _formState = MutableStateFlow<TempSignupUser>(TempSignupUser())
    val formState: StateFlow<TempSignupUser> = _formState
    override val profileData: StateFlow<TempSignupUser> = _formState
    /**
     * A plain field rather than a flow: setSearchTerm and getSearchTerm read and write it
     * directly, and nothing is notified when it changes.
     */
    private var _searchTerm:String = ""
    private var _registrationStatus = CameraButtonRequestResult(null,false)

    /**
     * Keys are either the names given to setSupportingDocuments or the fixed keys "photo_id" and
     * "workplace_id". The whole map is replaced on each change, so the StateFlow sees a new value.
     */
    private val _uploads = MutableStateFlow<Map<String, VerificationUpload>>(mutableMapOf())
    val uploads: StateFlow<Map<String, VerificationUpload>> = _uploads
    override fun getSupportingDocs(): StateFlow<Map<String, VerificationUpload>> = _uploads
    private var _identityStatus = CameraButtonRequestResult(null,false)

    /**
     * Each holds the last source built by its create function; a new Pager load overwrites the
     * reference with a fresh source.
     */
    private var professionDataSource: RolesUpdatePagingSource? = null
    private var specialityDataSource: SpecialtyPagingSource? = null
    private var institutionDataSource:InstitutionUpdatePagingSource? = null

    override fun submitDocuments() {
    }

    override fun login(activity: Activity, email: String, password: String) {
        TODO("Not yet implemented")
    }

    override fun completeSetup() {
        // Uses the application context, so the long toast does not depend on any Activity being
        // alive.
        Toast.makeText(App.appContext,"signup complete",Toast.LENGTH_LONG).show()
    }

    override fun submitEmail(context: Context, email: String) {

    }

    override fun setMarketingEnabled(subscribed: Boolean) {

    }

    override fun updateCachedUser() {
    }

    /**
     * Loads pages of 100 items, starts the next load within 20 items of the loaded edge, keeps at
     * most 250 items in memory and shows placeholders for items not yet loaded. cachedIn lets all
     * collectors share one stream that lasts as long as viewModelScope.
     */
    val professionResults: Flow<PagingData<OptionData>>
    = Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250
            ),
            pagingSourceFactory = { createProfessionSource("") }
        ).flow
            .cachedIn(viewModelScope)


    /**
     * Same paging setup as the profession flow, but each load is backed by a new
     * SpecialtyPagingSource.
     */
    val specialityResults: Flow<PagingData<OptionData>>
    = Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250
            ),
            pagingSourceFactory = { createSpecialitySource("") }
        ).flow
            .cachedIn(viewModelScope)
    /**
     * Same paging setup again, backed by a new InstitutionUpdatePagingSource for each load.
     */
    val institutionResults: Flow<PagingData<OptionData>>
    = Pager(
            config = PagingConfig(
                pageSize = 100,
                prefetchDistance = 20,
                enablePlaceholders = true,
                maxSize = 250
            ),
            pagingSourceFactory = { createInstitutionSource("") }
        ).flow
            .cachedIn(viewModelScope)

    /**
     * These getters return the cached flows, so every caller shares one paging stream per list.
     */
    override fun getRolePagingData(): Flow<PagingData<OptionData>> = professionResults

    override fun getSpecialtyPagingData(): Flow<PagingData<OptionData>> = specialityResults

    override fun getInstitutionPagingData(): Flow<PagingData<OptionData>> = institutionResults

    override fun setSupportingDocuments(newSupportingDocuments:Map<String, File>){
        newSupportingDocuments.forEach {
            //create list of multipart body parts for upload

            val requestBody =
                RequestBody.create("*/*".toMediaTypeOrNull(), it.value)
            val docPart = MultipartBody.Part.createFormData(
                "document[]",
                it.key,
                requestBody
            )
            addUpload(it.key, VerificationUpload(docPart, UploadStatus.NOT_STARTED))
        }

    }
    /**
     * Copies the current map and adds the entry inside update, which retries if another writer
     * changed the map in between. It logs the part's headers and body first.
     */
    private fun addUpload(key: String,upload:VerificationUpload){
        Logger.d("New Upload added: key:$key VerificationUpload(status:${upload.status} Headers:${upload.part?.headers}, Body:${upload.part?.body})")
        _uploads.update { current ->
            current
                .toMutableMap()
                .apply {
                    put(key, upload)
                }
        }
    }
    /**
     * Maps the section to a roleId and always sets isStudent. For example, DENTAL_STUDENT gives
     * roleId "dental" plus its own apiValue as studentType, while any type not listed gets the
     * apiValue of STUDENT_TYPE_UNKNOWN as its roleId.
     */
    override fun setStudentType(newStudentType: SectionType) {
        _formState.value = formState.value.copy(
            studentType = newStudentType.apiValue,
            roleId =  when (newStudentType) {
                SectionType.CLINICAL_STUDENT -> "clinical"
                SectionType.PRE_CLINICAL_STUDENT -> "pre_clinical"
                SectionType.DENTAL_STUDENT -> "dental"
                else -> SectionType.STUDENT_TYPE_UNKNOWN.apiValue
            },
            isStudent = true
        )
    }

    override fun setFirstName(newName: String) {
        _formState.value = formState.value.copy(
            firstName=newName
        )
    }

    override fun setProfession(newProfession: String) {
        _formState.value = formState.value.copy(
            profession=newProfession
        )
    }

    /**
     * Known API codes map to fixed labels; for example "intern" gives "Intern / F1". Any other
     * string is passed to capitalizeWords with a space as the separator.
     */
    override fun  toDisplayLabel(apiStyleString:String): String {
        when(apiStyleString){
            "clinical"-> return "Clinical student"
            "pre_clinical"-> return "Pre-clinical student"
            "dental"-> return "Dental student"
            "gp"-> return "General Practitioner"
            "registrar"-> return "Registrar"
            "specialist_trainee"-> return "Specialist Trainee"
            "intern"-> return "Intern / F1"
            "resident"-> return "Resident / F2"
            "nurse"-> return "Nurse"
            "fellow"-> return "Fellow"
            "professor"-> return "Professor"
            "other"-> return "Other"
            "doctor"-> return "Doctor"
            "consultant"-> return "Consultant"
            "student"-> return "Medical student"
            "dentist"-> return "Dentist"
            "professional"-> return "Healthcare professional"
            else -> return capitalizeWords(apiStyleString, " ")
        }
    }
    /**
     * A null file adds nothing and leaves any earlier proof photo in place. Otherwise the file
     * becomes a JPEG part under the field "proof_photo", named after the file and stored under the
     * key "photo_id", replacing an earlier one.
     */
    override fun setProofPhoto(file: File?) {
        var documentIdBody: MultipartBody.Part? = null
        val photoIdRequestBody = file?.let { RequestBody.create("image/jpeg".toMediaTypeOrNull(), it) }
        // The nested lets yield null when either the file or the body is null, and also stores
        // that result in documentIdBody.
        file?.let { photoIdRequestBody?.let { requestBody ->
            MultipartBody.Part.createFormData("proof_photo",
                it.name,
                requestBody
            )
        } }.also {
            documentIdBody = it
        }
        file?.let { addUpload("photo_id", VerificationUpload(documentIdBody, UploadStatus.NOT_STARTED)) }

    }

    override fun setRegistrationNumber(newRegistrationNumber: String) {
        _formState.value = formState.value.copy(
            registrationNumber=newRegistrationNumber
        )
    }

    override fun setInstitution(newInstitution: OptionData) {
        _formState.value = formState.value.copy(
            institution=newInstitution
        )
    }

    override fun setRole(newRole: String, roleId: String) {
        _formState.value = formState.value.copy(
            roleTitle=newRole,
            roleId=roleId
        )
    }

    override fun setSpecialty(newSpecialty: OptionData) {
        _formState.value = formState.value.copy(
            specialty=newSpecialty
        )
    }

    override fun setAdditionalInformation(newAdditionalInformation: String) {
        _formState.value = formState.value.copy(additionalInformation=newAdditionalInformation)
    }

    /**
     * The list is copied before the change, so the earlier state's list is never changed in place.
     * Duplicates are appended as well.
     */
    override fun addAdditionalSpecialty(newAdditionalSpeciality: OptionData) {
        val mutableList = formState.value.additionalSpecialties.toMutableList()
        mutableList.add(newAdditionalSpeciality)
        _formState.value = formState.value.copy(
            additionalSpecialties=mutableList
        )
    }
    /**
     * List.remove drops only the first element equal to the argument and does nothing if none
     * matches.
     */
    override fun removeAdditionalSpecialty(specialityToRemove: OptionData) {
        val mutableList = formState.value.additionalSpecialties.toMutableList()
        mutableList.remove(specialityToRemove)
        _formState.value = formState.value.copy(
            additionalSpecialties=mutableList
        )
    }

    override fun addAdditionalInstitution(newAdditionalInstitution: OptionData) {
        val mutableList = formState.value.additionalInstitutions.toMutableList()
        mutableList.add(newAdditionalInstitution)
        _formState.value = formState.value.copy(
            additionalInstitutions=mutableList
        )
    }

    /**
     * Like removeAdditionalSpecialty, this removes at most one equal entry from a copied list.
     */
    override fun removeInstitution(institutionToRemove: OptionData) {
        val mutableList = formState.value.additionalInstitutions.toMutableList()
        mutableList.remove(institutionToRemove)
        _formState.value = formState.value.copy(
            additionalInstitutions=mutableList
        )
    }
    override fun setWorkplaceEmail(newWorkplaceEmail: String) {
        _formState.value = formState.value.copy(
            workplaceEmail=newWorkplaceEmail
        )
    }

    override fun completeYourProfile() {
    }

    /**
     * When the user has a professionalIdType, this looks up the cached category reply for an id
     * type with that exact id and returns the first match's label. A null at any step, or no
     * match, falls back to "Professional registration number".
     */
    override fun getRegistrationNumberLabel(context:Context): String {
        return user.professionalIdType?.let{ stringType->
            CategoryRepository.getCategoryReply(context)?.response?.professionalIdTypes?.filter {
                it.id.contentEquals(stringType)
            }?.firstOrNull()?.label
        }?:"Professional registration number"
    }

    override fun setAvatar(avatar: File) {
        _formState.value = formState.value.copy(newAvatar = avatar)
    }
    /**
     * Follows the same path as setProofPhoto, but the part's field is "id_photo" and it is stored
     * under the key "workplace_id".
     */
    override fun setIdPhoto(file: File?) {
        var documentIdBody: MultipartBody.Part? = null
        val photoIdRequestBody = file?.let { RequestBody.create("image/jpeg".toMediaTypeOrNull(), it) }
        file?.let { photoIdRequestBody?.let { requestBody ->
            MultipartBody.Part.createFormData("id_photo",
                it.name,
                requestBody
            )
        } }.also {
            documentIdBody = it
        }
        file?.let { addUpload("workplace_id", VerificationUpload(documentIdBody, UploadStatus.NOT_STARTED)) }

    }
    override fun setLastName(newName: String) {
        _formState.value = formState.value.copy(
            lastName=newName
        )
    }
    override fun getSearchTerm(): String =  _searchTerm
    override fun safePartialUserInfo() {
        TODO("Not yet implemented")
    }

    override fun setSearchTerm(value: String) {
        _searchTerm = value
    }

    /**
     * logType is not passed on: every message is logged at debug level.
     */
    override fun log(logType: String, logMessage: String) {
        Logger.d(logMessage)
    }
    // Exposed function to fetch data from the PagingSource
    fun createProfessionSource(profession:String) :PagingSource<Int, OptionData>{
        // Stores the new source before returning it, so the field always points at the source the
        // Pager is currently using.
        professionDataSource = RolesUpdatePagingSource(model = this)

        return professionDataSource!!

    }
    // Exposed function to fetch data from the PagingSource
    fun createSpecialitySource(speciality:String) :PagingSource<Int, OptionData>{
        // Like createProfessionSource, each call builds a new source and replaces the stored
        // reference.
        specialityDataSource = SpecialtyPagingSource(model = this)
        return specialityDataSource!!
    }
    // Exposed function to fetch data from the PagingSource
    fun createInstitutionSource(search:String) :PagingSource<Int, OptionData> {
        // Like the other factories, each call builds a new source and replaces the stored
        // reference.
        institutionDataSource = InstitutionUpdatePagingSource(model = this)
        return institutionDataSource!!
    }
    /**
     * Returns true in every case.
     */
    override fun isMarketingOptIn(): Boolean {
        return true
    }
    /**
     * Removing a key that is not present yields an equal map, and StateFlow does not emit equal
     * values, so collectors are not notified.
     */
    override fun removeSupportingDocument(key: String) {
        Logger.d("Removing_$key")
        _uploads.update { current ->
            current
                .toMutableMap()
                .apply {
                    remove(key)
                }
        }
    }
}
