/*
 * Shows the guidance for a case's own accreditation and picks its content from a status passed in
 * the launching intent. createIntent stores the status as its enum ordinal under a private key,
 * and onCreate reads it back. For REJECTED, the criteria-not-met text is shown with linked email
 * addresses; for any other status, that label and the sub-heading are hidden. The other-questions
 * text is linkified the same way for every status. The toolbar's back arrow and the primary button
 * both just call onBackPressed.
 */
package net.fenratix.android.createcase.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import net.fenratix.android.R
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.views.HtmlTextView

class AccreditationSelfGuidanceActivity : FenraTixBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accreditation_self_guidance)

        val toolbar = findViewById<Toolbar>(R.id.tbAccreditationGuidance)
        val lblAccreditationRejectedQuestions = findViewById<HtmlTextView>(R.id.lblAccreditationRejectedQuestions)
        val lblAccreditationGuidanceSubHeading = findViewById<TextView>(R.id.lblAccreditationGuidanceSubHeading)
        val lblAccreditationOtherQuestions = findViewById<HtmlTextView>(R.id.lblAccreditationGuidanceOtherQuestions)
        val llAccreditationGuidanceInfo = findViewById<LinearLayout>(R.id.llAccreditationGuidanceInfo)
        val llAccreditationGuidanceBottomButtons = findViewById<ConstraintLayout>(R.id.llAccreditationGuidanceBottomButtons)
        val btnAccreditationGuidancePrimary = findViewById<Button>(R.id.btnAccreditationGuidancePrimary)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(::navigateBack)
        // A missing extra gives 0, which matches the ordinal of whichever status is declared
        // first, so launch through createIntent to get the intended branch.
        val accreditationStatus = intent.getIntExtra(accreditationStatusExtra, 0)
        if (accreditationStatus == Accreditation.AccreditationStatus.REJECTED.ordinal) {
            val rejectedQuestionsString = getString(R.string.accreditation_guidance_cpd_criteria_not_met)
            SpannableString(rejectedQuestionsString).apply {
                Linkify.addLinks(this, Linkify.EMAIL_ADDRESSES)
                lblAccreditationRejectedQuestions.text = this
            }
            lblAccreditationRejectedQuestions.movementMethod = LinkMovementMethod.getInstance()
        } else {
            // GONE, unlike INVISIBLE, also frees the space these views take in the layout.
            lblAccreditationGuidanceSubHeading.visibility = View.GONE
            lblAccreditationRejectedQuestions.visibility = View.GONE
        }
        val otherQuestionsString = getString(R.string.accreditation_others_case_cpd_questions)
        SpannableString(otherQuestionsString).apply {
            Linkify.addLinks(this, Linkify.EMAIL_ADDRESSES)
            lblAccreditationOtherQuestions.text = this
        }
        lblAccreditationOtherQuestions.movementMethod = LinkMovementMethod.getInstance()
        // dismiss and navigateBack both end in onBackPressed, and neither sets a result for the
        // caller.
        btnAccreditationGuidancePrimary.setOnClickListener(::dismiss)
    }

    private fun navigateBack(view: View) = onBackPressed()

    private fun dismiss(view: View) = onBackPressed()

    companion object {
        // Key shared by createIntent and onCreate. Both sides convert through ordinal, so a value
        // means the same constant only because sender and receiver use the same enum declaration.
        private var accreditationStatusExtra = "net.fenratix.android.createcase.settings.AccreditationSelfGuidanceActivity.AccreditationStatus"
        fun createIntent(
                context: Context,
                accreditationStatus: Accreditation.AccreditationStatus
        ): Intent {
            val intent = Intent(
                    context,
                    AccreditationSelfGuidanceActivity::class.java
            )
            // The ordinal is stored instead of the enum, and onCreate compares it against
            // REJECTED.ordinal.
            intent.putExtra(accreditationStatusExtra, accreditationStatus.ordinal)
            return intent
        }
    }
}
