/*
 * Shows the case feed for one Specialty, which is passed as JSON in the arguments and decoded on
 * demand into the presenter's model. onAttach creates the SpecialtyFeedPresenter, so the presenter
 * exists before the action bar or screen logging read the specialty. The left close button goes
 * back, and the feed request is cancelled on pause.
 */
package app.specialty.feed

import android.content.Context
import android.os.Bundle
import listeners.ServerButtonListener
import prinono.BaseFeedFragment
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

class SpecialtyFeedFragment : BaseFeedFragment(), ServerButtonListener {

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        config.leftButtonText = "{md-close}"
        // Reading specialty here decodes it from the arguments into the presenter's model if the
        // model is not yet set.
        config.titleText = specialty?.label

        return config
    }

    override fun getScreenName(): String {
        return "Specialty feed"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setPresenter(SpecialtyFeedPresenter(activity?.application!!))
    }

    override fun onPause() {
        super.onPause()
        // The feed request still in flight is cancelled every time the fragment pauses.
        cancelRequest("api/profile/feeds/cases")
    }

    override fun onResume() {
        super.onResume()
        // The id is read straight from the model, so it prints null if the specialty has not yet
        // been decoded.
        AnalyticsTracker.logScreen(activity, "Search cases - browse ${getPresenter()?.model?.id}")
        AnalyticsTracker.sanitizeScreenName(activity, "Search cases - browse ${getPresenter()?.model?.id}")
    }

    override fun onLeftActionClick(button: ServerButton) {
        getHostActivity()?.onBackPressed()
    }

    override fun onRightActionClick(button: ServerButton) {}

    override fun getEmptyMessage(): String {
        // Returns an empty string when detached, since getString needs an attached fragment.
        return if (isAdded) getString(R.string.specialties_There_are_no_cases_for_this_specialty) else ""
    }

    // Restores the specialty from the fragment arguments on first access
    private val specialty: Specialty?
        get() {
            // If the presenter is null, nothing is decoded and null is returned.
            if (getPresenter()?.model == null) {
                getPresenter()?.model = BaseRepository.helper.gson.fromJson(
                    arguments?.getString("spec_key"),
                    Specialty::class.java
                )
            }
            return getPresenter()?.model
        }

    companion object {
        fun newInstance(spec: Specialty): SpecialtyFeedFragment {
            val fragment = SpecialtyFeedFragment()
            val args = Bundle()
            // Encoded with the same gson instance that the specialty getter decodes with.
            args.putString("spec_key", BaseRepository.helper.gson.toJson(spec))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onTitleClick() {}

}
