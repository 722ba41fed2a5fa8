/*
 * Lets the user edit a first and last name. The user arrives as JSON in the launching intent and
 * is shown in two Compose text fields, and each edit is passed to a presenter. The save button
 * asks for confirmation and then calls the presenter's saveName. The presenter answers through the
 * view methods for progress, save state and onNameSaved, and onNameSaved returns the updated user
 * as JSON with RESULT_OK. The presenter is attached in onResume and detached in onPause, and back
 * navigation from the system or the toolbar goes through exitWithConfirmation.
 */
package net.fenratix.android.profile.update.name

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType
import butterknife.BindView
import butterknife.ButterKnife
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import compose.AdvancedTextField
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.views.ServerButton

/** Activity use to modify the name of a user */
class ProfileChangeNameActivity : FenraTixBaseActivity(), ProfileChangeNameView, TextWatcher {

    /**
     * ButterKnife.bind in onCreate assigns these bound views, so reading any of them before that
     * call throws an uninitialised lateinit error.
     */
    @BindView(R.id.tbProfileChangeName)
    lateinit var tbProfileChangeName: Toolbar

    @BindView(R.id.pbProfileChangeName)
    lateinit var pbProfileChangeName: ProgressBar

    @BindView(R.id.ilProfileChangeNameFirstName)
    lateinit var ilProfileChangeNameFirstName: ComposeView

    @BindView(R.id.ilProfileChangeNameLastName)
    lateinit var ilProfileChangeNameLastName: ComposeView

    @BindView(R.id.btnChangeNameSave)
    lateinit var btnChangeNameSave: ServerButton

    /**
     * These hold the same ComposeView objects as the two bound fields above and are assigned only
     * inside the user-extra branch of onCreate.
     */
    lateinit var etProfileChangeNameFirstName: ComposeView
    lateinit var etProfileChangeNameLastName: ComposeView

    /**
     * Created as the last step of the setup in onCreate. The text callbacks, dialog buttons and
     * lifecycle methods read this property when they run, so they all find it assigned.
     */
    private lateinit var profileChangeNamePresenter: ProfileChangeNamePresenter

    /**
     * The presenter decides whether anything changed. If so, a dialog offers to discard, and its
     * cancel button has an empty handler, so it only dismisses the dialog. If nothing changed, the
     * activity finishes at once.
     */
    private fun exitWithConfirmation() {
        if (profileChangeNamePresenter.isNameChanged()) {
            // Display exit without saving dialog
            val dialog =
                MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.discard_changes)
                    .setNegativeButton(getText(android.R.string.cancel).toString().uppercase(Locale.getDefault())) { _: DialogInterface?, _: Int -> }
                    .setPositiveButton(getText(R.string.discard).toString().uppercase(Locale.getDefault())) { _: DialogInterface?, _: Int ->
                        // Simply exit if user choose to
                        finish()
                    }
            dialog.create().show()
        } else {
            // Simply exit
            finish()
        }
    }

    /**
     * The user is serialised with the same gson instance and extra key as createIntent, so the
     * caller can decode the result the same way it encoded the request.
     */
    override fun onNameSaved(user: User) {
        val data = Intent()

        // Return updated user as JSON
        data.putExtra("net.fenratix.android.KEY_JSON", BaseRepository.gson.toJson(user))

        // The result is set before finish so that it is delivered to the caller.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The presenter calls this to drive the save button, and the field callbacks in onCreate also
     * set the same property directly.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        btnChangeNameSave.isEnabled = enabled
    }

    override fun beforeTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int,
    ) {
        // DO NOTHING
    }

    override fun onTextChanged(
        charSequence: CharSequence,
        i: Int,
        i1: Int,
        i2: Int,
    ) {
        // DO NOTHING
    }

    /**
     * Nothing in this file registers this watcher on a view; the name fields pass their edits to
     * the presenter directly.
     */
    override fun afterTextChanged(editable: Editable) = profileChangeNamePresenter.onNameTextChanged(editable)

    /**
     * The presenter calls this together with showProgress to toggle the progress bar during a
     * save.
     */
    override fun hideProgress() {
        pbProfileChangeName.visibility = View.GONE
    }

    override fun showProgress() {
        pbProfileChangeName.visibility = View.VISIBLE
    }

    /**
     * Order matters here: the layout must be inflated before ButterKnife.bind can find the views,
     * and binding must happen before the toolbar is used as the action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_change_name)
        ButterKnife.bind(this)

        setSupportActionBar(tbProfileChangeName)

        // Handle back press with a custom action
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // The callback is created enabled, so every system back press runs this instead of
                // the default finish.
                override fun handleOnBackPressed() {
                    exitWithConfirmation()
                }
            },
        )

        // Routing through the dispatcher sends the toolbar's up arrow through the same back
        // callback and confirmation logic.
        tbProfileChangeName.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Setup runs on every launch or recreation that carries the user extra. Without the
        // extra, the presenter is never assigned, so onResume, onPause and back press would hit
        // an uninitialised lateinit property.
        if (intent != null && intent.getStringExtra("net.fenratix.android.KEY_JSON") != null) {
            // Decode and save user in memory
            val user =
                BaseRepository.gson.fromJson(
                    intent.getStringExtra("net.fenratix.android.KEY_JSON"),
                    User::class.java,
                )

            // Set-up views
            etProfileChangeNameFirstName = ilProfileChangeNameFirstName
            // These states are shared by both fields and the save button. A null name becomes an
            // empty string, so a user without a first name starts with a blank field.
            val firstNameState = mutableStateOf(user.firstName ?: "")
            val lastNameState = mutableStateOf(user.lastName ?: "")
            // One error value serves both fields. Each field's callback overwrites it with its own
            // blank check, and both fields read isValid and supportingText from it, so the shown
            // message reflects the field edited last.
            val nameErrorState = mutableStateOf("")

            etProfileChangeNameFirstName.setContent {
                MdcTheme {
                    // On each edit the new text is stored, wrapped in an Editable for the
                    // presenter, checked for blankness, and then the save button is enabled only
                    // if both names are non-blank. For example, first "Ann" with last "  "
                    // disables it.
                    AdvancedTextField(
                        label = "First name",
                        text = firstNameState.value,
                        onTextChange = {
                            firstNameState.value = it
                            profileChangeNamePresenter.onNameTextChanged(Editable.Factory.getInstance().newEditable(it))
                            nameErrorState.value =
                                if (firstNameState.value.isBlank()) {
                                    resources.getString(R.string.profile_first_name_cannot_be_empty)
                                } else {
                                    ""
                                }
                            btnChangeNameSave.isEnabled =
                                firstNameState.value.isNotBlank() && lastNameState.value.isNotBlank()
                        },
                        isValid = nameErrorState.value.isEmpty(),
                        supportingText = nameErrorState.value,
                        keyboardOptions =
                            KeyboardOptions(keyboardType = KeyboardType.Text),
                    )
                }
            }
            etProfileChangeNameLastName = ilProfileChangeNameLastName
            etProfileChangeNameLastName.setContent {
                MdcTheme {
                    // Same sequence as the first-name field, but the error check looks at the last
                    // name.
                    AdvancedTextField(
                        label = "Last name",
                        text = lastNameState.value,
                        onTextChange = {
                            lastNameState.value = it
                            profileChangeNamePresenter.onNameTextChanged(Editable.Factory.getInstance().newEditable(it))
                            nameErrorState.value =
                                if (lastNameState.value.isBlank()) {
                                    resources.getString(R.string.profile_last_name_cannot_be_empty)
                                } else {
                                    ""
                                }
                            btnChangeNameSave.isEnabled =
                                firstNameState.value.isNotBlank() && lastNameState.value.isNotBlank()
                        },
                        isValid = nameErrorState.value.isEmpty(),
                        supportingText = nameErrorState.value,
                        keyboardOptions =
                            KeyboardOptions(keyboardType = KeyboardType.Text),
                    )
                }
            }

            // The blank check is repeated here, so a click with either name blank opens no dialog.
            // The positive button reads the state values when it is pressed, so the text saved is
            // the current text.
            btnChangeNameSave.setOnClickListener {
                if (firstNameState.value.isNotBlank() && lastNameState.value.isNotBlank()) {
                    // Show confirmation dialog
                    val confirmDialog =
                        MaterialAlertDialogBuilder(this)
                            .setTitle(getString(R.string.profile_name_change_confirm_title))
                            .setMessage(getString(R.string.profile_name_change_confirm_message))
                            .setNegativeButton(getText(android.R.string.cancel).toString().uppercase(Locale.getDefault())) { _, _ ->
                                // User cancelled, do nothing
                            }
                            .setPositiveButton(getString(R.string.profile_name_change_confirm_submit).uppercase(Locale.getDefault())) { _, _ ->
                                profileChangeNamePresenter.saveName(firstNameState.value, lastNameState.value)
                            }
                    confirmDialog.show()
                }
            }

            // The lambdas above read this property only when they run, which is after onCreate
            // returns, so assigning it last still leaves it set before any of them fire.
            profileChangeNamePresenter = ProfileChangeNamePresenter(application, user)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with attachView in onResume.
        profileChangeNamePresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        profileChangeNamePresenter.attachView(this)
    }

    companion object {
        /**
         * JvmStatic exposes createIntent as a static method to Java callers.
         */
        @JvmStatic
        fun createIntent(
            activity: Activity,
            user: User,
        ): Intent {
            // The user travels as JSON under the same key that onCreate reads. Without it,
            // onCreate skips setup entirely.
            val starter = Intent(activity, ProfileChangeNameActivity::class.java)

            // Encode user as JSON
            starter.putExtra("net.fenratix.android.KEY_JSON", BaseRepository.gson.toJson(user))
            return starter
        }
    }
}
