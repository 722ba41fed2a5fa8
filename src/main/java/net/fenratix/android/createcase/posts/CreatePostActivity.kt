/*
 * Hosts the flow for writing a post on one Case and is started through the intent builders in its
 * companion. onCreate injects the repository, the seniority groups and the saved post state, then
 * reads the Case and the optional routing extras from the intent. It passes all of these to
 * CreatePostViewModel before it inflates the layout. It then colours the navigation bar and, on a
 * first launch only, can jump straight to the settings or consent screen. A launch without a Case
 * extra throws.
 */
package net.fenratix.android.createcase.posts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import javax.inject.Inject

/**
 * Hosts the create-post flow for a single case. Every launch must carry a Case extra under
 * "net.fenratix.android.cases.CASE", or onCreate throws.
 */
class CreatePostActivity : AppCompatActivity() {

    @Inject
    lateinit var repo: net.fenratix.android.cases.CaseRepository2

    @Inject
    lateinit var seniorityGroup: List<net.fenratix.android.api.responses.SeniorityGroup>

    @Inject
    lateinit var savedData: net.fenratix.android.utils.ActivityPostState

    val viewModel: net.fenratix.android.createcase.posts.ui.createpost.CreatePostViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the lateinit fields are already set when the superclass
        // restores state; reading them earlier throws UninitializedPropertyAccessException.
        injectDependencies()
        super.onCreate(savedInstanceState)

        // Defaults to -1 when the extra is absent, which matches neither jump branch below, so the
        // flow opens on its start destination.
        val sectionNumber = intent.getIntExtra("net.fenratix.android.cases.JUMP_TO_SECTION", -1)
        val case = intent?.getParcelableExtra<net.fenratix.android.cases.models.Case>("net.fenratix.android.cases.CASE")
        val repository = repo
        val seniorityGroups = seniorityGroup

        if (case == null)
            throw IllegalArgumentException("Not added a Case extra in the intent with Key net.fenratix.android.cases.CASE")

        // The request code falls back to sectionNumber when there is no requestCode extra; for
        // example, createIntentForSection(case, activity, 4) passes 4 here.
        viewModel.initialize(
            repository,
            seniorityGroups,
            case,
            intent.getStringExtra("net.fenratix.android.cases.CREATE_CASE_SOURCE"),
            intent.getIntExtra("requestCode", sectionNumber),
            intent.getSerializableExtra("org_type") as net.fenratix.android.orgs.GroupsRepository.GroupKind?,
            intent.getStringExtra("group_id"),
            savedData
        )

        // The layout is inflated only after initialize, so fragments created by this inflation
        // find the view model already filled.
        setContentView(net.fenratix.android.R.layout.create_post_activity)

        val navigationBarColor = ContextCompat.getColor(this, net.fenratix.android.R.color.fenratix_color_primary)
        window.navigationBarColor = navigationBarColor

        val wic = WindowCompat.getInsetsController(window, window.decorView)
        wic.setAppearanceLightNavigationBars(false)

        // Does nothing when no fragment with nav_host_fragment is found, because the controller is
        // then null.
        fun navigateTo(directions: NavDirections) {
            val navHostFragment = supportFragmentManager.findFragmentById(net.fenratix.android.R.id.nav_host_fragment)
            val navController = navHostFragment?.let { it.findNavController() }

            navController?.navigate(directions)
        }

        // The null check limits the jump to the first creation. After recreation the navigation
        // back stack is restored, and navigating again would push a second copy of the
        // destination.
        if (savedInstanceState == null && sectionNumber == 2)
            navigateTo(net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragmentDirections.createPostSettings())
        if (savedInstanceState == null && sectionNumber == 4)
            navigateTo(net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragmentDirections.consentChoice())

        net.fenratix.android.analytics.api.AnalyticsTracker.logCreatePostOpened()
    }

    fun injectDependencies() {
        (application as net.fenratix.android.utils.App).appComponent.inject(this)
    }

    companion object {
        fun createIntent(aCase: net.fenratix.android.cases.models.Case, activity: Activity): Intent {
            val intent = Intent(activity, CreatePostActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", aCase)
            return intent
        }

        fun Context.createIntentWithFiles(
            aCase: net.fenratix.android.cases.models.Case,
            caseFiles: List<net.fenratix.android.cases.models.CaseFile>
        ): Intent {
            val intent = Intent(this, CreatePostActivity::class.java)
            // FORWARD_RESULT hands the caller's result target to this activity, so any result set
            // here goes back to whoever started the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            intent.putExtra("net.fenratix.android.cases.CASE", aCase)
            intent.putParcelableArrayListExtra("net.fenratix.android.cases.CASE_FILES", ArrayList(caseFiles))
            return intent
        }

        /**
         * Only section values 2 (post settings) and 4 (consent choice) change where onCreate
         * opens; any other number leaves the start destination.
         */
        fun createIntentForSection(aCase: net.fenratix.android.cases.models.Case, activity: Activity, sectionNumber: Int): Intent {
            val intent = createIntent(aCase, activity)
            intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", sectionNumber)
            return intent
        }

        fun createIntentFromContext(context: Context, case: net.fenratix.android.cases.models.Case): Intent {
            val intent = Intent(context, CreatePostActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", case)
            return intent
        }
    }
}
