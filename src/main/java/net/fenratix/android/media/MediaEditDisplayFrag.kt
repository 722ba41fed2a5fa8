/*
 * Shows a case's files as full pages in a ViewPager, with a horizontal thumbnail strip under it.
 * From there the user can drag thumbnails to reorder, delete the current scene, open an editor for
 * one file, and finish with Done. The list `caseFiles` is shared by both adapters and by the drag
 * callback. `refreshItems` and `removeFile` replace the list rather than change it, so each
 * replacement must be handed to the adapters again. Calls must come in this order: `onAttach`
 * stores the host activity, `onCreate` registers the video-effects result launcher, and
 * `onViewCreated` assigns the pager before `setupPagerAndThumbnails` first touches the lazy
 * adapters. The `KEY_ITEM` argument remembers which page to show again when the user comes back
 * from an editor.
 */
package net.fenratix.android.media

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.cases.ui.CaseActionListener
import app.cases.ui.CaseFilePagerAdapter
import app.cases.ui.CaseListAdapter

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.utils.DebugLog
import net.fenratix.android.alvomex.VideoEffectsActivity
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.ServerButton

import reorder.ReorderCallback

import effects.EffectsConfig
import effects.EffectsInitializer

import java.io.File
import java.util.Collections
import java.util.Locale

class MediaEditDisplayFrag : FenraTixFragment(), CaseActionListener, VideoEncoder.EncodingListener, CaseFileView.TitleChangeListener, VideoEncoder.ScrollListener {

    /**
     * Built on first access with the list held at that moment; later lists reach it through
     * `updateCaseFiles`.
     */
    private val thumbnailAdapter by lazy { CaseListAdapter( caseFiles, this) }
    /**
     * This captures `mediaEditCaseViewPager`, so it must not be read before `onViewCreated`
     * assigns the pager; its first access is in `setupPagerAndThumbnails`.
     */
    private val pagerAdapter by lazy { CaseFilePagerAdapter( caseFiles, this, mediaEditCaseViewPager, true) }
    private val adjustClickListener = View.OnClickListener { onAdjustClick() }
    private val brightnessClickListener = View.OnClickListener { onBrightnessClick() }
    private val contrastClickListener = View.OnClickListener { onContrastClick() }
    private val effectClickListener = View.OnClickListener { onEffectClick() }
    private val doneClickListener = View.OnClickListener { onDoneClick() }

    companion object {
        private const val KEY_ITEM = "net.fenratix.android.media.key_starting_item"
        /**
         * A negative start is clamped to the first page: -1 gives 0, while 3 stays 3.
         */
        fun newInstance(startingItem: Int): MediaEditDisplayFrag = MediaEditDisplayFrag().apply {
            arguments = Bundle().apply { putInt(KEY_ITEM, if (startingItem > -1) startingItem else 0) }
        }
    }

    private lateinit var videoEffectsLauncher: ActivityResultLauncher<Intent>
    /**
     * Holds the dirty videos passed to the last encoder; it is cleared when encoding ends with an
     * error.
     */
    private var filesToEncode: ArrayList<MutableCaseFile>? = null

    /**
     * Marks the current file deleted and deletes it from the case by id. A local file is then
     * removed from the list entirely. A file that is not local stays in the list as a deleted
     * entry, and the pager moves to the next file not yet deleted.
     */
    private fun deleteCurrentScene() {
        val currentFile = getCurrentFile()?.asMutable()
        activity?.logAction("Delete scene", false)
        currentFile?.markDeleted()
        currentFile?.id?.let { activity?.getCurrentCase()?.deleteFileById(it) }
        currentFile?.let {
            thumbnailAdapter.notifyItemChanged(caseFiles.indexOf(it))
            pagerAdapter.notifyDataSetChanged()
            if (it.isLocal) {
                removeFile(it)
            } else {
                moveToNextUnprocessed()
            }
        }
        // The non-empty check matters because `allFilesDeleted` returns true for an empty list. An
        // empty list has already been handled inside `removeFile`.
        if (caseFiles.isNotEmpty() && allFilesDeleted()) {
            activity?.returnResult(activity?.getCurrentCase(), caseFiles)
        }
    }

    /**
     * Takes the activity's remaining files as the new `caseFiles`. With none left, a new case
     * backs out and an existing case returns an empty result. Otherwise only the two adapters are
     * updated.
     */
    private fun removeFile(caseFile: net.fenratix.android.cases.models.CaseFile) {
        activity?.getCurrentCase()?.removeFile(caseFile)
        caseFiles = activity?.removeCaseFile(caseFile)?.toMutableList() ?: ArrayList()
        if (caseFiles.size == 0) {
            if (activity?.isNewCase() == true) {
                activity?.onBackPressed()
            } else {
                activity?.returnResult(activity?.getCurrentCase(), caseFiles)
            }
        } else {
            pagerAdapter.removeCaseFile(caseFile)
            thumbnailAdapter.updateCaseFiles(caseFiles)
        }
    }

    /**
     * Keeps only files that are both non-image and dirty, in list order, as mutable copies for the
     * encoder.
     */
    private fun collectFilesNeedingEncode(files: List<net.fenratix.android.cases.models.CaseFile>): ArrayList<MutableCaseFile> {
        val toReturn = ArrayList<MutableCaseFile>()
        files.forEach {
            if (it.isNonImage && it.isDirty) {
                val mutableFile = it.asMutable()
                DebugLog.log("[5. EXPORT ENCODING] Video needs encoding - File: ${mutableFile.getFile()?.absolutePath}, Rotation: ${mutableFile.getRotation()}")
                toReturn.add(mutableFile)
            }
        }
        return toReturn
    }

    /**
     * Searches forward from the current page, then backward. Example with 4 pages on page 1, where
     * pages 1, 2 and 3 are deleted: it tries 2, then 3 and marks the end reached, then steps back
     * through 2 and 1 and stops on 0. The length comes from the pager adapter but indexes
     * `caseFiles`, so both must have the same size.
     */
    private fun moveToNextUnprocessed() {
        val length = mediaEditCaseViewPager.adapter?.count ?: return
        var item = mediaEditCaseViewPager.currentItem
        var hitMax = false
        while (true) {
            val lastIndex = length - 1
            // If the start is already the last page, only the backward search runs.
            if (item == lastIndex && !hitMax) {
                hitMax = true
            }
            // Search forward first, then backward once the end has been reached
            if (item < lastIndex && !hitMax) {
                item++
                if (!caseFiles[item].isDeleted()) {
                    mediaEditCaseViewPager.setCurrentItem(item)
                    return
                }
                if (item == lastIndex) {
                    hitMax = true
                }
                continue
            }
            // Leaves the page unchanged when no earlier file is still live.
            if (item <= 0) return
            item--
            if (!caseFiles[item].isDeleted()) {
                mediaEditCaseViewPager.setCurrentItem(item)
                return
            }
        }
    }

    /**
     * The adapters are attached before `refreshItems` so it can select the starting page on both
     * views.
     */
    private fun setupPagerAndThumbnails(startingItem: Int) {
        val recyclerView: RecyclerView? = view?.findViewById(R.id.media_edit_case_thumbnail_recycler)
        recyclerView?.adapter = thumbnailAdapter
        mediaEditCaseViewPager.adapter = pagerAdapter
        mediaEditCaseViewPager.addOnPageChangeListener(pagerAdapter)
        refreshItems(startingItem)
        // The callback keeps the list instance current at this moment; a later replacement of
        // `caseFiles` does not reach it.
        val reorderCallback = ReorderCallback(caseFiles as ArrayList<CaseFile>, thumbnailAdapter)
        reorderCallback.setDragEnabled(true)
        ItemTouchHelper(reorderCallback).attachToRecyclerView(recyclerView)
        reorderCallback.setListener(object : ReorderCallback.ReorderListener {
            // On drop, the pager jumps to the destination. Copies of the new order are written
            // both to the case and to the activity.
            override fun onDragFinished(from: Int, to: Int) {
                mediaEditCaseViewPager.setCurrentItem(to)
                pagerAdapter.notifyDataSetChanged()
                activity?.getCurrentCase()?.files = ArrayList(caseFiles)
                activity?.setCaseFiles(ArrayList(caseFiles))
            }

            // A drag across several slots arrives as successive moves, each one swapping two
            // entries. The size check skips a destination past the end of the list.
            override fun onItemMoved(from: Int, to: Int) {
                if (caseFiles.size > to) {
                    Collections.swap(caseFiles, from, to)
                    thumbnailAdapter.updateCaseFiles(caseFiles)
                    thumbnailAdapter.notifyItemMoved(from, to)
                }
            }
        })
    }

    private fun saveCase() {
        activity?.returnResult(activity?.getCurrentCase(), caseFiles)
    }

    /**
     * Returns true if every file is marked as deleted
     */
    private fun allFilesDeleted(): Boolean {
        // An empty list yields true.
        caseFiles.listIterator().forEach {
            if (!it.isDeleted()){
                return false
            }
        }
        return true
    }

    /**
     * Done stays disabled until `onEncodingFinished`, so it cannot start a second encoder while
     * one runs.
     */
    private fun startEncoding() {
        DebugLog.log("[5. EXPORT ENCODING] Starting encoding process for ${caseFiles.size} files")
        val btn: Button? = view?.findViewById(R.id.btnMediaEditDone)
        btn?.isEnabled = false
        filesToEncode = collectFilesNeedingEncode(caseFiles)
        filesToEncode?.let { videos ->
            DebugLog.log("[5. EXPORT ENCODING] ${videos.size} videos require encoding")
            val encoder = VideoEncoder(videos, this, this)
            encoder.start()
        }
    }

    /**
     * With no dirty videos, the result is returned at once without encoding.
     */
    private fun onDoneClick() {
        if (hasVideosNeedingEncode()){
            startEncoding()
        } else {
            saveCase()
        }
    }

    /**
     * Returns true if there is at least one file that needs encoding
     */
    private fun hasVideosNeedingEncode(): Boolean {
        caseFiles.forEach {
            if (it.isNonImage && it.isDirty)
                return true
        }
        return false
    }

    /**
     * This signature matches `DialogInterface.OnClickListener`, so it can be passed as a method
     * reference. Both arguments are ignored.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deleteCurrentScene()
    }

    private var caseFiles = mutableListOf<net.fenratix.android.cases.models.CaseFile>()

    /**
     * Indexes by the pager's current page. An index outside the list throws instead of yielding
     * null.
     */
    private fun getCurrentFile(): net.fenratix.android.cases.models.CaseFile? = caseFiles[mediaEditCaseViewPager.currentItem]

    /**
     * The page is saved first so that the display reopens on it after the editor. Videos always go
     * to the effects activity, whichever tool was picked.
     */
    private fun onAdjustClick() {
        getCurrentFile()?.let { file ->
            saveStartingItem(mediaEditCaseViewPager.currentItem)
            if (file.isNonImage) {
                openVideoEffects(file)
            } else {
                activity?.showFragment(MediaEditPositionImageFrag.create(file))
            }
        } ?: run {
            Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Unlike the adjust and effect actions, this shows no message when there is no current file.
     */
    private fun onBrightnessClick() {
        getCurrentFile()?.let { file ->
            saveStartingItem(mediaEditCaseViewPager.currentItem)
            if (file.isNonImage) {
                openVideoEffects(file)
            } else {
                activity?.showFragment(MediaEditBrightnessFrag.newInstance(file))
            }
        }
    }

    private fun onContrastClick() {
        getCurrentFile()?.let {
            saveStartingItem(mediaEditCaseViewPager.currentItem)
            if (it.isNonImage) {
                openVideoEffects(it)
            } else {
                activity?.showFragment(MediaEditContrastFrag.newInstance(it))
            }
        }
    }

    private fun onEffectClick() {
        getCurrentFile()?.let {
            if (it.isNonImage) {
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                openVideoEffects(it)
            } else {
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                activity?.showFragment(MediaEditImageEffectSelectionFrag.newInstance(it))
            }
        } ?: run {
            Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show()
        }
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * A result path whose file is missing is ignored. For a video, both the file and the upload
     * file point at the result, rotation resets to 0 and the cache is invalidated. The file is
     * flagged for upload and replaced in the case. Then the list is rebuilt from the activity, and
     * reassigning the adapter makes the pager rebuild its pages before the page is restored.
     */
    private fun applyEditedVideo(resultPath: String) {
        val caseFile = getCurrentFile() ?: return
        val file = java.io.File(resultPath)
        if (!file.exists()) {
            return
        }
        val mutableCaseFile = caseFile.asMutable()
        if (mutableCaseFile.isNonImage) {
            mutableCaseFile.setFile(file)
            mutableCaseFile.setUploadFile(file)
            mutableCaseFile.setRotation(0)
            mutableCaseFile.invalidateCache()
        } else {
            mutableCaseFile.setFile(file)
        }
        mutableCaseFile.needsUpload = true
        activity?.getCurrentCase()?.replaceFile(mutableCaseFile)
        val currentItem = mediaEditCaseViewPager.currentItem
        refreshItems(currentItem)
        mediaEditCaseViewPager.adapter = pagerAdapter
        mediaEditCaseViewPager.setCurrentItem(currentItem)
    }

    /**
     * A url starting with https is used as is. Otherwise a mutable file whose local file exists
     * gives its absolute path. Failing both, the raw url is used, even if it is not https. A null
     * or empty result only shows a toast.
     */
    private fun openVideoEffects(caseFile: net.fenratix.android.cases.models.CaseFile) {
        val url = caseFile.sourceUrl
        // Prefer a remote https url, then an existing local file, else the raw url
        val videoPath = (if (!url.isNullOrEmpty() && url.startsWith("https://")) {
            url
        } else if (caseFile is MutableCaseFile) {
            caseFile.getFile()?.takeIf { it.exists() }?.absolutePath
        } else {
            null
        }) ?: url

        if (videoPath.isNullOrEmpty()) {
            Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show()
            return
        }
        // The effects library is initialized with a default config on every launch, before the
        // activity starts.
        EffectsInitializer.initialize(requireContext(), EffectsConfig())
        val intent = Intent(activity, VideoEffectsActivity::class.java).apply {
            putExtra("video_path", videoPath)
        }
        videoEffectsLauncher.launch(intent)
    }

    /**
     * The new title is written back into the case through `replaceFile` on a mutable copy.
     */
    override fun onTitleChanged(file: net.fenratix.android.cases.models.CaseFile, newTitle: CharSequence) {
        file.asMutable().let {
            it.setTitle(newTitle.toString())
            activity?.getCurrentCase()?.replaceFile(it)
        }
    }

    /**
     * Copies the activity's files into a new list, so moves and removals made here do not touch
     * the activity's list until they are pushed back. Both adapters get the same list and selected
     * position.
     */
    fun refreshItems(currentItem: Int) {
        caseFiles = activity?.allCaseFiles?.let { ArrayList(it) } ?: ArrayList()
        thumbnailAdapter.updateCaseFiles(caseFiles)
        thumbnailAdapter.setSelectedPosition(currentItem)
        pagerAdapter.caseFiles = caseFiles
        pagerAdapter.selectedPosition = currentItem
        pagerAdapter.notifyDataSetChanged()
        mediaEditCaseViewPager.setCurrentItem(currentItem)
    }

    /**
     * A page at or past the end resets quick post on the activity. Otherwise the scroll is posted
     * to the UI thread, so the encoder may call this from another thread.
     */
    override fun scrollToPage(requestedPage: Int) {
        if (requestedPage >= caseFiles.size) {
            activity?.resetQuickPost()
        } else {
            activity?.runOnUiThread {
                mediaEditCaseViewPager.setCurrentItem(requestedPage, true)
                thumbnailAdapter.setSelectedPosition(requestedPage)
            }
        }
    }

    override fun onFileChanged(caseFile: net.fenratix.android.cases.models.CaseFile, index: Int) {
    }

    override fun onEncodingProgress(progress: Float) {
    }

    /**
     * Done is enabled again in both outcomes. On error the pending videos are dropped and a
     * message is shown without returning the case; on success the case is returned.
     */
    override fun onEncodingFinished(hasError: Boolean) {
        val btn: Button? = requireView().findViewById(R.id.btnMediaEditDone)
        btn?.isEnabled = true
        if (hasError){
            filesToEncode?.clear()
            showError(getString(R.string.media_edit_unable_to_encode))
        } else {
            saveCase()
        }
    }

    override fun onEncodingError(error: String) {
    }

    override fun findCaseFileView(caseFile: MutableCaseFile): CaseFileView? {
        val index = caseFiles.indexOf(caseFile)
        scrollToPage(index)
        // Relies on each pager page being tagged with its index. The scroll above brings the page
        // on screen first. A page not created yet, or a file not in the list, gives null.
        return mediaEditCaseViewPager.findViewWithTag<View>(index) as? CaseFileView
    }

    /**
     * Assigned in `onViewCreated`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var mediaEditCaseViewPager: ViewPager
    /**
     * Set in `onAttach`; the cast throws if the host is not a `CaseMediaActivity`.
     */
    private var activity: CaseMediaActivity? = null

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.frag_media_edit_display, null)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as CaseMediaActivity
    }

    /**
     * The launcher is registered in `onCreate`, as the Activity Result API requires before the
     * fragment starts. Only result code 100 with a result path applies an edit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoEffectsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == 100) {
                result.data?.getStringExtra("result_video_path")?.let { resultPath ->
                    applyEditedVideo(resultPath)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        (inflater).inflate(R.menu.menu_media_edit, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Delete only opens a confirmation, and its positive button runs `onDeleteConfirmed`. The item
     * counts as handled even when there is no activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_delete) {
            activity?.let { act ->
                val dialog = MaterialAlertDialogBuilder(act)
                dialog.setTitle(getString(R.string.media_edit_delete_confirm))
                dialog.setMessage(getString(R.string.media_edit_are_you_sure_you_want_to_delete_this))
                dialog.setPositiveButton(getString(R.string.delete).uppercase(Locale.getDefault()), this::onDeleteConfirmed)
                dialog.setNegativeButton(getString(android.R.string.cancel).uppercase(Locale.getDefault()), null)
                dialog.show()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.setScreen(activity, "Edit case - scenes")
        AnalyticsTracker.trackScreen(activity, "Edit case - scenes")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mediaEditCaseViewPager = view.findViewById(R.id.media_edit_case_view_pager)
        val imageRecycler = view.findViewById<RecyclerView>(R.id.media_edit_case_thumbnail_recycler)
        val adjust = view.findViewById<MaterialTextView>(R.id.media_edit_adjust)
        val brightness = view.findViewById<MaterialTextView>(R.id.media_edit_brightness)
        val contrast = view.findViewById<MaterialTextView>(R.id.media_edit_contrast)
        val edit = view.findViewById<ServerButton>(R.id.btnMediaEditEdit)
        val done = view.findViewById<ServerButton>(R.id.btnMediaEditDone)

        imageRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Keeps up to 4 pages alive on each side of the current one, so `findViewWithTag` can
        // still reach nearby pages.
        mediaEditCaseViewPager.offscreenPageLimit = 4
        adjust.setOnClickListener(adjustClickListener)
        brightness.setOnClickListener(brightnessClickListener)
        contrast.setOnClickListener(contrastClickListener)
        edit.setOnClickListener(effectClickListener)
        done.setOnClickListener(doneClickListener)
        val toolbar = view.findViewById<Toolbar>(R.id.tbMediaEdit)
        activity?.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(this::onNavigationClick)
        activity?.supportActionBar?.setDisplayShowTitleEnabled(false)
        setHasOptionsMenu(true)
        // Without arguments the display opens on page 0.
        setupPagerAndThumbnails(arguments?.getInt(KEY_ITEM) ?: 0)
    }

    /**
     * Writes into the existing arguments bundle; when there are none, nothing is stored.
     */
    private fun saveStartingItem(startingItem: Int) {
        arguments?.apply {
            putInt(KEY_ITEM, startingItem)
        }
        setArguments(arguments)
    }
}
