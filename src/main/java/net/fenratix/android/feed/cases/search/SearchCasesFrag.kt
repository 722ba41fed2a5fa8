/*
 * Shows the cases feed for one search term. onAttach creates a CaseSearchPresenter,
 * createContentView passes it the term stored under "key_search_term" in the arguments, and
 * onListReady asks it for the first page. That order matters: the presenter must already exist
 * when the view is built, or the term and the page request are silently dropped by the safe calls.
 * The close button in the action bar backs out through the host activity.
 */
package net.fenratix.android.feed.cases.search

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.feed.cases.base.BaseCasesFrag
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import app.casesearch.CaseSearchPresenter
import listeners.ServerButtonListener

class SearchCasesFrag : BaseCasesFrag(), ServerButtonListener {
    private fun getSearchTerm(): String {
        // The fallback is used only when the arguments or the key are missing, because ?: only
        // catches null. An empty term, as set by init, is returned unchanged.
        return arguments?.getString("key_search_term") ?: getString(R.string.search)
    }

    override fun onListReady() {
        // Paging starts at 1, not 0.
        presenter?.loadPage(1)
    }

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig? {
        val actionBarConfig = super.createActionBarConfig()
        actionBarConfig.leftButtonText = "{md-close}"
        actionBarConfig.titleText = getSearchTerm()
        return actionBarConfig
    }

    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedInstanceState: Bundle?
    ): View {
        val view = super.createContentView(inflater, container, savedInstanceState)
        // The !! relies on the key being present. init and newInstance both store it.
        presenter?.setSearchTerm(requireArguments().getString("key_search_term")!!)
        return view
    }

    override val feedName: String?
        get() = "Case Search feed"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = context.applicationContext as Application
        presenter = CaseSearchPresenter(application)
    }

    override fun onPause() {
        super.onPause()
        // The feed URL is recorded each time the screen pauses.
        trackFeedUrl("api/profile/feeds/cases")
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreenView(getActivity(), feedName)
        AnalyticsTracker.setCurrentScreen(getActivity(), feedName)
    }

    override fun onLeftActionClick(sButton: ServerButton) {
        if (hostActivity != null)
            hostActivity!!.onBackPressed()
    }

    override fun onRightActionClick(rightButton: ServerButton) {
        // No-op.
    }

    override fun onTitleClick() {
        // No-op.
    }

    companion object {
        fun newInstance(searchTerm: String): SearchCasesFrag? {
            val frag = SearchCasesFrag()
            val args = Bundle()
            args.putString("key_search_term", searchTerm)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Gives every instance, including ones built without newInstance, a bundle that holds the key.
     * This keeps requireArguments and the !! in createContentView from failing. newInstance then
     * replaces this bundle with one that carries the real term.
     */
    init {
        val args = Bundle()
        args.putString("key_search_term", "")
        this.arguments = args
    }
}
