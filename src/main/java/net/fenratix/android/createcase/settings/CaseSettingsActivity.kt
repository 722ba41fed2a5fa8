/*
 * Lets the user edit a case's visibility, recommended groups and accreditation requests before
 * publishing. onCreate takes an original and a working copy of the case from the intent and wraps
 * them in a CreatePostSettingsPresenter. It then fills three lists whose adapters are built once
 * from those cases. Group taps, accreditation checks and viewer lists returned from other screens
 * are all written into the working case. The presenter is attached only between onResume and
 * onPause. Done puts the working case in an RESULT_OK result and then asks the presenter to
 * publish.
 */
package net.fenratix.android.createcase.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.createcase.CreatePostSettingsPresenter
import app.createcase.RecommendedGroupsAdapter
import updaters.CaseGroupUpdater
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.responses.SeniorityGroup
import net.fenratix.android.cases.models.BaseCase
import net.fenratix.android.cases.models.Case
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus.ACCREDITED
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus.NONE
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus.REJECTED
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus.REQUESTED
import net.fenratix.android.global.FenraTixBaseActivity
import rx.RxSubscriber

class CaseSettingsActivity : FenraTixBaseActivity(), AccreditationGuidanceView {

    private var recommendedAdapter: RecommendedGroupsAdapter? = null
    private var presenter: CreatePostSettingsPresenter? = null

    /**
     * Toggles the tapped group in the working case's recommended list and ignores views whose tag
     * is not a SeniorityGroup. The list is copied first. If removing the id from the copy
     * succeeds, the copy is stored back; otherwise the id is added through CaseGroupUpdater, whose
     * callback appends it. For example, with [3, 7] a tap on 7 stores [3], while a tap on 5 goes
     * through the updater.
     */
    private val groupClickListener: View.OnClickListener = View.OnClickListener { view ->
        val tag = view.tag
        if (tag is SeniorityGroup) {
            val recommendedFor = presenter?.getWorkingCase()!!.getRecommendedFor().toMutableList()
            if (!recommendedFor.remove(tag.id)) {
                RxSubscriber.subscribe(CaseGroupUpdater.createUpdate(presenter?.getWorkingCase(), tag.id)) { c, s -> c.getRecommendedFor().add(s) }
            } else {
                presenter?.getWorkingCase()!!.setRecommendedFor(recommendedFor)
            }
            recommendedAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * onActivityResult only handles results that carry this code.
         */
        private var REQUEST_CODE_CASE = 5678
        private var extraUploadWhenDone = "net.fenratix.android.CaseSettingsActivity.UploadWhenDone"
        fun getRequestCode(): Int {
            return REQUEST_CODE_CASE
        }
        private var extraGoToAccreditation = "net.fenratix.android.CaseSettingsActivity.GoToAccreditation"
    }

    private var accreditationAdapter: AccreditationListAdapter? = null
    private var visibilityAdapter: VisibilityOptionsAdapter? = null

    /**
     * Like the two builders below, it builds the adapter on the first call and returns the same
     * instance afterwards; the is-test also serves as a null check. The presenter must already be
     * set, because its cases are read with !!.
     */
    private fun createAccreditationAdapter(): AccreditationListAdapter {
        if (accreditationAdapter is AccreditationListAdapter) return accreditationAdapter!!
        accreditationAdapter =
                AccreditationListAdapter(
                        presenter?.getOriginalCase()!!,
                        presenter?.getWorkingCase()!!, this)
        return accreditationAdapter!!
    }

    private fun createRecommendedAdapter() : RecommendedGroupsAdapter {
        if (recommendedAdapter is RecommendedGroupsAdapter) return recommendedAdapter!!
        recommendedAdapter =
                RecommendedGroupsAdapter(presenter?.getWorkingCase()!!, groupClickListener, this)
        return recommendedAdapter!!
    }

    private fun createVisibilityAdapter(): VisibilityOptionsAdapter {
        if (visibilityAdapter is VisibilityOptionsAdapter) return visibilityAdapter!!
        visibilityAdapter =
                VisibilityOptionsAdapter(presenter?.getWorkingCase()!!, this)
        return visibilityAdapter!!
    }

    /**
     * setResult only reaches the caller if it runs before the activity finishes, so the working
     * case is recorded before publish is invoked.
     */
    private fun saveAndFinish() {
        setCaseResult(presenter?.getWorkingCase())
        presenter!!.publish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both case extras are required: a missing one throws on !!, and a Parcelable of another
        // type fails the cast. The working case's key is also the one that setCaseResult and
        // onActivityResult use.
        val originalCase: Case = intent.getParcelableExtra<Parcelable>("net.fenratix.android.CaseSettingsActivity.KeyOriginalCase")!! as Case
        val workingCase: Case = intent.getParcelableExtra<Parcelable>("net.fenratix.android.cases.CASE")!! as Case
        val uploadWhenDone = intent.getBooleanExtra(extraUploadWhenDone, false)
        presenter = CreatePostSettingsPresenter(originalCase, workingCase, uploadWhenDone)

        setContentView(R.layout.activity_case_settings)

        val tbCaseSettings = findViewById<Toolbar>(R.id.tbCaseSettings)
        setSupportActionBar(tbCaseSettings)

        val rvCaseSettingsVisibility = findViewById<RecyclerView>(R.id.rvCaseSettingsVisibility)
        // Nested scrolling is turned off so the three lists move with the enclosing
        // NestedScrollView rather than scrolling on their own.
        rvCaseSettingsVisibility.setNestedScrollingEnabled(false)
        rvCaseSettingsVisibility.setLayoutManager(LinearLayoutManager(this))
        rvCaseSettingsVisibility.setAdapter(createVisibilityAdapter())

        val rvCaseSettingsRecommendedFor = findViewById<RecyclerView>(R.id.rvCaseSettingsRecommendedFor)
        rvCaseSettingsRecommendedFor.setNestedScrollingEnabled(false)
        rvCaseSettingsRecommendedFor.setLayoutManager(LinearLayoutManager(this))
        rvCaseSettingsRecommendedFor.setAdapter(createRecommendedAdapter())

        val rvCaseSettingsAccreditation = findViewById<RecyclerView>(R.id.rvCaseSettingsAccreditation)
        rvCaseSettingsAccreditation.setNestedScrollingEnabled(false)
        rvCaseSettingsAccreditation.setLayoutManager(LinearLayoutManager(this))
        rvCaseSettingsAccreditation.setAdapter(createAccreditationAdapter())

        findViewById<Button>(R.id.btnCaseSettingsDone).setOnClickListener { saveAndFinish() }

        tbCaseSettings.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        tbCaseSettings.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onPause() {
        super.onPause()
        presenter?.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this)
        AnalyticsTracker.logScreen(this, "Edit case - visibility")
        AnalyticsTracker.sanitizeScreenName(this, "Edit case - visibility")
        // Checked on every resume while the launching intent carries the flag. NestedScrollView
        // clamps scrollTo, so scrolling to its bottom coordinate lands at the end of the content.
        if (intent.getBooleanExtra(extraGoToAccreditation, false)) {
            val nsvCaseSettings = findViewById<NestedScrollView>(R.id.nsvCaseSettings)
            nsvCaseSettings.scrollTo(0, nsvCaseSettings.bottom)
            findViewById<RecyclerView>(R.id.rvCaseSettingsAccreditation).requestFocus()
        }
        // The listener is set again on each resume and reads the presenter's updated case at tap
        // time, falling back to an empty Case. ACCREDITED opens the general guidance. Every other
        // status, NONE included, goes to the self-guidance screen, which shows the rejection text
        // only for REJECTED.
        findViewById<ImageButton>(R.id.btnCaseSettingsAccreditationInfo).setOnClickListener {
            val bc: BaseCase = presenter?.getUpdatedCase() ?: Case()
            // Only the first accreditation decides which guidance screen opens; an empty list
            // opens nothing.
            bc.accreditations?.firstOrNull()?.let {
                if (it.status == ACCREDITED) {
                    startActivity(Intent(this, AccreditationGuidanceActivity::class.java))
                } else {
                    startActivity(AccreditationSelfGuidanceActivity.createIntent(this, it.status))
                }
            }
        }
    }

    //Case is a parcelable.
    fun setCaseResult(c: Case?) {
        // A null c is stored as a null extra rather than being skipped.
        val data = Intent()
        data.putExtra("net.fenratix.android.cases.CASE", c)
        setResult(Activity.RESULT_OK, data)
    }

    //Callback from accreditation recycler view.
    override fun onAccreditationChecked(position: Int, checked: Boolean) {
        // The new status is derived from the original case's status, not the working one. The
        // working list is read at the same position, so both lists must line up and the working
        // list must be non-null. Example: NONE or REQUESTED becomes REQUESTED when checked and
        // NONE when unchecked. REJECTED stays REJECTED when checked. ACCREDITED, or any status not
        // matched above, stays ACCREDITED either way.
        val originalAccreditations = presenter?.getOriginalCase()?.accreditations ?: return
        val accreditation = presenter?.getWorkingCase()?.accreditations!![position]
        val currentStatus = originalAccreditations[position].status
        val newStatus =
                if (currentStatus == NONE) {
                    if (checked) REQUESTED
                    else NONE
                } else if (currentStatus == REQUESTED) {
                    if (checked) REQUESTED
                    else NONE
                } else if (currentStatus == REJECTED) {
                    if (checked) REJECTED
                    else NONE
                } else /* Accredited */ {
                    ACCREDITED
                }
        accreditation.status = newStatus
    }

    /**
     * No result is set here, so unless setCaseResult ran earlier, the caller receives
     * RESULT_CANCELED.
     */
    override fun showGuidance() {
        // Close activity and return to edit case.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
            // Only viewers are taken from the returned case. If data or the case is missing, the
            // working case's viewers become an empty list.
            val caseToEdit = data?.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")
            presenter?.getWorkingCase()?.let { c ->
                c.viewers = (caseToEdit?.viewers ?: emptyList()).toMutableList()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }
}
