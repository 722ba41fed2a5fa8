/*
 * Shows the cases feed for one specialty. newInstance stores the Specialty as Gson JSON in the
 * arguments. getSpecialty decodes it into the presenter's model the first time it is needed and
 * reads the cached model after that. Because the model lives on the presenter, which onAttach
 * creates, the title can only be built after attach. The analytics screen name on resume is built
 * from the model's id.
 */
package net.fenratix.android.feed.cases.specialty

import android.content.Context
import android.os.Bundle
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.feed.cases.base.BaseCasesFrag
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import app.specialty.feed.SpecialtyFeedPresenter
import listeners.ServerButtonListener

class SpecialtyCasesFrag : BaseCasesFrag(), ServerButtonListener {
    private fun getSpecialty(): Specialty? {
        // Decoding runs only while the model is still null. If the presenter itself is null, both
        // the assignment and the read are skipped and null is returned.
        if (this.presenter?.model == null) {
            val specString = arguments?.getString("spec_key")
            // If the key is missing, Gson returns null for a null string. The model then stays
            // null, and decoding is tried again on the next call.
            this.presenter?.model = BaseRepository.gson().fromJson(specString, Specialty::class.java)
        }
        return this.presenter?.model
    }

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig? {
        val actionBarConfig = super.createActionBarConfig()
        actionBarConfig.leftButtonText = "{md-close}"
        // A null specialty leaves the title null.
        actionBarConfig.titleText = getSpecialty()?.label

        return actionBarConfig
    }

    override val feedName: String?
        get() = "Specialty feed"

    override fun getNoCasesMessage(): String {
            // getString needs an attached fragment, so an empty message is returned while
            // detached.
            if (isAdded) {
                return getString(R.string.specialties_There_are_no_cases_for_this_specialty)
            }
            return ""
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = SpecialtyFeedPresenter(activity?.application!!)
    }

    override fun onPause() {
        super.onPause()
        trackFeedUrl("api/profile/feeds/cases")
    }

    override fun onResume() {
        super.onResume()
        // The id comes from the presenter's model, which getSpecialty fills in.
        AnalyticsTracker.logScreenView(getActivity(), "Search cases - browse ${presenter?.model?.id}")
        AnalyticsTracker.setCurrentScreen(getActivity(), "Search cases - browse ${presenter?.model?.id}")
    }

    override fun onLeftActionClick(sButton: ServerButton) {
        if (hostActivity != null)
            hostActivity!!.onBackPressed()
    }

    override fun onRightActionClick(sButton: ServerButton) {
        // No-op.
    }

    override fun onTitleClick() {
        // No-op.
    }

    companion object {
        fun newInstance(spec: Specialty): SpecialtyCasesFrag? {
            val frag = SpecialtyCasesFrag()
            val args = Bundle()
            // The same Gson source is used here and in getSpecialty, so the JSON round trip uses
            // one configuration.
            args.putString("spec_key", BaseRepository.gson().toJson(spec))
            frag.arguments = args
            return frag
        }
    }
}
