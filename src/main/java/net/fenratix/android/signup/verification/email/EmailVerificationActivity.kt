/*
 * Runs the signup email verification screen: it collects an email address and an optional document
 * picture, and leaves the decisions to EmailVerificationPresenter through the
 * EmailVerificationView callbacks. ButterKnife binds the views in onCreate. The email field is a
 * Compose text field that reads the emailText and emailHint state, so the presenter's setters
 * redraw it. The presenter is attached in onResume and detached in onPause. Results from the
 * document upload screen go back to the presenter, and links in the disclaimer are swapped for
 * spans that open a mail app for mailto links.
 */
package net.fenratix.android.signup.verification.email

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.accompanist.themeadapter.material.MdcTheme

import listeners.ServerButtonListener

import java.io.File

import compose.FenraTixTextField

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.global.ActionBarFrameActivity
import net.fenratix.android.media.document.UploadDocumentActivity
import net.fenratix.android.views.HtmlTextView
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

class EmailVerificationActivity : ActionBarFrameActivity(), ServerButtonListener,
    EmailVerificationView {
    /**
     * Compose snapshot state, so an assignment from setEmail or from the field's onValueChange
     * recomposes the text field built in onCreate.
     */
    var emailText: String by mutableStateOf("")
    /**
     * Used as the field hint until the presenter calls setEmailLabel.
     */
    var emailHint: String by mutableStateOf("Email address")
    /**
     * Created in onCreate, so every later presenter!! (listeners, lifecycle methods, activity
     * results) depends on onCreate having run first.
     */
    private var presenter: EmailVerificationPresenter? = null

    /**
     * This field and the bound fields below stay null until ButterKnife.bind runs in onCreate, and
     * every use of them goes through !!.
     */
    @JvmField
    @BindView(R.id.signup_verification_disclaimer_2)
    var disclaimer: HtmlTextView? = null
    @JvmField
    @BindView(R.id.signup_verification_document_sub_subtitle)
    var documentSubSubtitle: TextView? = null
    @JvmField
    @BindView(R.id.signup_verification_document_subtitle)
    var documentSubtitle: TextView? = null
    @JvmField
    @BindView(R.id.signup_verification_document_title)
    var documentTitle: TextView? = null
    @JvmField
    @BindView(R.id.signup_verification_document_button_container)
    var documentButtonContainer: View? = null
    @JvmField
    @BindView(R.id.signup_verification_document_image)
    var documentImageView: ImageView? = null
    @JvmField
    @BindView(R.id.signup_verification_document_button)
    var documentButton: ImageButton? = null
    @JvmField
    @BindView(R.id.signup_advance_button)
    var doneButton: ServerButton? = null
    @JvmField
    @BindView(R.id.ilEmailVerificationEmailAddress)
    var ilEmailVerificationEmailAddress: ComposeView? = null
    @JvmField
    @BindView(R.id.frag_prof_email_input_title)
    var title: TextView? = null
    /**
     * The image and the button share this listener, and the upload result comes back to
     * onActivityResult under REQUEST_DOCUMENT_UPLOAD.
     */
    private val documentClickListener = View.OnClickListener { btnLoadDoc: View ->
        startActivityForResult(UploadDocumentActivity.Launcher.createIntent(this@EmailVerificationActivity, true), REQUEST_DOCUMENT_UPLOAD)
    }
    /**
     * The presenter handles submission and reports progress back through setLoading and success
     * through onEmailVerified.
     */
    private val doneClickListener = View.OnClickListener { doneButton: View ->
        presenter!!.onSubmit()
    }

    override fun setDocumentSubtitle(documentSubtitle: String) {
        this.documentSubtitle!!.setText(documentSubtitle)
    }

    override fun setEmailLabel(emailHint: String) {
        this.emailHint = emailHint
    }

    override fun showInvalidEmail() {
        showError(getString(R.string.signup_verification_email_error_message))
    }

    override fun setTitle(title: String) {
        this.title!!.setText(title)
    }

    override fun setDocumentTitle(documentTitle: String) {
        this.documentTitle!!.setText(documentTitle)
    }

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        // The left button closes the screen through onLeftActionClick.
        config.leftButtonText = "{md-close}"
        config.titleText = getString(R.string.signup_verification_email_title)

        return config
    }

    override fun setDisclaimer(disclaimerString: String) {
        // Html.fromHtml turns anchors into URLSpans. The span array is fetched once before the
        // loop, so replacing spans does not change what the loop walks over.
        val builder = SpannableStringBuilder(Html.fromHtml(disclaimerString))
        val spans = builder.getSpans(0, builder.length, URLSpan::class.java)
        for (span in spans) {
            replaceUrlSpan(builder, span)
        }
        // Without LinkMovementMethod, taps on the text would never reach the ClickableSpans.
        disclaimer!!.setMovementMethod(LinkMovementMethod.getInstance())
        disclaimer!!.setText(builder)
    }

    fun getStringResource(@StringRes resId: Int): String {
        return getString(resId)
    }

    override fun onRightActionClick(rightButton: ServerButton) {}

    override fun onLeftActionClick(leftButton: ServerButton) {
        finish()
    }

    override fun clearErrors() {}

    /**
     * Replaces the given URLSpan with a ClickableSpan that opens mailto: links in an email
     * application and other links in a viewer.
     * @param strBuilder the string builder containing the span
     * @param span the span to replace
     */
    fun replaceUrlSpan(strBuilder: SpannableStringBuilder, span: URLSpan) {
        // The range and flags are read before the old span is removed, so the new span covers the
        // same text. For example, a link over characters 10 to 25 keeps 10 to 25.
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = LinkClickSpan(span, this@EmailVerificationActivity)
        strBuilder.setSpan(clickable, start, end, flags)
        strBuilder.removeSpan(span)
    }

    override fun getStringFormatted(
        @StringRes resId: Int,
        vararg formatArgs: Any?
    ): String {
        return getString(resId, *formatArgs)
    }

    override fun setLoading(working: Boolean) {
        doneButton!!.setWorking(working)
    }

    override fun onEmailVerified() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Keeps the original URLSpan only to read its url when the link is tapped.
     */
    private class LinkClickSpan(
        private val span: URLSpan,
        private val activity: EmailVerificationActivity
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            val mailIntent: Intent
            val url = span.url
            // The prefix check is case-sensitive, and every other scheme falls through to
            // ACTION_VIEW.
            val isMailto = url.startsWith("mailto")
            if (isMailto) {
                val mailTo = MailTo.parse(span.url)
                mailIntent = Intent(Intent.ACTION_SEND)
                mailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                // The email message MIME type makes ACTION_SEND resolve to apps that accept email.
                mailIntent.type = "message/rfc822"
            } else {
                mailIntent = Intent(Intent.ACTION_VIEW)
                mailIntent.data = Uri.parse(span.url)
            }
            // If no app can handle either intent, a short toast is shown instead of letting
            // ActivityNotFoundException end the activity.
            try {
                activity.startActivity(mailIntent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    activity,
                    R.string.signup_no_email_application,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun setEmail(emailText: String) {
        this.emailText = emailText
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // On RESULT_OK, a missing or empty "document" extra calls presenter.onResume, and a
            // non-empty path is wrapped in a File for onDocumentPicked. Any other result code
            // calls presenter.onPause. An OK result with null data throws at data!!.
            REQUEST_DOCUMENT_UPLOAD -> if (resultCode == RESULT_OK) {
                val document = data!!
                    .getStringExtra("document")
                if (TextUtils.isEmpty(document)) {
                    presenter!!.onResume()
                } else {
                    presenter!!.onDocumentPicked(File(document))
                }
            } else {
                presenter!!.onPause()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)
        // Must come before the listener setup below, because the bound fields are null until this
        // call.
        ButterKnife.bind(this)
        documentImageView!!.setOnClickListener(documentClickListener)
        documentButton!!.setOnClickListener(documentClickListener)
        doneButton!!.setOnClickListener(doneClickListener)
        doneButton!!.setEnabled(true)
        ilEmailVerificationEmailAddress!!.requestFocus()

        // Connect UI to the state variables
        ilEmailVerificationEmailAddress!!.setContent {
            MdcTheme {
                FenraTixTextField(
                    hint = emailHint,
                    value = emailText,
                    onValueChange = { email: String ->
                        emailText = email
                        presenter!!.onEmailChanged(email)
                    },
                    singleLine = true
                )
            }
        }
        // Created after setContent, which is fine because the onValueChange lambda only reads
        // presenter when the user types.
        presenter = EmailVerificationPresenter(application)

        AnalyticsTracker.trackProEmailRequest()
    }

    override fun setDocumentImage(documentImage: Bitmap?) {
        documentImageView!!.setImageBitmap(documentImage)
        // A null bitmap shows the upload button again, so exactly one of the button and the image
        // is visible at a time.
        if (documentImage != null) {
            documentButton!!.setVisibility(View.GONE)
            documentImageView!!.setVisibility(View.VISIBLE)
        } else {
            documentButton!!.setVisibility(View.VISIBLE)
            documentImageView!!.setVisibility(View.GONE)
        }
    }

    override fun setDocumentButtonVisibility(visibility: Int) {
        // The same visibility is applied to all four document views, and each must be bound or the
        // !! throws.
        for (view in arrayOf<View?>(
            documentTitle,
            documentSubtitle,
            documentSubSubtitle,
            documentButtonContainer
        )) {
            view!!.setVisibility(visibility)
        }
    }

    override fun setDocumentSubSubtitle(documentSubSubtitle: String) {
        this.documentSubSubtitle!!.setText(documentSubSubtitle)
    }

    override fun onPause() {
        super.onPause()
        // Detaching here means the presenter has no view while another activity, such as the
        // upload screen, is in front. It is reattached in onResume.
        presenter!!.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter!!.attachView(this)
    }

    companion object {
        /**
         * Lets onActivityResult tell the upload screen's result apart from other requests.
         */
        private const val REQUEST_DOCUMENT_UPLOAD = 6784
    }
}
