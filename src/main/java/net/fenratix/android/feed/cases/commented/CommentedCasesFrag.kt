/*
 * Fragment for the commented-cases feed, built on BaseCasesFrag: it installs a
 * CommentedFeedPresenter when attached, logs screen analytics on resume, and reports the feed's
 * API path on pause.
 */
package net.fenratix.android.feed.cases.commented

import android.app.Application
import android.content.Context
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.feed.cases.base.BaseCasesFrag
import net.fenratix.android.views.FenraTixActionBar
import app.feed.commented.CommentedFeedPresenter

class CommentedCasesFrag : BaseCasesFrag() {

    override val feedName: String get() = "Commented feed"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val app = context.applicationContext as Application
        presenter = CommentedFeedPresenter(app)
    }

    /**
     * Null means this feed supplies no action bar configuration of its own.
     */
    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig? = null

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreenView(activity, feedName)
        AnalyticsTracker.setCurrentScreen(activity, feedName)
    }

    override fun onPause() {
        super.onPause()
        trackFeedUrl("api/profile/feeds/commented")
    }
}
