package app.feed.commented

import android.app.Application
import android.content.Context
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.views.FenraTixActionBar
import prinono.BaseFeedFragment

class CommentedFeedFragment : BaseFeedFragment() {
    override fun getFeedTitle(): String = "Commented feed"
    override fun getActionBarConfig(): FenraTixActionBar.ActionBarConfig? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context is passed so the presenter does not hold onto the fragment's
        // context.
        setPresenter(CommentedFeedPresenter(context.applicationContext as Application))
    }

    override fun onResume() {
        super.onResume()
        // Screen logging runs on every resume, so returning to this fragment is counted again.
        AnalyticsTracker.logScreen(activity, getFeedTitle())
        AnalyticsTracker.sanitizeScreenName(activity, getFeedTitle())
    }

    override fun onPause() {
        super.onPause()
        // State is saved under this feed path on every pause, before the fragment may be stopped.
        persistFeedState("api/profile/feeds/commented")
    }
}
