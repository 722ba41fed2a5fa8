/*
 * Models a user's full profile on top of BasicUser's fields, filled either by Gson from the JSON
 * keys named in @SerializedName or from a Parcel. After the BasicUser part, writeToParcel and the
 * Parcel constructor must list fields in exactly the same order and types, and copy() relies on
 * that round trip to duplicate a user. Contact details live in a Contact that is created on first
 * write. Specialties are held as strings and turned into Specialty objects through
 * CategoryRepository. Derived checks such as verification and profile completeness read these
 * fields.
 */
package net.fenratix.android.api

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import net.fenratix.android.api.responses.PlainCategory
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.profile.Capabilities
import net.fenratix.android.profile.Contact
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.signup.UserType
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.ProguardKeep
import net.fenratix.android.utils.Logger

class User : BasicUser {
    @SerializedName("professional_id")
    var professionalId: String? = null

    @SerializedName("professional_id_type")
    var professionalIdType: String? = null
        private set

    @SerializedName("show_professional_id")
    var showProfessionalId: Boolean? = null
        private set

    @SerializedName("verifiable_email")
    private var verifiableEmail: String? = null

    /**
     * Starts true, so a User built by the no-argument or BasicUser constructor counts as needing
     * setup until a parcel or deserialized data sets it.
     */
    @SerializedName("needs_setup")
    var needToRunSetup = true
        private set

    private var honorific: String? = null

    var kind: String? = null
        private set

    var seniority: String? = null
        private set

    var featureFlags: FeatureFlags? = null

    private var seniorityCategory: PlainCategory? = null

    var needAccountContact: Boolean = false
        private set

    @SerializedName("specialty")
    private var specialties: List<String>? = null

    @SerializedName("document_url")
    var documentUrl: String? = null
        private set

    private var institutions: List<Group>? = null

    var email: String? = null

    var professionalEmail: String? = null

    @SerializedName("confirmed_email")
    private var confirmedEmail: Boolean = false

    @SerializedName("is_fenratix")
    private var isFenratix: Boolean = false

    private var contact: Contact? = null

    var description: String? = null

    var firstName: String? = null

    var lastName: String? = null

    /**
     * First name as requested by the user.
     */
    var requestedFirstName: String? = null

    /**
     * Last name as requested by the user.
     */
    var requestedLastName: String? = null

    private var capabilities: Capabilities? = null

    private var verified: Boolean = false

    /**
     * Gives an empty string, not null, when no seniority category is set.
     */
    val seniorityName: String
        get() = seniorityCategory?.label ?: ""

    /**
     * Copies only the BasicUser fields, so the User-specific fields keep their defaults, such as
     * needToRunSetup true and a null contact. name takes getDisplayName() and hasImage takes
     * hasImageOrAvatar(), so the new user stores those computed values.
     */
    constructor(user: BasicUser) : super() {
        id = user.id
        setType(user.type)
        title = user.title
        imageUrl = user.imageUrl
        isMember = user.isMember
        degree = user.degree
        setJobTitle(user.jobTitle)
        connectionStatus = user.connectionStatus
        tempAvatar = user.tempAvatar
        siteRole = user.siteRole
        isPasswordSet = user.isPasswordSet
        name = user.getDisplayName()
        hasImage = user.hasImageOrAvatar()
        hasAvatar = user.hasAvatar
        linkedInId = user.linkedInId
        avatarUrl = user.avatarUrl
    }

    constructor() : super()

    /**
     * Reads in the exact order writeToParcel writes, after super(parcel) has consumed the
     * BasicUser part. Adding, removing or reordering a field on only one side shifts every later
     * read.
     */
    constructor(parcel: Parcel) : super(parcel) {
        honorific = parcel.readString()
        kind = parcel.readString()
        seniority = parcel.readString()
        featureFlags = parcel.readParcelable(FeatureFlags::class.java.classLoader)
        seniorityCategory = parcel.readParcelable(PlainCategory::class.java.classLoader)
        needAccountContact = parcel.readByte().toInt() != 0
        needToRunSetup = parcel.readByte().toInt() != 0
        specialties = parcel.createStringArrayList()
        documentUrl = parcel.readString()
        institutions = parcel.createTypedArrayList(Group.CREATOR)
        email = parcel.readString()
        professionalEmail = parcel.readString()
        confirmedEmail = parcel.readByte().toInt() != 0
        isFenratix = parcel.readByte().toInt() != 0
        contact = parcel.readParcelable(Contact::class.java.classLoader)
        description = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        requestedFirstName = parcel.readString()
        requestedLastName = parcel.readString()
        // The !! here, and on degree, the connection status and the type below, throws if the
        // parcel holds null at that position.
        jobTitle = parcel.readString()!!
        isMember = parcel.readByte().toInt() != 0
        degree = parcel.readString()!!
        connectionStatusString = parcel.readString()!!
        tempAvatar = parcel.readString()
        siteRole = parcel.readString()
        isPasswordSet = parcel.readByte().toInt() != 0
        name = parcel.readString()
        hasImage = parcel.readByte().toInt() != 0
        hasAvatar = parcel.readByte().toInt() != 0
        linkedInId = parcel.readString()
        avatarUrl = parcel.readString()
        // A null string falls back to UNVERIFIED, while a name matching no VerificationStatus
        // constant makes valueOf throw.
        verificationStatus = NetworkMember.VerificationStatus.valueOf(
            parcel.readString()
                ?: "UNVERIFIED"
        )
        imageUrl = parcel.readString()
        title = parcel.readString()
        // The type was written as type.toString(), and toTargetType converts that text back before
        // setType.
        setType(parcel.readString()!!.toTargetType())
        id = parcel.readString()
        capabilities = parcel.readParcelable(Capabilities::class.java.classLoader)
        verified = parcel.readByte().toInt() != 0
    }

    /**
     * The value is kept as the raw API string in kind. The getter maps it through
     * UserType.fromApiValue, and the setter stores the enum's apiValue.
     */
    var userKind: UserType
        get() = UserType.fromApiValue(kind)
        set(kind) {
            this.kind = kind.apiValue
        }

    val contactPhone: String?
        get() = contact?.phone

    /**
     * Creates an empty Contact on first write so the phone has somewhere to live. The contact
     * getters just return null while no Contact exists, and the other contact setters follow the
     * same pattern.
     */
    fun setContactPhone(contactPhone: String?) {
        if (contact == null) {
            contact = Contact()
        }
        contact!!.phone = contactPhone
    }

    val contactMobile: String?
        get() = contact?.mobile

    fun setContactMobile(contactMobile: String?) {
        if (contact == null) {
            contact = Contact()
        }
        contact!!.mobile = contactMobile
    }

    /**
     * True when the contact details hold a phone or mobile number.
     */
    fun hasPhoneNumber(): Boolean = !contactPhone.isNullOrEmpty() || !contactMobile.isNullOrEmpty()

    var contactEmail: String?
        get() = contact?.email
        set(contactEmail) {
            if (contact == null) {
                contact = Contact()
            }
            contact!!.email = contactEmail
        }

    /**
     * Kept with the contact details, like the contact phone; setting it creates the contact.
     */
    var website: String?
        get() = contact?.website
        set(website) {
            if (contact == null) {
                contact = Contact()
            }
            contact!!.website = website
        }

    val contactFax: String?
        get() = contact?.fax

    fun setContactFax(contactFax: String?) {
        if (contact == null) {
            contact = Contact()
        }
        contact!!.fax = contactFax
    }

    /**
     * Returns the stored strings when set, otherwise an empty list, never null.
     */
    val specialtyNames: List<String>
        get() = if (specialties == null) emptyList() else specialties!!

    /**
     * Prefixes the honorific and a space, so honorific "Dr" and display name N give "Dr N". A null
     * or empty honorific returns the display name alone.
     */
    val displayNameWithHonorific: String?
        get() {
            if (!honorific.isNullOrEmpty()) {
                return "$honorific ${getDisplayName()}"
            }
            return getDisplayName()
        }

    fun getInstitutions(): List<Group> = institutions ?: emptyList()

    /**
     * Requires both the medical-student kind and seniority exactly "dental", so a doctor with that
     * seniority is not counted.
     */
    val isDental: Boolean
        get() = isMedicalStudent && "dental" == seniority

    /**
     * Needs kind DOCTOR and seniority "gp", and the string comparison is case-sensitive.
     */
    val isGeneralPractitioner: Boolean
        get() = UserType.fromApiValue(kind) == UserType.DOCTOR && "gp" == seniority

    val isMedicalStudent: Boolean
        get() {
            val userType = UserType.fromApiValue(kind)
            return userType == UserType.MEDICAL_STUDENT
        }

    /**
     * Either signal is enough: verificationStatus VERIFIED or the separate verified flag.
     */
    val isVerified: Boolean
        get() = verificationStatus == NetworkMember.VerificationStatus.VERIFIED || verified

    /**
     * A professional id (registration number) is on file and the user counts as verified.
     */
    fun isProfessionalIdVerified(): Boolean = !professionalId.isNullOrEmpty() && isVerified

    /**
     * The cached user of a signed-in account has an id; the empty stand-in for nobody has none.
     */
    fun isLoggedIn(): Boolean = id != null

    fun setCapabilities(capabilities: Capabilities?) {
        this.capabilities = capabilities
    }

    /**
     * A non-null category also overwrites seniority with its id. Passing null clears the category
     * but leaves seniority unchanged, so seniorityName becomes empty while seniority keeps its old
     * value.
     */
    fun setSeniorityCategory(seniorityCategory: PlainCategory?) {
        if (seniorityCategory != null) {
            seniority = seniorityCategory.id
        }
        this.seniorityCategory = seniorityCategory
    }

    /**
     * Stores the result of Specialty.collectIds rather than the Specialty objects, and
     * loadSpecialties later passes these strings to CategoryRepository.filterSpecialties.
     */
    fun setSpecialties(specialties: List<Specialty>) {
        this.specialties = Specialty.collectIds(specialties)
    }

    fun setInstitutions(institutions: List<Group>) {
        this.institutions = institutions
    }

    /**
     * Checks whether all the required profile fields are filled.
     * @param context context used to load the specialties
     * @return true if the profile has all the required data
     */
    fun isProfileComplete(context: Context): Boolean {
        // Medical students skip the specialty requirement. For example, a medical student with a
        // display name, one institution and a job title but no specialties is complete, while the
        // same profile as a doctor is not.
        val hasSpecialty = isMedicalStudent || loadSpecialties(context).isNotEmpty()
        val hasJob = !TextUtils.isEmpty(jobTitle)
        return !TextUtils.isEmpty(getDisplayName()) && hasSpecialty && getInstitutions().isNotEmpty() && hasJob
    }

    fun getSpecialtyList(context: Context): List<Specialty> {
        return loadSpecialties(context)
    }

    /**
     * addAny defaults to false and is passed straight through, so getSpecialtyList is this call
     * with that default.
     */
    fun loadSpecialties(context: Context, addAny: Boolean = false): List<Specialty> {
        return CategoryRepository.filterSpecialties(context, specialties, addAny)
    }

    fun toJsonString(): String {
        return BaseRepository.gson().toJson(this)
    }

    /**
     * Round-trips this user through a fresh Parcel: writeParcelable, rewind to position 0, then
     * readParcelable builds a new User through CREATOR. Nested parcelables such as contact and
     * featureFlags therefore come back as new objects, and the finally block recycles the parcel
     * even when reading throws.
     */
    fun copy(): User {
        var p: Parcel? = null

        try {
            p = Parcel.obtain()
            p!!.writeParcelable(this, 0)
            p.setDataPosition(0)
            return p.readParcelable(User::class.java.classLoader)!!
        } finally {
            p?.recycle()
        }
    }

    /**
     * One line for debug logs: the fields of toJsonObject plus the specialties' labels.
     */
    fun toDebugString(context: Context): String =
        toJsonObject().toString() + " specialties=" + loadSpecialties(context).map { it.label }

    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            Logger.putString(this, "id", id)
            // The backslash stops Kotlin from treating $name as a template, so the key is the
            // literal text "$name"; the email key below works the same way.
            Logger.putString(this, "\$name", getDisplayName())
            Logger.putString(this, "\$email", email)
            Logger.putString(this, "professional_email", professionalEmail)
            // True only for null, so an empty professional email counts as present.
            Logger.putBoolean(this, "need_professional_email", professionalEmail == null)
            Logger.putString(this, "kind", kind)
            Logger.putString(this, "job_title", jobTitle)
            Logger.putString(this, "seniority", seniority)
            Logger.putList(this, "specialty", specialties)
            Logger.putString(this, "site_role", siteRole)
            val institutions = ArrayList<String>()
            // Institutions without an id are skipped, so this list can be shorter than
            // getInstitutions().
            for (g in this@User.getInstitutions()) {
                if (g.id != null) {
                    institutions.add(g.id!!)
                }
            }
            Logger.putList(this, "institution", institutions)
        }
    }

    /**
     * Order and types must mirror the Parcel constructor field by field. Two values come from
     * methods rather than fields: getDisplayName() fills the slot read back as name, and
     * hasImage() fills the slot read back as hasImage.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(honorific)
        dest.writeString(kind)
        dest.writeString(seniority)
        dest.writeParcelable(featureFlags, flags)
        dest.writeParcelable(seniorityCategory, flags)
        dest.writeByte((if (needAccountContact) 1 else 0).toByte())
        dest.writeByte((if (needToRunSetup) 1 else 0).toByte())
        dest.writeStringList(specialties)
        dest.writeString(documentUrl)
        dest.writeTypedList(institutions)
        dest.writeString(email)
        dest.writeString(professionalEmail)
        dest.writeByte((if (confirmedEmail) 1 else 0).toByte())
        dest.writeByte((if (isFenratix) 1 else 0).toByte())
        dest.writeParcelable(contact, flags)
        dest.writeString(description)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(requestedFirstName)
        dest.writeString(requestedLastName)
        dest.writeString(jobTitle)
        dest.writeByte((if (isMember) 1 else 0).toByte())
        dest.writeString(degree)
        dest.writeString(connectionStatusString)
        dest.writeString(tempAvatar)
        dest.writeString(siteRole)
        dest.writeByte((if (isPasswordSet) 1 else 0).toByte())
        dest.writeString(getDisplayName())
        dest.writeByte((if (hasImage()) 1 else 0).toByte())
        dest.writeByte((if (hasAvatar) 1 else 0).toByte())
        dest.writeString(linkedInId)
        dest.writeString(avatarUrl)
        dest.writeString(verificationStatus.name)
        dest.writeString(imageUrl)
        dest.writeString(title)
        // This text is read back through toTargetType, so it must be a form that conversion
        // accepts.
        dest.writeString(type.toString())
        dest.writeString(id)
        dest.writeParcelable(capabilities, flags)
        dest.writeByte((if (verified) 1 else 0).toByte())
    }

    /**
     * Returns 0 because writeToParcel writes no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * As a companion object named CREATOR, it compiles to a static CREATOR field. Android needs
     * that field to rebuild Users from parcels, as readParcelable in copy() does.
     */
    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(source: Parcel): User {
            return User(source)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
