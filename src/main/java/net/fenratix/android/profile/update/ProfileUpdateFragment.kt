/*
 * Shows and edits the current user's profile inside a ProfileUpdateActivity: photo, name, emails,
 * telephone with country, professional ID, bio, website, job title, specialties, institutions and
 * a link to change the password. The view is inflated and wired in createContentView, and bindUser
 * then fills every row from the activity's current user and from any saved instance state. Bio,
 * professional ID, telephone and website live in Compose state objects, so the ComposeViews redraw
 * when they change. Every edit is passed straight to the host activity through saveProfile or
 * updateTelephone, and the activity calls the public setters back to refresh rows.
 */
package net.fenratix.android.profile.update

import listeners.ServerButtonListener
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType
import com.fullstory.FS
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.textfield.TextInputEditText
import com.makeramen.roundedimageview.RoundedImageView
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import composables.ServerEditText
import composables.ServerTelephoneEditText
import java.io.File
import java.util.Collections
import java.util.Locale
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.User
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.profile.update.password.ProfileChangePasswordActivity
import net.fenratix.android.signup.JobTitleFragment
import net.fenratix.android.signup.DisplayInstitutionsFrag
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Preconditions
import net.fenratix.android.utils.ProfileFormatter
import net.fenratix.android.utils.loadImage
import net.fenratix.android.views.BasicListRow
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import net.fenratix.android.views.input.FenratixTextInputLayout

class ProfileUpdateFragment : FenraTixFragment(), ServerButtonListener, JobTitleFragment.OnJobTitleChosenListener {
    companion object {
        @JvmStatic
        fun newInstance(): ProfileUpdateFragment {
            return ProfileUpdateFragment()
        }

        /**
         * Lives in the companion, so one value is shared by every instance; the init block clears
         * it whenever a new fragment is built, and setProfileImage and bindUser fill it.
         */
        private var savedImagePath: String? = null
    }


    /**
     * Filled by injectDependencies from onAttach, so it is still null in the constructor; it turns
     * the professional ID type into the field's hint.
     */
    @Inject
    @JvmField
    var formatter: ProfileFormatter? = null

    private var emailRow: BasicListRow? = null
    private var addEmailView: ComposeView? = null
    private var profileImageView: RoundedImageView? = null
    private var nameRow: BasicListRow? = null
    private lateinit var ilProfileUpdateBio: ComposeView
    private var telephoneEditText: TextInputEditText? = null
    private var countrySpinner: Spinner? = null
    private lateinit var professionalIdLayout: ComposeView
    private lateinit var ilProfileUpdateWebsite: ComposeView
    private lateinit var ilProfileUpdateTelephone: ComposeView
    private var jobTitleRow: BasicListRow? = null
    private var specialtiesRow: BasicListRow? = null
    private var institutionsRow: BasicListRow? = null
    private var changePasswordRow: BasicListRow? = null
    private var saveButton: ServerButton? = null
    private var telephoneLayout: FenratixTextInputLayout? = null

    private var activity: ProfileUpdateActivity? = null

    /**
     * Compose state holders; the properties below read and write their value, so composables that
     * read those properties redraw after each write.
     */
    private val professionalIdState = mutableStateOf("")
    private val bioState = mutableStateOf("")
    private val telephoneState = mutableStateOf("")
    private val countryCodeState = mutableStateOf("")
    private val websiteState = mutableStateOf("")

    /**
     * Reading this inside a setContent block goes through bioState.value, so the bio field shows
     * the newest text after onBioChanged sets it.
     */
    private var bio: String
        get() = bioState.value
        set(value) {
            bioState.value = value
        }

    private var professionalId: String
        get() = professionalIdState.value
        set(value) {
            professionalIdState.value = value
        }

    private var telephone: String
        get() = telephoneState.value
        set(value) {
            telephoneState.value = value
        }

    private var countryCode: String
        get() = countryCodeState.value
        set(value) {
            countryCodeState.value = value
        }

    private var website: String
        get() = websiteState.value
        set(value) {
            websiteState.value = value
        }

    /**
     * Each listener only forwards the clicked view to the matching private handler, and each
     * handler hands the action to the host activity.
     */
    private val nameClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onNameClick(view) }

    private val emailClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onEmailClick(view) }

    private val jobTitleClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onJobTitleClick(view) }

    private val specialtiesClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onSpecialtiesClick(view) }

    private val institutionsClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onInstitutionsClick(view) }

    private val changePasswordClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onChangePasswordClick(view) }

    private val imageClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onImageClick(view) }

    private val saveClickListener: View.OnClickListener? =
        View.OnClickListener { view -> this.onSaveClick(view) }

    init {
        // A new fragment starts without a previously picked image
        savedImagePath = null
    }


    /**
     * Hides the soft keyboard using the window token of the activity's focused view; if no view
     * has focus, nothing is done.
     */
    private fun hideKeyboard() {
        if (activity != null) {
            val view: View? = activity?.getCurrentFocus()
            if (view != null) {
                val inputManager: InputMethodManager =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
    }

    private fun onImageClick(v: View) {
        activity?.showPhotoOptions()
    }

    /**
     * Linear search that returns the first index whose abbreviation matches, or -1 when no entry
     * matches. US and GB are inserted at 0 and 1 and also appear in the sorted part, so they
     * resolve to the top copies.
     */
    private fun findCountryIndex(countryList: ArrayList<TelephoneCountryCodes>, code: String): Int {
        for (i in countryList.indices) {
            if (countryList[i].abbreviation == code) return i
        }
        return -1
    }

    private fun onInstitutionsClick(v: View) {
        activity?.showFragment(DisplayInstitutionsFrag())
    }

    private fun onJobTitleClick(v: View) {
        activity?.showProfileForm()
    }

    private fun onNameClick(v: View) {
        activity?.openNameEditor()
    }

    /**
     * Requires createContentView to have run, because jobTitleRow is dereferenced with !!; it also
     * runs when JobTitleFragment reports a choice.
     */
    private fun setJobTitle(jobTitle: String) {
        jobTitleRow!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size)
        )
        jobTitleRow!!.setOnClickListener(jobTitleClickListener)
        jobTitleRow!!.setTitle(jobTitle)
    }

    /**
     * Splits an existing number into its national part and keeps it in the number format of the
     * spinner's region while the user types.
     */
    private fun setupPhoneField(
        phoneTextEditView: EditText?, existingPhoneNumber: String?
    ) {
        // When there is no existing number, the text is not set and neither the length filter nor
        // the watcher is attached.
        if (existingPhoneNumber != null) {
            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            try {
                val phoneNumber: Phonenumber.PhoneNumber =
                    phoneUtil.parse(existingPhoneNumber, "")
                val regionCode: String = phoneUtil.getRegionCodeForNumber(phoneNumber)
                val countryCode: Int = phoneUtil.getCountryCodeForRegion(regionCode)
                // Removes the dial code from the text, e.g. "+447911123456" gives region GB, code
                // 44, and the field shows "7911123456".
                phoneTextEditView?.setText(existingPhoneNumber.replace("+" + countryCode, ""))
            } catch (e: NumberParseException) {
                FS.log_e("PhoneNumber", e.toString())
            }

            // Limits the field to 16 characters.
            phoneTextEditView?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(16)))
            phoneTextEditView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }

                // Re-parses the text against the spinner's region, formats it as E.164 and strips
                // the dial code shown as the layout's prefix, then reports the result to the
                // activity.
                override fun afterTextChanged(editable: Editable) {
                    val countryCode = telephoneLayout!!.prefixText.toString()
                    // Texts of one character or fewer skip reformatting but are still reported to
                    // the activity below.
                    if (editable.length > 1) {
                        try {
                            val spinner: Spinner = countrySpinner!!
                            val itemAtPosition: Any? = spinner.getSelectedItem()
                            val country = itemAtPosition as TelephoneCountryCodes
                            val regionCode: String? = country.abbreviation
                            val phoneNumber: Phonenumber.PhoneNumber = phoneUtil.parse(
                                editable.toString(), regionCode
                            )
                            val formattedNumber: String =
                                phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                            // E.g. region US and text "2025550123" give "+12025550123"; with
                            // prefix "+1" this leaves "2025550123".
                            val codelessNumber: String =
                                formattedNumber.replace(countryCode, "")
                            // setText inside afterTextChanged calls this watcher again; the
                            // inequality check stops that loop once the text already matches its
                            // E.164 form.
                            if (phoneTextEditView.getText().toString() != codelessNumber) {
                                phoneTextEditView.setText(codelessNumber)
                                phoneTextEditView.setSelection(codelessNumber.length)
                            }
                        } catch (e: NumberParseException) {
                            FS.log_e("PhoneNumber", e.toString())
                        }
                    }
                    // Runs after every change, whether or not parsing worked, so the activity
                    // always holds the field's current text.
                    activity?.updateTelephone(phoneTextEditView.getText().toString(), countryCode)
                }
            })
        }
    }

    /**
     * Fills the spinner with every region the phone library supports, preselects the region of the
     * existing number and keeps countryCode in step with the choice.
     */
    private fun setupCountrySpinner(spinner: Spinner?, existingPhoneNumber: String?) {
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
        val regions: Set<String> = phoneUtil.supportedRegions
        val regionList = regions.toTypedArray()

        val countryList: ArrayList<TelephoneCountryCodes> = ArrayList<TelephoneCountryCodes>()
        // The display name comes from an English locale for the region, so names are in English
        // whatever the device language.
        for (region in regionList) {
            val code: Int = phoneUtil.getCountryCodeForRegion(region)
            val countryName: String = Locale("en", region).getDisplayCountry()
            countryList.add(TelephoneCountryCodes(countryName, region, code))
        }

        // Sorting happens before US and GB are added, so those two stay at the top and are not
        // moved by the comparator.
        Collections.sort(
            countryList,
            TelephoneCountryCodes.nameComparator
        )

        val us: String = Locale("en", "US").getDisplayCountry()
        val usCode: Int = phoneUtil.getCountryCodeForRegion("US")

        val gb: String = Locale("en", "GB").getDisplayCountry()
        val gbCode: Int = phoneUtil.getCountryCodeForRegion("GB")

        // These entries are extra copies; US and GB also remain at their sorted positions further
        // down.
        countryList.add(0, TelephoneCountryCodes(us, "US", usCode))
        countryList.add(1, TelephoneCountryCodes(gb, "GB", gbCode))

        val countryAdapter =
            CountryCodeAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                countryList
            )
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner?.setAdapter(countryAdapter)

        // A null number, or one without a leading '+', makes parsing throw; that is logged and the
        // spinner stays on its first item, US.
        try {
            val phoneNumber: Phonenumber.PhoneNumber = phoneUtil.parse(existingPhoneNumber, "")
            val regionCode: String = phoneUtil.getRegionCodeForNumber(phoneNumber)
            val index: Int = findCountryIndex(countryList, regionCode)
            spinner?.setSelection(index)
        } catch (e: Exception) {
            Preconditions.logError(e.toString())
        }

        // Android spinners also report the selection made by setSelection or the default
        // selection, so this listener can run without the user touching it.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val clickedItem: Any? = parent?.getItemAtPosition(i)
                val country = clickedItem as TelephoneCountryCodes
                val selectedPhoneNumber = telephone
                val dialCode = country.countryCode.toString()
                // Stored with a '+', e.g. GB gives "+44", which is the form getFullTelephone
                // prepends.
                countryCode = "+${dialCode}"
                // An empty number is not sent to the activity; only the stored dial code changes.
                if (selectedPhoneNumber.isNotEmpty()) {
                    activity?.updateTelephone(selectedPhoneNumber, countryCode)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Fills every row in a set order. The view fields must already be found, since the image view
     * and the ComposeViews are used without null checks.
     */
    private fun bindUser(user: User?, savedState: Bundle?) {
        var savedState = savedState
        // An empty Bundle lets the getString calls below fall back to their defaults when there is
        // no saved state.
        if (savedState == null) savedState = Bundle()
        // A path saved in the bundle wins; otherwise the companion's current path stays.
        savedImagePath = savedState.getString("ProfileUpdateFragment.Image", savedImagePath)
        // Only the Telephone and Image keys are read back here; the saved value is used for the
        // phone field and spinner, while showTelephoneNumber reads the user's contactMobile.
        val phoneNumber: String? =
            savedState.getString("ProfileUpdateFragment.Telephone", user?.contactMobile)

        // profile image
        profileImageView!!.setOnClickListener(imageClickListener)
        if (savedImagePath == null) {
            val image: String? = user?.getSizedImageUrl(ImageUrlSizer.PROFILE_LARGE)
            profileImageView?.let { loadImage(it, image, null) }
        } else {
            setProfileImage(File(savedImagePath!!))
        }

        // name
        if (TextUtils.isEmpty(user?.requestedFirstName))
            // The user's current name is shown when no requested first name exists; otherwise the
            // requested name is shown and the row is marked pending.
            setNameRow(user?.firstName, user?.lastName, false)
        else setNameRow(user?.requestedFirstName, user?.requestedLastName, true)

        // telephone
        setupPhoneField(telephoneEditText, phoneNumber)
        // Country selection must be set up after the phone field, because the field's watcher
        // reads the spinner's selected item.
        setupCountrySpinner(countrySpinner, phoneNumber)
        showProfessionalId(user)
        showBio(user)
        showTelephoneNumber(user)
        showWebsite(user)

        // emails
        setEmailSummary(user?.email, user?.professionalEmail, user?.contactEmail)
        val jobTitle = user?.getJobTitle() ?: ""
        setJobTitle(jobTitle)
        // specialties
        val specialties = activity?.application?.let { user?.loadSpecialties(it, true) }
        // If the activity is null no specialties are loaded, and setSpecialties shows a count of
        // 0.
        setSpecialties(specialties)

        // groups
        val groupCount = user?.getInstitutions()?.size ?: 0
        // Only the first institution's name is shown, with the total count as sub-text; with none,
        // the default title and 0 are shown.
        if (groupCount > 0) {
            val group = user?.getInstitutions()?.get(0)
            setInstitutions(
                groupCount,
                group?.name
            )
        } else setInstitutions(0, null)

        // password
        changePasswordRow?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size)
        )
        // Only the click listener is set here; the row's title comes from the layout.
        changePasswordRow?.setOnClickListener(changePasswordClickListener)

        // save
        saveButton?.setOnClickListener(saveClickListener)
    }

    private fun showBio(user: User?) {
        // Sets the state before setContent, so the first composition already shows the user's
        // description.
        bio = user?.description ?: ""
        ilProfileUpdateBio.setContent {
            MdcTheme {
                ServerEditText(
                    hint = "Add a bio",
                    value = bio,
                    onChange = { onBioChanged(it) },
                    multiline = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text
                    )
                )
            }
        }
    }

    /**
     * Each keystroke sends all three free-text values to the activity, not just the bio.
     */
    private fun onBioChanged(value: String) {
        bio = value
        activity?.saveProfile(professionalId, bio, website)
    }

    /**
     * The field is set up only when the user's showProfessionalId flag is present; if it is null,
     * the layout keeps its visibility and gets no content.
     */
    private fun showProfessionalId(user: User?) {
        val professionalIdType = user?.professionalIdType
        // The hint is built by the injected formatter from the ID type; if formatter is still null
        // the hint is empty.
        val professionalIdLabel = formatter?.format(context, professionalIdType)
        val professionalIdVisible = user?.showProfessionalId
        if (professionalIdVisible != null) {
            professionalIdLayout.visibility = if (professionalIdVisible) View.VISIBLE else View.GONE
            professionalId = user?.professionalId.orEmpty()
            professionalIdLayout.setContent {
                MdcTheme {
                    ServerEditText(
                        hint = professionalIdLabel.orEmpty(),
                        value = professionalId,
                        onChange = { onProfessionalIdChanged(it) },
                        multiline = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text
                        )
                    )
                }
            }
        }
    }

    /**
     * Like onBioChanged, each edit sends professional ID, bio and website together.
     */
    private fun onProfessionalIdChanged(value: String) {
        professionalId = value
        activity?.saveProfile(professionalId, bio, website)
    }

    /**
     * Splits contactMobile into countryCode and a national number, then shows both in the
     * telephone composable.
     */
    private fun showTelephoneNumber(user: User?) {
        telephone = user?.contactMobile ?: ""
        val phoneUtil = PhoneNumberUtil.getInstance()
        // E.g. "+12025550123" parses to region US, so countryCode becomes "+1". If parsing fails,
        // telephone keeps the full string and countryCode keeps its earlier value, "" at first.
        try {
            countryCode =
                "+" + phoneUtil.getCountryCodeForRegion(
                    phoneUtil.getRegionCodeForNumber(
                        phoneUtil.parse(telephone, "")
                    )
                )
            // Removes the "+code" text, leaving e.g. "2025550123" as the value shown.
            telephone = telephone.replace(countryCode, "")
        } catch (e: NumberParseException) {
            FS.log_e("PhoneNumber", e.toString())
        }
        ilProfileUpdateTelephone.setContent {
            MdcTheme {
                ServerTelephoneEditText(
                    hint = "Add your phone number",
                    value = telephone,
                    countryCode = countryCode,
                    onChange = { onTelephoneChanged(it) },
                    multiline = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone
                    )
                )
            }
        }
    }

    /**
     * Sends the edited national number with the current dial code, which the spinner may have
     * changed since.
     */
    private fun onTelephoneChanged(value: String) {
        telephone = value
        activity?.updateTelephone(telephone, countryCode)
    }

    /**
     * A null website keeps the earlier value, "" on first bind, instead of clearing it.
     */
    private fun showWebsite(user: User?) {
        val fetchedWebsite = user?.website
        fetchedWebsite?.let {
            website = it
        }
        ilProfileUpdateWebsite.setContent {
            MdcTheme {
                ServerEditText(
                    hint = "Add your website",
                    value = website,
                    onChange = { onWebsiteChanged(it) },
                    multiline = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri
                    )
                )
            }
        }
    }

    private fun onWebsiteChanged(value: String) {
        website = value
        activity?.saveProfile(professionalId, bio, website)
    }

    /**
     * Opens the password screen for the activity's current user; it does nothing while the
     * fragment is not attached.
     */
    private fun onChangePasswordClick(v: View) {
        val host = activity
        if (host != null) {
            host.startActivity(
                ProfileChangePasswordActivity.createIntent(
                    host,
                    host.getCurrentUser()
                )
            )
        }
    }

    /**
     * True only for a non-null, non-empty string; whitespace counts as text.
     */
    private fun hasText(edit: String?): Boolean {
        return (edit?.isNotEmpty() == true)
    }

    /**
     * Passes the button so the activity can show its working state through setSaveWorking.
     */
    private fun onSaveClick(v: View) {
        activity?.saveProfile(saveButton)
    }

    private fun onEmailClick(v: View) {
        activity?.openEmailEditor()
    }

    val savedBio: String
        get() = bio

    /**
     * E.g. countryCode "+44" and telephone " 7911123456 " give "+447911123456"; an empty or blank
     * number gives "" with no code added.
     */
    fun getFullTelephone(): String {
        val phone = getTrimmedTelephone()
        if (phone.isEmpty()) return phone
        return countryCode + phone
    }

    /**
     * Returns the Spinner view's own toString(), not the selected country's name.
     */
    fun getCountrySpinnerLabel(): String {
        return countrySpinner.toString()
    }

    /**
     * trim with it <= ' ' removes spaces and control characters from both ends, as Java's
     * String.trim does.
     */
    fun getTrimmedTelephone(): String {
        return telephone.trim { it <= ' ' }
    }

    fun getTrimmedWebsite(): String {
        return website.trim { it <= ' ' }
    }


    private fun onSpecialtiesClick(v: View) {
        activity?.openSpecialties()
    }

    /**
     * Shows the bundled user placeholder drawable.
     */
    fun resetProfileImage() {
        val dr: Drawable? = profileImageView?.getResources()?.getDrawable(
            R.drawable.placeholder_user_large
        )
        profileImageView?.setImageDrawable(dr)
    }

    /**
     * A file shows a scaled bitmap and records its path for state saving; null clears the path and
     * shows the placeholder.
     */
    fun setProfileImage(file: File?) {
        if (file != null) {
            // Recording the path lets onSaveInstanceState save it and bindUser prefer it over the
            // server image.
            savedImagePath = file.getAbsolutePath()
            if (profileImageView != null) {
                profileImageView?.setVisibility(View.VISIBLE)
                // Scaled to the view's current height, which is 0 until the view has been laid
                // out.
                val bmp: Bitmap? =
                    Preconditions.scaleBitmap(file, profileImageView!!.getHeight())
                profileImageView?.setImageBitmap(bmp)
            }
        } else {
            savedImagePath = null
            if (profileImageView != null) {
                resetProfileImage()
                profileImageView?.setVisibility(View.VISIBLE)
            }
        }
    }

    fun setSaveEnabled(enabled: Boolean) {
        saveButton?.setEnabled(enabled)
    }

    /**
     * Sets row text size, click handling, title and count. A null name falls back to the generic
     * institutions string, and the count is shown as plain text, e.g. 3 becomes "3".
     */
    fun setInstitutions(count: Int, name: String?) {
        institutionsRow?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size)
        )
        institutionsRow?.setOnClickListener(institutionsClickListener)
        if (name != null) {
            institutionsRow?.setTitle(name)
        } else {
            institutionsRow?.setTitle(R.string.network_institutions)
        }
        institutionsRow?.setSubText("" + count)
    }

    /**
     * Starts from the base configuration, which must be non-null, and replaces the left button
     * text and the title.
     */
    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig? {
        val config: FenraTixActionBar.ActionBarConfig? = super.createActionBarConfig()
        config!!.leftButtonText = "{md-close}"
        config.titleText = getString(R.string.profile_Update_your_profile)
        return config
    }

    /**
     * Shows only the number of specialties; a null or empty list shows "0".
     */
    fun setSpecialties(specialties: List<Specialty>?) {
        specialtiesRow?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size)
        )
        specialtiesRow?.setOnClickListener(specialtiesClickListener)
        val specialtyCount =
            if (specialties != null && specialties.size > 0) specialties.size else 0
        specialtiesRow?.setSubText("" + specialtyCount)
    }

    @SuppressLint("MissingInflatedId")
    override fun createContentView(
        inflater: LayoutInflater, container: ViewGroup,
        savedState: Bundle?
    ): View {
        // Each view is looked up before setSaveEnabled and bindUser run, since both use these
        // fields and the lateinit ComposeViews would throw if read first.
        val v = inflater.inflate(R.layout.activity_profile_update, container, false)
        emailRow = v.findViewById<BasicListRow?>(R.id.profile_update_email_layout)
        profileImageView =
            v.findViewById<RoundedImageView?>(R.id.profile_update_image_view)
        nameRow = v.findViewById<BasicListRow?>(R.id.profile_update_name)
        ilProfileUpdateBio = v.findViewById<ComposeView>(R.id.ilProfileUpdateBio)!!
        addEmailView = v.findViewById<ComposeView?>(R.id.ilProfileUpdateAddEmail)
        countrySpinner = v.findViewById<Spinner?>(R.id.ilProfileUpdateTelephoneCountrySelector)
        ilProfileUpdateTelephone = v.findViewById<ComposeView>(R.id.ilProfileUpdateTelephone)!!
        ilProfileUpdateWebsite = v.findViewById<ComposeView>(R.id.ilProfileUpdateWebsite)!!
        jobTitleRow = v.findViewById<BasicListRow?>(R.id.profile_update_job_title_layout)
        specialtiesRow = v.findViewById<BasicListRow?>(R.id.profile_update_specialties_layout)
        institutionsRow =
            v.findViewById<BasicListRow?>(R.id.profile_update_institutions_layout)
        changePasswordRow =
            v.findViewById<BasicListRow?>(R.id.profile_update_change_password_layout)
        saveButton = v.findViewById<ServerButton?>(R.id.profile_update_save)
        professionalIdLayout = v.findViewById<ComposeView>(R.id.update_profile_professionalId)!!

        // Save stays disabled unless an attached activity reports that saving is allowed.
        setSaveEnabled(activity?.isSaveAllowed() == true)


        // The view is bound each time it is created, so restored state in savedState replaces the
        // server values for image and phone.
        bindUser(activity?.getCurrentUser(), savedState)


        // Hide sensitive data from FullStory session recordings.
        FS.addClass(v, "fs-unmask")
        // Unmasking the whole root and then masking single views hides only these views in
        // recordings.
        FS.addClass(emailRow, "fs-mask")
        FS.addClass(telephoneEditText, "fs-mask")
        FS.addClass(profileImageView, "fs-mask")
        return v
    }

    /**
     * Set a simple summary of available emails.
     */
    fun setEmailSummary(
        primary: String?, org: String?,
        fenratix: String?
    ) {
        emailRow?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.profile_edit_items_font_size)
        )
        emailRow?.setOnClickListener(emailClickListener)
        // A null primary email leaves the row title unchanged, but the count still includes org
        // and fenratix addresses.
        if (primary != null) {
            emailRow!!.setTitle(primary)
        }
        // Counts non-empty addresses, e.g. primary "a@x", org "" and fenratix "b@y" give 2; a
        // count of 0 leaves the sub-text unchanged.
        var emailCount = 0
        if (hasText(primary)) emailCount++
        if (hasText(org)) emailCount++
        if (hasText(fenratix)) emailCount++

        if (emailCount > 0) {
            emailRow!!.setSubText("" + emailCount)
        }
    }

    fun setSaveWorking(working: Boolean) {
        saveButton!!.setWorking(working)
    }

    /**
     * A pending change disables the row and shows the pending label as sub-text; otherwise the row
     * is enabled and shows the edit label.
     */
    fun setNameRow(firstName: String?, lastName: String?, isPending: Boolean) {
        nameRow?.setTitle(
            getString(R.string.profile_concat_name, firstName, lastName)
        )
        nameRow?.setEnabled(!isPending)
        nameRow?.setSubText(if (isPending) R.string.profile_change_pending else R.string.Edit)
        nameRow?.setOnClickListener(nameClickListener)
    }


    override fun onRightActionClick(rightButton: ServerButton) {
        // do nothing
    }

    override fun onTitleClick() {
        // do nothing
    }

    /**
     * Called by JobTitleFragment with the chosen title, which replaces the row's title.
     */
    override fun onJobTitleChosen(jobTitle: String) {
        setJobTitle(jobTitle)
    }

    /**
     * Injection runs first, so formatter is set before the view is bound.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectDependencies()
        // The host must be a ProfileUpdateActivity, or this cast throws a ClassCastException;
        // every handler routes through this field.
        activity = context as ProfileUpdateActivity
    }

    /**
     * Saves the current edits under the ProfileUpdateFragment.* keys. The telephone is stored with
     * its dial code so that bindUser can parse it again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ProfileUpdateFragment.Bio", this.savedBio)
        outState.putString("ProfileUpdateFragment.Telephone", getFullTelephone())
        outState.putString("ProfileUpdateFragment.Website", getTrimmedWebsite())

        // The image key is written only when a picked photo exists, so a restore without it keeps
        // the server image.
        if (savedImagePath != null) {
            outState.putString("ProfileUpdateFragment.Image", savedImagePath)
        }
    }

    /**
     * The keyboard is hidden before leaving so it does not stay open over the previous screen.
     */
    override fun onLeftActionClick(leftButton: ServerButton) {
        hideKeyboard()
        activity?.onBackPressed()
    }

    /**
     * Needs the hosting activity's application to be the App class, or the cast fails.
     */
    fun injectDependencies() {
        val app: App = getActivity()?.getApplication() as App
        app.getAppComponent().inject(this)
    }
}
