/*
 * Shows the guidance for cases accredited by others. The screen has a questions text whose email
 * addresses become tappable links, a back arrow in the toolbar, and a primary button that starts a
 * new case. onCreate injects dependencies first and reads the cached user once. A button tap
 * passes that user, with the injected analytics, saved-state and specialty objects, to a
 * CaseFactory, and the case it builds is opened in CreatePostActivity.
 */
package net.fenratix.android.createcase.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsBridge
import javax.inject.Inject
import net.fenratix.android.R
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.CaseFactory
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.views.HtmlTextView

class AccreditationOthersGuidanceActivity : FenraTixBaseActivity() {

    @Inject
    lateinit var analytics: AnalyticsBridge

    @Inject
    lateinit var savedData: ActivityPostState

    @Inject
    lateinit var appResources: SpecialtyCache

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the lateinit fields hold values before anything reads
        // them; reading one that was never injected throws UninitializedPropertyAccessException.
        injectDependencies()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accreditation_others_guidance)

        val toolbar = findViewById<Toolbar>(R.id.tbAccreditationGuidance)
        val lblAccreditationOthersQuestions = findViewById<HtmlTextView>(R.id.lblAccreditationOthersQuestions)
        val btnAccreditationGuidancePrimary = findViewById<Button>(R.id.btnAccreditationGuidancePrimary)

        setSupportActionBar(toolbar)
        val questionsString = getString(R.string.accreditation_others_case_cpd_questions)
        SpannableString(questionsString).apply {
            // Wraps each email address found in the text in a mailto link span and leaves the rest
            // of the text as it is.
            Linkify.addLinks(this, Linkify.EMAIL_ADDRESSES)
            lblAccreditationOthersQuestions.text = this
        }
        // Without LinkMovementMethod the link spans are drawn, but taps on them are not handled.
        lblAccreditationOthersQuestions.movementMethod = LinkMovementMethod.getInstance()
        toolbar.setNavigationOnClickListener(::navigateBack)
        // Read only once here, so the button keeps using this snapshot of the cached user even if
        // the cache changes later.
        val user = UserRepository.getCachedUser(this)
        btnAccreditationGuidancePrimary.setOnClickListener { openCreatePost(user) }
    }

    private fun injectDependencies() {
        (application as App).appComponent.inject(this)
    }

    private fun navigateBack(view: View) = onBackPressed()

    /**
     * Builds a new case that is not yet tied to any accreditation flags (both false) for the given
     * user kind and specialties, then opens the post editor with it.
     */
    private fun openCreatePost(user: User) = startActivity(
            CreatePostActivity.createIntent(
                    CaseFactory(
                            analytics, AccreditationsFactory(
                            application), savedData, appResources).createCase(
                            false, false, user.userKind, user.getSpecialtyList(this)), this)
    )
}
