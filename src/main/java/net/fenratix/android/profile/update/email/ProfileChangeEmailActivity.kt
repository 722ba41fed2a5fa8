/*
 * Lets the user edit a user's account, professional and contact email addresses and save them
 * through a presenter. The user arrives as Gson JSON in the launching intent, or as a Parcelable
 * after recreation, and its emails seed three mutable states that drive Compose text fields hosted
 * in ComposeViews. An edit that differs from the stored value enables the save button and makes
 * back navigation ask before discarding. Save copies the states into the user and hands it to
 * ProfileSavePresenter, which is attached in onResume and detached in onPause. The overridden view
 * callbacks toggle progress, show errors, or finish with the saved user as JSON in the result
 * intent.
 */
package net.fenratix.android.profile.update.email

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import compose.AdvancedTextField
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.global.BaseActivity
import net.fenratix.android.profile.update.ProfileUpdateActivity

class ProfileChangeEmailActivity : BaseActivity(), EmailUpdateView {
    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, user: User): Intent {
            val intent = Intent(activity, ProfileChangeEmailActivity::class.java)

            // The user is serialized with Gson under PROFILE_JSON_KEY, the same key onCreate reads
            // on first creation.
            intent.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, BaseRepository.helper.getGson().toJson(user))

            return intent
        }
    }

    /**
     * The setContent blocks read these states, so writing them recomposes the matching field.
     */
    private val accountEmail = mutableStateOf("")
    private val professionalEmail = mutableStateOf("")
    private val contactEmail = mutableStateOf("")
    /**
     * Set to true by updateSaveButton and never reset here; confirmDiscard reads it to decide
     * whether to prompt.
     */
    private val saveEnabled = mutableStateOf(false)

    private lateinit var etProfileChangeEmailAccount: ComposeView
    private lateinit var etProfileChangeEmailProfessional: ComposeView
    private lateinit var etProfileChangeEmailContact: ComposeView
    /**
     * Assigned in onCreate from the intent or saved state; the save click mutates this same object
     * before sending it.
     */
    private lateinit var user: User
    private lateinit var profileChangeEmailPresenter: ProfileSavePresenter

    override fun showReauthRequired() {
        val error = getString(R.string.profile_your_professional_email_required)

        // showError is inherited from BaseActivity; the message shown is the
        // professional-email-required string.
        showError(error)
    }

    override fun showMissingUserError() {
        val error = getString(R.string.error_happened_try_again)

        // The activity finishes without calling setResult, so the caller gets the default
        // cancelled result.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()

        finish()
    }

    override fun showErrorMessage(errorMessage: String) {
        hideProgress()

        // The match is case-sensitive: "Invalid email" is shown as is, while "Email taken" is
        // replaced by the generic message.
        when {
            errorMessage.contains("email") -> showError(errorMessage)
            else -> showError(getString(R.string.error_happened_try_again))
        }
    }

    override fun hideProgress() {
        // The safe call means nothing happens if the layout has no progress bar with this id.
        findViewById<ProgressBar>(R.id.pbProfileChangeEmail)?.apply {
            visibility = View.GONE
        }
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.pbProfileChangeEmail)?.apply {
            visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_change_email)

        val tbProfileChangeEmail = findViewById<Toolbar>(R.id.tbProfileChangeEmail)!!
        val ilProfileChangeEmailAccount =
            findViewById<ComposeView>(R.id.ilProfileChangeEmailAccount)!!
        val ilProfileChangeEmailProfessional =
            findViewById<ComposeView>(R.id.ilProfileChangeEmailProfessional)!!
        val ilProfileChangeEmailContact =
            findViewById<ComposeView>(R.id.ilProfileChangeEmailContact)!!
        val btnChangeEmailSave = findViewById<Button>(R.id.btnChangeEmailSave)!!

        setSupportActionBar(tbProfileChangeEmail)
        // The callback is enabled from the start, so every back press goes to confirmDiscard
        // instead of closing directly.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    confirmDiscard()
                }
            }
        )
        tbProfileChangeEmail.setNavigationOnClickListener {
            // Routing the toolbar's navigation click through the dispatcher sends it to the same
            // discard check.
            onBackPressedDispatcher.onBackPressed()
        }

        etProfileChangeEmailAccount = ilProfileChangeEmailAccount
        etProfileChangeEmailProfessional = ilProfileChangeEmailProfessional
        etProfileChangeEmailContact = ilProfileChangeEmailContact

        // Unsaved field text is not put in the bundle, so after recreation the fields show the
        // user's stored values again.
        if (savedInstanceState == null) {
            if (intent != null && intent.getStringExtra(ProfileUpdateActivity.PROFILE_JSON_KEY) != null) {
                val intentUser = BaseRepository.helper.getGson().fromJson(
                    intent.getStringExtra(
                        ProfileUpdateActivity.PROFILE_JSON_KEY
                    ),
                    User::class.java
                )
                user = intentUser

                accountEmail.value = user.email ?: ""
                professionalEmail.value = user.professionalEmail ?: ""
                contactEmail.value = user.contactEmail ?: ""
            }
        } else {
            // If the bundle has no user, onCreate returns here and skips field setup, the save
            // listener and presenter creation.
            val savedUser = savedInstanceState.getParcelable<User>(
                ProfileUpdateActivity.INITIAL_USER_KEY
            ) ?: return

            user = savedUser

            accountEmail.value = savedUser.email ?: ""
            professionalEmail.value = user.professionalEmail ?: ""
            contactEmail.value = user.contactEmail ?: ""
        }

        etProfileChangeEmailAccount.setContent {
            MdcTheme {
                AdvancedTextField(
                    label = resources.getString(R.string.profile_your_account_email),
                    text = accountEmail.value,
                    onTextChange = {
                        accountEmail.value = it

                        if (accountEmail.value != user.email) {
                            updateSaveButton()
                        }
                    },
                    isValid = validate(accountEmail.value),
                    supportingText = if (validate(accountEmail.value)) {
                        ""
                    } else {
                        resources.getString(R.string.profile_You_must_input_your_email)
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    )
                )
            }
        }

        etProfileChangeEmailProfessional.setContent {
            MdcTheme {
                AdvancedTextField(
                    label = resources.getString(R.string.profile_Your_professional_email),
                    text = professionalEmail.value,
                    onTextChange = {
                        professionalEmail.value = it

                        if (professionalEmail.value != user.professionalEmail) {
                            updateSaveButton()
                        }
                    },
                    isValid = validate(professionalEmail.value),
                    supportingText = if (validate(professionalEmail.value)) {
                        ""
                    } else {
                        resources.getString(R.string.email_address_invalid)
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    )
                )
            }
        }

        etProfileChangeEmailContact.setContent {
            MdcTheme {
                AdvancedTextField(
                    label = resources.getString(R.string.profile_Your_contact_email_on_your_profile),
                    text = contactEmail.value,
                    onTextChange = {
                        contactEmail.value = it

                        if (contactEmail.value != user.contactEmail) {
                            updateSaveButton()
                        }
                    },
                    isValid = validate(contactEmail.value, true),
                    supportingText = if (validate(
                            contactEmail.value, true
                        )
                    ) {
                        ""
                    } else {
                        resources.getString(R.string.email_address_invalid)
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    )
                )
            }
        }

        // All three values are copied whether or not they pass validation; the presenter receives
        // the mutated user.
        btnChangeEmailSave.setOnClickListener {
            user.email = accountEmail.value
            user.professionalEmail = professionalEmail.value
            user.contactEmail = contactEmail.value

            profileChangeEmailPresenter.updateUser(user)
        }

        // Created after user is assigned, since the presenter is built with it; clicks cannot
        // arrive before onCreate returns, so the earlier listener can use it.
        profileChangeEmailPresenter = ProfileSavePresenter(application, user)

        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onPause() {
        super.onPause()
        // Detaching here and attaching in onResume limits presenter callbacks to the time the
        // activity is in the foreground.
        profileChangeEmailPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        profileChangeEmailPresenter.attachView(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back from INITIAL_USER_KEY in onCreate on recreation.
        outState.putParcelable(ProfileUpdateActivity.INITIAL_USER_KEY, user)
    }

    override fun onProfileSaved(user: User) {
        val message = getString(R.string.profile_update_email_addresses_success)

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

        val result = Intent()

        // The caller reads the updated user from the same PROFILE_JSON_KEY extra that createIntent
        // used.
        result.putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, BaseRepository.helper.getGson().toJson(user))

        setResult(RESULT_OK, result)

        finish()
    }

    // With skipValidation set, any value is accepted.
    @Composable
    private fun validate(email: String, skipValidation: Boolean = false): Boolean {
        return (email.isNotBlank() || skipValidation) &&
            (Patterns.EMAIL_ADDRESS.matcher(email).matches() || skipValidation)
    }

    private fun confirmDiscard() {
        // With no qualifying edit made, the screen closes at once without a dialog.
        if (!saveEnabled.value) {
            finish()

            return
        }

        // The negative button only dismisses the dialog; the positive button finishes the activity
        // and drops the edits. Both labels are upper-cased with the default locale.
        MaterialAlertDialogBuilder(
            this
        )
            .setMessage(R.string.discard_changes)
            .setNegativeButton(
                getText(android.R.string.cancel).toString().uppercase(
                    Locale.getDefault()
                )
            ) { _, _ -> }
            .setPositiveButton(getText(R.string.discard).toString().uppercase(
                Locale.getDefault()
            )) { _, _ -> finish() }
            .create()
            .show()
    }

    private fun updateSaveButton() {
        // The button is looked up again on each call rather than kept in a field.
        val btnSave = findViewById<Button>(R.id.btnChangeEmailSave)!!

        saveEnabled.value = true

        btnSave.isEnabled = saveEnabled.value
    }
}
