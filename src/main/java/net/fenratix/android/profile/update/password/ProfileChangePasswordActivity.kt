/*
 * Lets a user change their account password, or set one when the account has none, using three
 * Compose password fields hosted in ComposeViews inside a view-based layout. The fields read and
 * write mutableStateOf holders on the activity, so typing recomposes the fields and the validity
 * marks they show. Tapping save checks that the new and confirmation values match, then sends the
 * current and new password through UserRepository with a PasswordSaveCallback that reports back
 * through showErrorMessage or saveCredentials. The launching intent carries the user as JSON, and
 * a user without a password switches the screen into create mode.
 */
package net.fenratix.android.profile.update.password

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import mvp.BaseView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.accompanist.themeadapter.material.MdcTheme
import compose.PasswordTextField
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.views.ServerButton
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class ProfileChangePasswordActivity : FenraTixBaseActivity(), TextWatcher, BaseView {

    /**
     * Mirrors the last enabled state that afterTextChanged wrote to the save button.
     */
    private var saveEnabled = false
    /**
     * Parsed from the intent extra in onCreate; stays null when the extra is absent or parses to
     * null.
     */
    private var user: User? = null

    // Compose state backing the password fields
    private val currentPassword = mutableStateOf("")
    private val newPassword = mutableStateOf("")
    /**
     * Label of the new-password field; create mode replaces it with the enter-password string, and
     * the field recomposes because its label reads this state.
     */
    private val newPasswordHint = mutableStateOf("New password")
    private val confirmPassword = mutableStateOf("")
    /**
     * A non-empty value shows the dismissible error card above the confirm field. A mismatch on
     * save or an "incorrect" message sets it, and the card's close button clears it.
     */
    private val errorMessage = mutableStateOf("")
    private val newPasswordValid = mutableStateOf(true) // default to valid before any typing

    /**
     * Assigned at the end of onCreate; saveCredentials dereferences it with !!, so it must only
     * run after onCreate.
     */
    private var credentialsClient: CredentialsClient? = null

    /**
     * lateinit, so reading it before ButterKnife.bind in onCreate throws.
     */
    @BindView(R.id.btnChangePasswordSave)
    lateinit var btnChangePasswordSave: ServerButton

    @BindView(R.id.ilProfileChangePasswordConfirm)
    @JvmField
    var ilProfileChangePasswordConfirm: ComposeView? = null

    @BindView(R.id.ilProfileChangePasswordCurrent)
    @JvmField
    var ilProfileChangePasswordCurrent: ComposeView? = null

    @BindView(R.id.ilProfileChangePasswordNew)
    @JvmField
    var ilProfileChangePasswordNew: ComposeView? = null

    @BindView(R.id.tbProfileChangePassword)
    @JvmField
    var tbProfileChangePassword: Toolbar? = null

    override fun afterTextChanged(s: Editable) {
        // Save is enabled once the new password has six or more characters, e.g. "abcde" disables
        // and "abcdef" enables; the confirm value plays no part here.
        saveEnabled = newPassword.value.length > 5 && newPassword.value.length > 5
        btnChangePasswordSave.isEnabled = saveEnabled
    }

    override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_profile_change_password)

        ButterKnife.bind(this)

        setSupportActionBar(tbProfileChangePassword)

        // Holds the subscription from each save click; the button's lambda captures this one
        // instance, so every click adds to the same container.
        val disposables = CompositeDisposable()

        tbProfileChangePassword?.setNavigationOnClickListener { onBackClick() }

        // Each setContent lambda reads state values, which makes that composable recompose when
        // those values change.
        ilProfileChangePasswordCurrent?.setContent {
            MdcTheme {
                PasswordTextField(
                    label = getString(R.string.profile_Current_password),
                    text = currentPassword.value,
                    onTextChange = { currentPassword.value = it },
                    isValid = true
                )
            }
        }

        ilProfileChangePasswordNew?.setContent {
            MdcTheme {
                // Marked invalid only while the text is non-empty and shorter than
                // MIN_PASSWORD_LENGTH: "" and "abcdefgh" are valid, "abc" is not.
                PasswordTextField(
                    label = newPasswordHint.value,
                    text = newPassword.value,
                    onTextChange = {
                        newPassword.value = it;
                        newPasswordValid.value = newPassword.value.length >= MIN_PASSWORD_LENGTH || newPassword.value.isEmpty() },
                    isValid = newPasswordValid.value
                )
            }
        }

        ilProfileChangePasswordConfirm?.setContent {
            MdcTheme {
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // The card appears only while there is a message; tapping the close icon
                    // empties errorMessage, which removes the card on the next recomposition.
                    if (errorMessage.value.isNotEmpty()) {
                        MdcTheme {
                            Card(
                                border = BorderStroke(1.dp, MaterialTheme.colors.onSurface),
                                modifier = Modifier.padding(vertical = 8.dp, horizontal = 0.dp),
                                shape = MaterialTheme.shapes.small
                            ) {
                                Box(modifier = Modifier.padding(vertical = 4.dp, horizontal = 6.dp)) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        TextButton(
                                            onClick = { errorMessage.value = "" }
                                        ) {
                                            Icon(Icons.Filled.Close, contentDescription = null)
                                        }
                                        Text(
                                            errorMessage.value
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Valid when both values are equal, so two empty fields count as matching;
                    // reading both states here makes it recompose when either changes.
                    PasswordTextField(
                        label = getString(R.string.profile_confirm_password),
                        text = confirmPassword.value,
                        onTextChange = { confirmPassword.value = it },
                        isValid = newPassword.value == confirmPassword.value
                    )
                }
            }
        }

        btnChangePasswordSave.setOnClickListener { onSaveClick(disposables) }

        intent?.also {
            // The JSON extra is read on every creation, including after a recreate, so the chosen
            // mode is applied again.
            if (it.getStringExtra("net.fenratix.android.KEY_JSON") != null) {
                user =
                    BaseRepository.getGson().fromJson(it.getStringExtra("net.fenratix.android.KEY_JSON"), User::class.java)

                // Create mode applies to a missing user or one whose hasPassword() is false. It
                // hides the current-password field, so currentPassword stays empty and "" is sent
                // as the current password on save.
                if (user == null || !user!!.hasPassword()) {
                    tbProfileChangePassword!!.setTitle(R.string.profile_create_password)
                    ilProfileChangePasswordCurrent!!.visibility = View.GONE
                    newPasswordHint.value = getString(R.string.profile_enter_password)
                    ilProfileChangePasswordNew!!.requestFocus()

                    // Asks for the keyboard on the new-password view that was just focused;
                    // SHOW_IMPLICIT lets the system decline.
                    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(ilProfileChangePasswordNew, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }

        credentialsClient = Credentials.getClient(this)
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onSaveClick(disposables: CompositeDisposable) {
        // Only equality is checked here. A match puts the button into its working state and starts
        // the request, whose result goes to a PasswordSaveCallback that holds this activity as its
        // view.
        if (newPassword.value.contentEquals(confirmPassword.value)) {
            btnChangePasswordSave.setWorking(true)
            disposables.add(
                UserRepository.changePassword(
                    currentPassword.value,
                    newPassword.value
                ).subscribeWith(PasswordSaveCallback(this))
            )
        } else {
            // The mismatch is reported inline through the error card rather than in a dialog.
            errorMessage.value = resources.getString(R.string.profile_new_passwords_must_match)
        }
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }


    override fun showErrorMessage(errorMessage: String) {
        // A message containing "incorrect" in any case, e.g. "Current password is Incorrect", goes
        // to the inline card; anything else opens an alert with an empty title and an OK button.
        if (errorMessage.lowercase(Locale.getDefault()).contains("incorrect")) {
            this.errorMessage.value = errorMessage
        } else {
            showAlertDialog("", errorMessage, getString(android.R.string.ok))
        }
    }

    override fun onDismiss() {

    }

    override fun onRetry() {

    }

    /**
     * Saves the new password with the Credentials API and closes the screen
     */
    fun saveCredentials(password: String) {
        val user = UserRepository.getCachedUser(this)
        // An empty email is turned into null, so missing and blank addresses both take the error
        // branch.
        val email = user.email?.takeIf { it.isNotEmpty() }
        // Otherwise it saves a credential keyed by the email, with the password, the large profile
        // image URI and the display name; getDisplayName() must be non-null or the !! throws.
        when (email) {
            null -> showError(getString(R.string.error_no_email_on_password_save))
            else -> credentialsClient!!.save(
                Credential.Builder(email)
                    .setPassword(password)
                    .setProfilePictureUri(Uri.parse(user.getSizedImageUrl(
                        ImageUrlSizer.PROFILE_LARGE)))
                    .setName(user.getDisplayName()!!)
                    .build()
            )
        }
        // Runs in both branches, so the screen closes even after the no-email error is shown.
        onBackPressed()
    }

    companion object {

        /**
         * Only the new-password field's valid flag uses it; enabling save follows its own length
         * check.
         */
        const val MIN_PASSWORD_LENGTH = 8

        /**
         * Serializes the user, which may be null, into the same extra key that onCreate reads back
         * with the same getGson() instance.
         */
        @JvmStatic
        fun createIntent(activity: Activity, user: User?): Intent {

            val intent = Intent(activity, ProfileChangePasswordActivity::class.java)
            intent.putExtra(
                "net.fenratix.android.KEY_JSON",
                BaseRepository.getGson().toJson(user)
            )

            return intent
        }
    }
}
