/*
 * Supplies ViewPager pages for a mutable list of case files. When useCardView is set, non-image
 * files get a CaseFileView; every other file gets a SimpleCaseFileView. instantiateItem tags each
 * page with its boxed position, and destroyItem removes the page from the container. The adapter
 * is also a page-change listener: onPageSelected records selectedPosition and forwards the index
 * to the optional CaseActionListener, and later page builds read selectedPosition to decide
 * whether to resume playback. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged, as in removeCaseFile, makes the pager discard and rebuild its pages.
 */
package app.cases.ui

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.CaseFileView.TitleChangeListener
import net.fenratix.android.views.SimpleCaseFileView

class CaseFilePagerAdapter(
    var caseFiles: MutableList<CaseFile>,
    private val pageListener: CaseActionListener?,
    private val pager: ViewPager,
    private val useCardView: Boolean
) : PagerAdapter(), OnPageChangeListener {
    /**
     * Stays -1 until onPageSelected runs, so at first no page counts as selected.
     */
    var selectedPosition: Int = -1
    private var videoProgressListener: SimpleCaseFileView.VideoProgressListener? = null
    /**
     * A pendingPosition of -1 matches no index; createSimpleView applies pendingProgress once when
     * it builds the matching position and then resets this to -1.
     */
    private var pendingPosition = -1
    private var pendingProgress = 0

    init {
        notifyDataSetChanged()
    }

    private fun createCardView(container: ViewGroup, position: Int): View {
        val cardView = CaseFileView(container.getContext(), null)
        val caseFile = caseFiles.get(position)
        cardView.setCaseFileWithVisibility(caseFile, true)
        if (pageListener is TitleChangeListener) {
            cardView.setTitleChangedListener(pageListener)
        }
        if (caseFile.isNonImage) {
            cardView.setUsePlayButton(true)
        }
        cardView.resumePlayback()
        return cardView
    }

    private fun createSimpleView(container: ViewGroup, position: Int): View {
        val cardView = SimpleCaseFileView(container.getContext())
        // Only application files get the progress listener attached.
        if (caseFiles.get(position).isApplication) {
            cardView.setVideoProgressListener(videoProgressListener)
        }
        if (pageListener is TitleChangeListener) {
            cardView.setTitleChangedListener(pageListener)
            cardView.bindCaseFile(caseFiles.get(position), true)
        } else {
            cardView.bindCaseFile(caseFiles.get(position), false)
        }
        // Example: with selectedPosition 3, page 3 resumes as it is built, while page 4 resumes
        // only if it is an application file.
        if (caseFiles.get(position).isApplication || position == selectedPosition) {
            cardView.resumePlayback()
        }
        if (position == pendingPosition) {
            cardView.setVideoProgress(pendingProgress)
            pendingPosition = -1
        }
        return cardView
    }

    public override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    public override fun getCount(): Int {
        return caseFiles.size
    }

    public override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    public override fun getPageWidth(position: Int): Float {
        // A deleted file keeps its slot in the list but takes zero width, so the pager shows
        // nothing for it while indices stay aligned with caseFiles.
        if (caseFiles.get(position).isDeleted) {
            return 0f
        }
        return super.getPageWidth(position)
    }

    public override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = if (useCardView && caseFiles.get(position).isNonImage) createCardView(container, position)
        else createSimpleView(container, position)

        // The boxed position tag lets other code find this page with findViewWithTag(position).
        view.setTag(Integer.valueOf(position))
        container.addView(view)
        return view
    }

    public override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (view === `object`)
    }

    public override fun onPageScrollStateChanged(state: Int) {
    }

    public override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    public override fun onPageSelected(position: Int) {
        selectedPosition = position
        if (pageListener != null) {
            pageListener.onPageChanged(position)
        }
    }

    fun removeCaseFile(caseFile: CaseFile) {
        // Removes the first equal entry. The notify then rebuilds every page, so the remaining
        // pages get fresh tags that match their new indices.
        caseFiles.remove(caseFile)
        notifyDataSetChanged()
    }
}
