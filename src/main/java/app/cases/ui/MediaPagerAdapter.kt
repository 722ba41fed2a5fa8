/*
 * Feeds a ViewPager from a fixed list of case files and lets callers control playback on the
 * visible page. When useCardView is set, instantiateItem builds a CaseFileView for non-image
 * files. Otherwise it inflates a plain row for image files or builds a SimpleCaseFileView for the
 * rest, and it tags each page with its position. The control methods find a page by that tag with
 * pager.findViewWithTag, using selectedPosition, which onPageSelected keeps current while also
 * notifying the optional CaseActionListener. setPendingProgress stages a progress value that is
 * applied when that position's simple view is next built. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
 */
package app.cases.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.loadImage
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.CaseFileView.TitleChangeListener
import net.fenratix.android.views.SimpleCaseFileView

class MediaPagerAdapter(
    private val caseFiles: List<CaseFile>,
    private val pageListener: CaseActionListener?,
    private val pager: ViewPager,
    private val useCardView: Boolean,
    private val autoPlay: Boolean = true
) : PagerAdapter(), OnPageChangeListener {

    var selectedPosition: Int = -1
    private var pendingPosition = -1
    private var pendingProgress = 0

    /**
     * A single no-op click handler shared by image rows and simple views.
     */
    private val clickAction: () -> Unit = {
        //Noop
    }
    private var videoProgressListener: SimpleCaseFileView.VideoProgressListener? = null

    init {
        notifyDataSetChanged()
    }

    /**
     * Secondary constructor: useCardView is false and autoPlay keeps its default of true.
     */
    constructor(caseFiles: List<CaseFile>, pageListener: CaseActionListener?, pager: ViewPager) :
            this(caseFiles, pageListener, pager, false)

    fun setVideoProgressListener(listener: SimpleCaseFileView.VideoProgressListener) {
        this.videoProgressListener = listener;
    }

    fun getCurrentVideoDuration(): Long {
        // Returns -1 when no SimpleCaseFileView carries the selected tag. This happens before any
        // page is selected (tag -1) or when the page is a card view or an image row.
        val cardView =pager.findViewWithTag<View?>(selectedPosition)
        return if (cardView is SimpleCaseFileView) cardView.getVideoDuration().toLong() else -1L
    }
    fun isCurrentPlaying(): Boolean {
        val cardView =pager.findViewWithTag<View?>(selectedPosition)
        return if (cardView is SimpleCaseFileView) cardView.isVideoPlaying else false
    }

    fun getCurrentVideoProgress(): Long {
        val cardView =pager.findViewWithTag<View?>(selectedPosition)
        return if (cardView is SimpleCaseFileView) cardView.getVideoProgress().toLong() else -1L
    }

    fun pauseCurrent() {
        pauseAt(selectedPosition)
    }

    fun pauseAt(pos: Int) {
        val cardView =pager.findViewWithTag<View?>(pos)
        if (cardView is SimpleCaseFileView) {
            cardView.pausePlayback()
        }
    }

    fun restoreProgress(pos: Int) {
        val cardView =pager.findViewWithTag<View?>(selectedPosition)
        if (cardView is SimpleCaseFileView) {
            cardView.setVideoProgress(pendingProgress)
        }

    }

    /**
     * Stages progress for pos. createItemView applies it once when it builds that position's
     * simple view and then resets pendingPosition to -1.
     */
    fun setPendingProgress(pos: Int, progress: Int) {
        pendingPosition = pos
        pendingProgress = progress
    }

    fun resumeCurrent() {
        playAt(selectedPosition)
    }

    fun playAt(pos: Int) {
        val cardView =pager.findViewWithTag<View?>(pos)
        if (cardView is SimpleCaseFileView) {
            cardView.resumePlayback()
        }
    }

    private fun createCardView(container: ViewGroup, position: Int): View {
        Logger.log("MediaPagerAdapter " +
            "instantiateEncodeType: autoPlay = $autoPlay"
        )
        val cardView = CaseFileView(container.context, null)
        val caseFile = caseFiles[position]

        cardView.setCaseFileWithVisibility(caseFile,true)

        if (pageListener is TitleChangeListener) {
            cardView.setTitleChangedListener(pageListener)
        }

        // With autoPlay on, a non-image card stops its player before resumePlayback below runs.
        // With autoPlay off, only resumePlayback runs.
        if(caseFile.isNonImage && autoPlay){
            cardView.stopPlayer()
        }
        cardView.resumePlayback()

        return cardView
    }

    private fun createItemView(container: ViewGroup, position: Int): View {
        // Image files get a plain image row
        if (!caseFiles[position].isNonImage) {
            // Inflated without a parent; instantiateItem adds it to the container afterwards.
            val view = LayoutInflater.from(container.context).inflate(R.layout.row_case_file, null)

            val imageView = view.findViewById<ImageView>(R.id.row_case_file_image)
            val playView = view.findViewById<View>(R.id.row_case_file_play)
            val titleView = view.findViewById<TextView>(R.id.row_case_file_text)

            val caseFile = caseFiles[position]
            if (!TextUtils.isEmpty(caseFile.title)) {
                titleView.visibility = View.VISIBLE
                titleView.text = caseFile.title
            } else titleView.visibility = View.GONE

            val photoUrl = caseFile.getImageUrl(ImageUrlSizer.FEED_CARD)
            // A null or empty URL leaves the image view unloaded, because TextUtils.isEmpty covers
            // both cases.
            if (!TextUtils.isEmpty(photoUrl))
                loadImage(imageView, photoUrl)

            playView.visibility = View.GONE
            view.setOnClickListener { clickAction() }

            return view
        }

        Logger.log("MediaPagerAdapter instantiateNonEncodeType: autoPlay = $autoPlay")
        val cardView = SimpleCaseFileView(container.context)

        cardView.setClickBehaviour(clickAction)
        cardView.setVideoProgressListener(videoProgressListener)

        if (pageListener is TitleChangeListener) {
            cardView.setTitleChangedListener(pageListener)
            cardView.bindCaseFile(caseFiles[position], true)
        } else {
            cardView.bindCaseFile(caseFiles[position], false)
        }

        // Resumes application files and the selected page. The autoPlay step below can resume
        // again, so with autoPlay every simple view plays as soon as it is built.
        if (caseFiles[position].isApplication || position == selectedPosition) {
            cardView.resumePlayback()
        }

        // One-shot: clearing pendingPosition stops a rebuilt page from jumping back to the staged
        // progress.
        if (position == pendingPosition) {
            cardView.setVideoProgress(pendingProgress)
            pendingPosition = -1
        }

        if(autoPlay){
            cardView.resumePlayback()
        }

        return cardView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    override fun getCount(): Int {
        return caseFiles.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        // Deleted files take zero width, so they are hidden while list indices stay unchanged.
        return if (caseFiles[position].isDeleted) 0f else super.getPageWidth(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = if (useCardView && caseFiles[position].isNonImage) {
            createCardView(container, position)
        } else {
            createItemView(container, position)
        }

        // Assigning the Int boxes it, and findViewWithTag compares tags with equals, so the
        // control methods' Int lookups match this tag.
        itemView.tag = position
        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
    override fun onPageScrolled(position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Until this runs, selectedPosition is -1, so pauseCurrent, resumeCurrent and the getters
        // find no page.
        selectedPosition = position

        pageListener?.onPageChanged(position)
    }
}
