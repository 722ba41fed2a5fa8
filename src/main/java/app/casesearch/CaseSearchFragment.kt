/*
 * Shows a feed of case search results for a term kept in the fragment's arguments bundle. onAttach
 * installs a CaseSearchPresenter, createContentView hands it the term, and refreshFeed asks it for
 * page 1. The action bar shows the term as its title and has a close button that goes back.
 * Pausing cancels the cases feed request, and resuming logs the screen name to AnalyticsTracker.
 */
package app.casesearch

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import listeners.ServerButtonListener
import prinono.BaseFeedFragment
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

class CaseSearchFragment : BaseFeedFragment(), ServerButtonListener {
    /**
     * The no-argument constructor gives every instance a bundle with an empty term, so the
     * non-null read in createContentView holds even without newInstance. newInstance then replaces
     * this bundle.
     */
    init {
        val b = Bundle()
        b.putString(KEY_SEARCH_TERM, "")
        this.arguments = b
    }

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        config.leftButtonText = "{md-close}"
        config.titleText = searchTerm
        return config
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val contentView = super.createContentView(inflater, container, savedInstanceState)
        // Runs after super.createContentView, so the presenter is the one set in onAttach. A null term
        // throws here, so arguments must always carry the key.
        getPresenter()?.setSearchTerm(requireArguments().getString(KEY_SEARCH_TERM)!!)
        return contentView
    }

    /**
     * Falls back to R.string.search only when the arguments or the key are missing. The empty term
     * set in init is not null, so it gives an empty title rather than the fallback.
     */
    private val searchTerm: String
        get() = arguments?.getString(KEY_SEARCH_TERM) ?: getString(R.string.search)

    override fun onTitleClick() {}

    override fun getScreenName(): String {
        return FEED_NAME
    }

    override fun onLeftActionClick(sButton: ServerButton) {
        // Closing goes through the host activity's back handling and does nothing while no host
        // activity is attached.
        getHostActivity()?.onBackPressed()
    }

    override fun onRightActionClick(rightButton: ServerButton) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setPresenter(CaseSearchPresenter(context.applicationContext as Application))
    }

    override fun onPause() {
        super.onPause()
        // Cancels the cases feed request still in flight each time the screen pauses.
        cancelRequest("api/profile/feeds/cases")
    }

    override fun refreshFeed() {
        // Always restarts at page 1. The presenter supplies the term from its own state, set
        // earlier in createContentView.
        getPresenter()?.loadPage(1)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen(activity, getScreenName())
        AnalyticsTracker.sanitizeScreenName(activity, getScreenName())
    }

    companion object {

        private const val FEED_NAME = "Case Search feed"
        private const val KEY_SEARCH_TERM = "key_search_term"

        /**
         * The declared return type is nullable, but the shown body always returns a new fragment
         * whose bundle holds the given term.
         */
        fun newInstance(searchTerm: String): CaseSearchFragment? {
            val fragment = CaseSearchFragment()
            val args = Bundle()
            args.putString(KEY_SEARCH_TERM, searchTerm)
            fragment.arguments = args
            return fragment
        }
    }
}
