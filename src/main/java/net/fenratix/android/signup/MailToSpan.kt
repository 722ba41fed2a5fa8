/*
 * Makes a mailto link clickable: a tap turns the link's address and subject into a send intent and
 * starts it from the fragment, showing a short toast when no app can take it.
 */
package net.fenratix.android.signup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Toast
import net.fenratix.android.R

internal class MailToSpan(private val span: URLSpan,
                          private val frag: ProfessionalEmailInputFrag) : ClickableSpan() {

    override fun onClick(view: View) {
        val mailTo = MailTo.parse(span.url)
        val mailer = Intent(Intent.ACTION_SEND)

        mailer.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(mailTo.to))
        mailer.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
        // Marks the intent as an email message so resolveActivity looks for apps handling that
        // type.
        mailer.type = "message/rfc822"

        try {
            if (mailer.resolveActivity(frag.activity!!.packageManager) != null) {
                frag.startActivity(mailer)
            } else {
                Toast.makeText(frag.activity, R.string.signup_no_email_application,
                        Toast.LENGTH_SHORT).show()
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(frag.activity, R.string.signup_no_email_application,
                    Toast.LENGTH_SHORT).show()
        }

    }
}
