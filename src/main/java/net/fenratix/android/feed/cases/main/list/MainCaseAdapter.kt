/*
 * Backs the case feed list by mapping each loaded item to a view type, a row layout and a
 * presenter, and it times how long each row stays on screen. Two pieces of state decide when a
 * case asks its presenter to refresh during bind: a set of ids marked by collectPendingIds, and a
 * timed flag that refreshes every case while it is open. collectPendingIds fills one or the other,
 * then rebinds all rows so the refreshes run as rows bind.
 */
package net.fenratix.android.feed.cases.main.list

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import adapters.BasePresenterAdapter
import adapters.PresenterAdapter
import net.fenratix.android.feed.AdCasePresenter
import ads.AdImagePresenter
import mvp.BaseItemPresenter
import learning.LearningItemPresenter
import app.learning.LearningModuleViewHolder
import app.learning.LearningSeriesViewHolder
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.cases.models.AdCase
import net.fenratix.android.cases.models.AdImage
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.cases.viewholders.AdCaseViewHolder
import net.fenratix.android.cases.viewholders.AdImageViewHolder
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder
import net.fenratix.android.learning.LearningModule
import net.fenratix.android.learning.LearningSeries
import net.fenratix.android.utils.App

class MainCaseAdapter(activity: FragmentActivity) : BasePresenterAdapter<BaseItemPresenter<*, *>, BaseFeedViewHolder<*>>(activity), PresenterAdapter {

    /**
     * While true, each FeedCase bind requests a refresh; collectPendingIds opens it and only
     * closeRefreshWindow closes it.
     */
    private var refreshWindowOpen: Boolean = false
    /**
     * Ids whose next bind should refresh once; an id is dropped after that refresh, and adding a
     * duplicate has no effect.
     */
    private val pendingIds = HashSet<String>()

    companion object {
        // Runs on the main looper from the callback that collectPendingIds posts.
        private fun closeRefreshWindow(adapter: MainCaseAdapter) {
            adapter.refreshWindowOpen = false
        }
    }

    /**
     * The ordinals are the int view types, so getItemViewType and onCreateViewHolder must read the
     * same enum; CASE is 0 and reaches the fallback branch of onCreateViewHolder.
     */
    enum class ViewType {
        CASE, AD_CASE, AD_IMAGE, LEARNING_SERIES, LEARNING_MODULE
    }

    override fun onBindViewHolder(holder: BaseFeedViewHolder<*>, position: Int) {
        if (items[position] is FeedCase) {
            // createPresenter builds a PrinoNoPresenter for each FeedCase, and the cast below
            // relies on that.
            val fc: FeedCase = items[position] as FeedCase
            // A window refresh leaves the id in place, so it refreshes again on a later bind.
            if(pendingIds.contains(fc.id) || refreshWindowOpen) {
                (getPresenter(fc) as PrinoNoPresenter).requestRefresh()
                pendingIds.remove(fc.id)
            }
            // A case with a poll keeps its holder out of recycling, and nothing in this adapter
            // makes it recyclable again.
            if (fc.poll != null)
                holder.setIsRecyclable(false)

        }

        super.bindHolder(holder, position)
    }

    /**
     * Anything not matched falls to AD_IMAGE, the same default createPresenter uses; for example
     * an AdCase gives 1 and a LearningModule gives 4.
     */
    override fun getItemViewType(position: Int): Int {
        if (items[position] is FeedCase)
            return ViewType.CASE.ordinal
        else if (items[position] is AdCase)
            return ViewType.AD_CASE.ordinal
        else if (items[position] is LearningSeries)
            return ViewType.LEARNING_SERIES.ordinal
        else if (items[position] is LearningModule)
            return ViewType.LEARNING_MODULE.ordinal
        else
            return ViewType.AD_IMAGE.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder<*> {
        val inflater = LayoutInflater.from(App.getAppContext())
        return when (viewType) {
            ViewType.AD_IMAGE.ordinal -> {
                val v = inflater.inflate(R.layout.row_feed_ad_image, parent, false)
                AdImageViewHolder(v, fragmentActivity)
            }
            ViewType.AD_CASE.ordinal -> {
                val v = inflater.inflate(R.layout.row_feed_ad_case, parent, false)
                AdCaseViewHolder(v, fragmentActivity)
            }
            ViewType.LEARNING_SERIES.ordinal -> {
                val v = inflater.inflate(R.layout.row_feed_learning_series, parent, false)
                LearningSeriesViewHolder(v, fragmentActivity)
            }
            ViewType.LEARNING_MODULE.ordinal -> {
                val v = inflater.inflate(R.layout.row_feed_learning_module, parent, false)
                LearningModuleViewHolder(v, fragmentActivity)
            }
            else -> {
                val v = inflater.inflate(R.layout.row_feed_list_entry, parent, false)
                MainCaseViewHolder(v, fragmentActivity)
            }
        }
    }
    /**
     * Starts the on-screen timer for this row's target when it appears; the detach hook below
     * reports the view for the same target.
     */
    override fun onViewAttachedToWindow(holder: BaseFeedViewHolder<*>) {
        super.onViewAttachedToWindow(holder)
        AnalyticsTracker.startFeedItemTimer(holder.getTarget(), holder.getAdapterPosition())
    }

    override fun onViewDetachedFromWindow(holder: BaseFeedViewHolder<*>) {
        // Reports the view under the label "Case feed" with the feed endpoint built from the base
        // URL, before the base class detaches the holder.
        AnalyticsTracker.trackFeedItemView(
            holder.getTarget(), "Case feed",
            BaseRepository.getBaseUrl() + "api/profile/feeds/content"
        )
        super.onViewDetachedFromWindow(holder)
    }

    // Marks every loaded case for a refresh on its next bind; with no items loaded,
    // all cases refresh on bind for the next five minutes instead.
     fun collectPendingIds() {
        // Each item must have a non-null id, since !! throws otherwise.
        if(items.size > 0) {
            for(target in items) {
                pendingIds.add(target.id!!)
            }
        }
        else {
            refreshWindowOpen = true
            val mainHandler = Handler(Looper.getMainLooper())

            // 5 * 60 * 1000 = 300000 ms; each call posts its own close, so a second call within
            // the window does not extend it.
            mainHandler.postDelayed(
                { -> closeRefreshWindow(this) },
                (5 * 60 * 1000).toLong()
            )
        }
        // Rebinds every row so that marked or windowed cases request their refresh now.
        this.notifyDataSetChanged()
    }

    /**
     * Only the FeedCase presenter receives this adapter; any model that matches no branch must be
     * an AdImage, or the cast throws.
     */
    override fun createPresenter(model: BaseTarget): BaseItemPresenter<*,*> {
        if(model is FeedCase) {
            val fp: PrinoNoPresenter = PrinoNoPresenter(fragmentActivity.getApplication())
            fp.setModel(model)
            fp.setAdapter(this);
            return fp
        } else if(model is AdCase) {
            val fp: AdCasePresenter = AdCasePresenter()
            fp.setModel(model)
            return fp
        } else if(model is LearningSeries) {
            val lp: LearningItemPresenter = LearningItemPresenter()
            // Series and modules share one presenter, so both must extend LearningItemImage.
            lp.setModel(model)
            return lp
        } else if(model is LearningModule) {
            val lp: LearningItemPresenter = LearningItemPresenter()
            lp.setModel(model)
            return lp
        }
        else {
            val fp: AdImagePresenter = AdImagePresenter()
            fp.setModel(model as AdImage)
            return fp
        }
    }
}
