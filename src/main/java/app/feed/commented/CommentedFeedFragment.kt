/*
 * Feed screen fragment that installs a CommentedFeedPresenter when attached, reports its screen
 * name to AnalyticsTracker on every resume, and asks the base class to cancel the commented-feed
 * request on every pause, so each return to the screen starts without that request still pending.
 */
package app.feed.commented

import android.app.Application
import android.content.Context
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.views.FenraTixActionBar
import prinono.BaseFeedFragment

class CommentedFeedFragment : BaseFeedFragment() {
    override fun getScreenName(): String = "Commented feed"
    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is built from the application context rather than the fragment's own
        // context, so it receives the Application and not the hosting Activity.
        setPresenter(CommentedFeedPresenter(context.applicationContext as Application))
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen(activity, getScreenName())
        AnalyticsTracker.sanitizeScreenName(activity, getScreenName())
    }

    override fun onPause() {
        super.onPause()
        // The request to this feed path still in flight is cancelled on every pause.
        cancelRequest("api/profile/feeds/commented")
    }
}
