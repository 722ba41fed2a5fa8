/*
 * Builds the two pages of a case-detail pager, each a MultiStateView from one layout that wraps a
 * RecyclerView. Page 0 lists comments through commentAdapter and starts in view state 3. Page 1
 * lists followers, with empty-state text chosen by isPoll; tapping that text calls back into the
 * activity. instantiateItem returns the inflated view itself as the page key, which destroyItem
 * and isViewFromObject both depend on.
 */
package app.casedetails

import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.followers.FollowersAdapter
import net.fenratix.android.R
import net.fenratix.android.SpacingItemDecoration
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.casedetails.comments.CommentAdapter
import net.fenratix.android.utils.App
import net.fenratix.android.views.EndlessScrollListener
import net.fenratix.android.views.HeightAdjustingPagerAdapter
import com.kennyc.view.MultiStateView

class CaseDetailsPagerAdapter(private val activity: CaseDetailsActivity,
                              private val commentAdapter: CommentAdapter,
                              private val followersAdapter: FollowersAdapter,
                              private val presenter: FeedEntryPresenter,
                              private val titles: Array<String>,
                              private val isPoll: Boolean,
                              private val isPublic: Boolean): HeightAdjustingPagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }

    /**
     * Fixed at two pages, so titles needs at least two entries or getPageTitle throws.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * Identity check works because instantiateItem returns the view as its own key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent and attached later by container.addView.
        val msv = activity.layoutInflater.inflate(R.layout.multi_state_view, null) as MultiStateView
        val rv = msv.findViewById<RecyclerView>(R.id.rv)
        // Any position other than 0 gets the followers page.
        when (position) {
            0 -> {
                rv.adapter = commentAdapter
                // 3 shows the loading state until the comments arrive
                msv.setViewState(3)
                rv.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            }
            else -> {
                rv.adapter = followersAdapter
                val tv = msv.findViewById<TextView>(R.id.tvMsvEmpty)
                if (isPoll) {
                    // Html.fromHtml turns the markup held in the string resource into styled text.
                    tv.text = Html.fromHtml(activity.getString(R.string.feed_view_target_no_followers_poll))
                } else {
                    tv.text = Html.fromHtml(activity.getString(R.string.feed_view_target_no_followers_html))
                }
                tv.setOnClickListener { view: View -> onEmptyViewClick(view) }
                rv.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                // The cast holds because a LinearLayoutManager was set just above; onLoadMore does
                // nothing here.
                rv.addOnScrollListener(object : EndlessScrollListener(rv.layoutManager as LinearLayoutManager, 1) {
                    override fun onLoadMore(dx: Int, dy: Int, recyclerView: RecyclerView) {}
                })
            }
        }
        // Applied to both pages.
        rv.isNestedScrollingEnabled = false
        // Converts 1dp to pixels and truncates; at density 2.75 this gives 2.75, stored as 2 px.
        val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, App.getAppContext().resources.displayMetrics).toInt()
        rv.addItemDecoration(SpacingItemDecoration(spacing))
        // The view must be in the container before it is returned as the key.
        container.addView(msv)
        return msv
    }

    private fun onEmptyViewClick(v: View) {
        activity.onFollowCaseLinkClicked()
    }

}
