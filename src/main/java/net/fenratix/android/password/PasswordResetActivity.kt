/*
 * Collects an email address and asks a presenter to send a password reset link. onCreate builds
 * the toolbar, a Compose email field and a server button. Typing revalidates the address and
 * toggles the button, and a click hides the keyboard and hands the text to the presenter. The
 * presenter is attached only between onResume and onPause, and it reports back through
 * showProgress, hideProgress, showErrorMessage and onResetLinkSent.
 */
package net.fenratix.android.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.input.KeyboardType
import com.google.accompanist.themeadapter.material.MdcTheme
import compose.textField
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.global.BaseActivity
import net.fenratix.android.views.ServerButton
import java.util.Locale

/**
 * Allow the user to enter their email address for a password reset request.
 */
class PasswordResetActivity : BaseActivity(), PasswordResetView {

    companion object {
        @JvmField var EXTRA_EMAIL: String = "key_email"

        /**
         * A null email is stored as a null extra, which onCreate turns into an empty string.
         */
        fun createIntent(activity: Activity?, email: String?): Intent {
            val intent = Intent(activity, PasswordResetActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, email)
            // NO_HISTORY keeps this screen off the back stack once the user leaves it, so backing
            // out of the confirmation screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            return intent
        }
    }

    lateinit var tbPasswordReset: Toolbar
    private lateinit var ilPasswordResetEmail:ComposeView
    private lateinit var ctaButton: ServerButton
    private lateinit var passwordResetPresenter: PasswordResetPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(net.fenratix.android.R.layout.activity_password_reset)
        tbPasswordReset = findViewById<View>(net.fenratix.android.R.id.tbPasswordReset) as Toolbar
        setSupportActionBar(tbPasswordReset)
        tbPasswordReset.setNavigationOnClickListener { onBackPressed() }

        ilPasswordResetEmail = findViewById<ComposeView>(net.fenratix.android.R.id.ilPasswordResetEmail)

        ctaButton = findViewById<View>(net.fenratix.android.R.id.cta) as ServerButton

        // Declared var so the Compose callback can overwrite it; the click listener captures this
        // same variable and so submits the latest text.
        var email = intent.getStringExtra(EXTRA_EMAIL) ?: ""
        var isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        // The prefilled address sets the starting state: with no extra, the empty string fails the
        // pattern and the button starts disabled.
        ctaButton.isEnabled=isEmailValid



        ilPasswordResetEmail.setContent{
            var emailValue =   remember{ mutableStateOf(email) }
            MdcTheme {
                // Unlike the initial check, an emptied field counts as valid here, so the button
                // turns back on; submitEmail then returns without sending a request.
                textField(
                        "Email address",

                        emailValue.value,
                        onTextChange = {
                            emailValue.value = it
                            isEmailValid = emailValue.value.isEmpty() || android.util.Patterns.EMAIL_ADDRESS.matcher(it)
                                    .matches()
                            email = emailValue.value
                            ctaButton.setEnabled(isEmailValid)
                        },
                        isValid = isEmailValid,
                        keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email)



                )
            }
        }

        ctaButton.setOnClickListener { submitEmail(email) }

        // Created here, before onResume first attaches this activity as its view.
        passwordResetPresenter = PasswordResetPresenter()
    }

    override fun onPause() {
        super.onPause()
        // Detaching while paused means presenter callbacks reach the activity only between
        // onResume and onPause.
        passwordResetPresenter.detachView()
    }

    public override fun onResume() {
        super.onResume()
        passwordResetPresenter.attachView(this)
        AnalyticsTracker.logScreen(this, "Password reset")
        AnalyticsTracker.sanitizeScreenName(this, "Password reset")
    }

    private fun submitEmail(email: String) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden before the empty check, so it closes even when nothing is sent.
        imm.hideSoftInputFromWindow(ilPasswordResetEmail.windowToken, 0)
        if (TextUtils.isEmpty(email)) return

        showProgress()
        passwordResetPresenter.requestReset(email)
    }

    /* Presenter callbacks */

    override fun showErrorMessage(errorMessage: String) {
        // Clears the working state that submitEmail set on the button before any message is shown.
        hideProgress()
        val errorMessageLower = errorMessage.lowercase(Locale.getDefault())
        // Only messages that mention email, in any letter case, are shown as given. For example,
        // "Invalid email" appears verbatim, while "Timeout" is replaced by the generic try-again
        // string.
        if (errorMessageLower.contains("email")) {
            showError(errorMessage)
        } else {
            showError(getString(net.fenratix.android.R.string.error_happened_try_again))
        }
    }

    override fun hideProgress() {
        ctaButton.setWorking(false)
    }

    override fun showProgress() {
        ctaButton.setWorking(true)
    }

    override fun onResetLinkSent(email: String) {
        startActivity(PasswordResetSentActivity.createIntent(this, email))
    }
}
