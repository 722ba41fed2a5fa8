/*
 * Shows a case's files as a swipeable pager with a horizontal thumbnail strip, and lets the user
 * reorder, delete and edit them. Both adapters read the shared caseFiles list, which is reloaded
 * from the hosting CaseMediaActivity. Image edits open further fragments, and non-image files open
 * VideoEffectsActivity, whose result replaces the current file. Before any edit screen opens, the
 * current page index is saved in the fragment arguments so the view reopens on that page. Done
 * either finishes at once or first runs ExportEncoder on dirty non-image files, then renumbers
 * positions and hands the list back to the activity.
 */
package net.fenratix.android.media

import android.content.Context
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
import reorder.ReorderCallback
import effects.EffectsConfig
import effects.EffectsInitializer
import java.io.File
import java.util.Collections
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.utils.Logger
import net.fenratix.android.alvomex.VideoEffectsActivity
import net.fenratix.android.views.CaseFileView
import net.fenratix.android.views.ServerButton

/**
 * Passed as the listener to both adapters, as view provider and listener to ExportEncoder, and
 * receives title edits from CaseFileView.
 */
class MediaEditDisplayFragment :
    FenraTixBaseFragment(),
    CaseActionListener,
    ExportEncoder.ViewProvider,
    CaseFileView.TitleChangeListener,
    ExportEncoder.EncodingListener {
    /**
     * Set in onAttach by a cast, so any other host activity throws ClassCastException there; every
     * later use goes through a safe call.
     */
    private var activity: CaseMediaActivity? = null

    lateinit var mediaEditCaseViewPager: ViewPager
    /**
     * Files given to the latest ExportEncoder run; emptied when that run reports an error.
     */
    private var pendingEncodeFiles: ArrayList<MutableCaseFile>? = null
    private lateinit var videoEffectsLauncher: ActivityResultLauncher<Intent>
    /**
     * refreshPages and reloadAfterDelete replace this list with a new one, so each replacement
     * must also be handed to the adapters, which hold their own reference.
     */
    private var caseFiles: MutableList<CaseFile> = ArrayList()

    private val thumbnailAdapter: CaseListAdapter by lazy {
        CaseListAdapter(caseFiles, this)
    }
    /**
     * Built on first access, which must come after onViewCreated assigns mediaEditCaseViewPager,
     * or the lateinit read throws.
     */
    private val pagerAdapter: CaseFilePagerAdapter by lazy {
        CaseFilePagerAdapter(caseFiles, this, mediaEditCaseViewPager, true)
    }

    /**
     * Per-file progress and errors are not shown; only notifyCompleted reacts to encoding.
     */
    override fun notifyFileStarted(caseFile: CaseFile?, index: Int) {}

    override fun notifyProgress(progress: Float) {}

    override fun notifyEncodeError(error: String?) {}

    /**
     * Scrolls to the file, then finds the page by a view tag equal to its list index; the non-null
     * cast requires that page view to exist, which offscreenPageLimit helps with.
     */
    override fun getCaseFileView(caseFile: MutableCaseFile): CaseFileView {
        val index = caseFiles.indexOf(caseFile)
        scrollToPage(index)
        return mediaEditCaseViewPager.findViewWithTag<View>(index) as CaseFileView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = (context as CaseMediaActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because result launchers must be registered before the fragment
        // is started. Only result code 100 with a non-null "result_video_path" extra reaches
        // applyEditedVideo; any other result is ignored.
        videoEffectsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 100) {
                val path = result.data?.getStringExtra("result_video_path")
                if (path != null) {
                    applyEditedVideo(path)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        inflater.inflate(R.menu.menu_media_edit, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the delete action is handled here, and it asks for confirmation before
     * deleteCurrentScene runs; the menu appears because onViewCreated calls
     * setHasOptionsMenu(true).
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_delete -> {
                activity?.run {
                    MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.media_edit_delete_confirm))
                        .setMessage(getString(R.string.media_edit_are_you_sure_you_want_to_delete_this))
                        .setPositiveButton(getString(R.string.delete).uppercase(Locale.getDefault())) { _, _ ->
                            deleteCurrentScene()
                        }.setNegativeButton(getString(android.R.string.cancel).uppercase(Locale.getDefault()), null)
                        .show()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen(activity, "Edit case - scenes")
        AnalyticsTracker.sanitizeScreenName(activity, "Edit case - scenes")
    }

    /**
     * Inflated with a null parent, so the root view gets no layout params from the container.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.frag_media_edit_display, null)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Assigned first because pagerAdapter and currentCaseFile both read the pager.
        mediaEditCaseViewPager = view.findViewById(R.id.media_edit_case_view_pager)
        val thumbnailRecycler = view.findViewById<RecyclerView>(R.id.media_edit_case_thumbnail_recycler)
        val adjust = view.findViewById<MaterialTextView>(R.id.media_edit_adjust)
        val brightness = view.findViewById<MaterialTextView>(R.id.media_edit_brightness)
        val contrast = view.findViewById<MaterialTextView>(R.id.media_edit_contrast)
        val edit = view.findViewById<ServerButton>(R.id.btnMediaEditEdit)
        val done = view.findViewById<ServerButton>(R.id.btnMediaEditDone)

        thumbnailRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Keeps four pages alive on each side of the current one, which widens the range where
        // getCaseFileView can find a page by tag.
        mediaEditCaseViewPager.offscreenPageLimit = 4

        adjust.setOnClickListener(adjustClickListener)
        brightness.setOnClickListener(brightnessClickListener)
        contrast.setOnClickListener(contrastClickListener)
        edit.setOnClickListener(editClickListener)
        done.setOnClickListener(doneClickListener)

        val toolbar = view.findViewById<Toolbar>(R.id.tbMediaEdit)
        activity?.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        activity?.supportActionBar?.setDisplayShowTitleEnabled(false)
        setHasOptionsMenu(true)

        // The page comes from arguments written by newInstance or saveStartingItem, so returning
        // from an edit screen reopens on the edited page; it falls back to 0.
        setupThumbnailRecycler(arguments?.getInt("net.fenratix.android.media.key_starting_item") ?: 0)
    }

    /**
     * With no current file a toast is shown; otherwise non-image files go to video effects and
     * images to AdjustPositionFragment.
     */
    private val adjustClickListener =
        View.OnClickListener {
            val file = currentCaseFile
            if (file != null) {
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                if (file.isNonImage) {
                    openVideoEffects(file)
                } else {
                    activity?.showFragment(AdjustPositionFragment.newInstance(file))
                }
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.error_happened_try_again),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

    /**
     * Unlike adjust and edit, brightness and contrast do nothing when there is no current file.
     */
    private val brightnessClickListener =
        View.OnClickListener {
            currentCaseFile?.let {
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                if (it.isNonImage) {
                    openVideoEffects(it)
                } else {
                    activity?.showFragment(BrightnessFragment.create(it))
                }
            }
        }

    private val contrastClickListener =
        View.OnClickListener {
            currentCaseFile?.let {
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                if (it.isNonImage) {
                    openVideoEffects(it)
                } else {
                    activity?.showFragment(ContrastEditFragment.newInstance(it))
                }
            }
        }

    /**
     * Null when the pager index is outside the list, for example when caseFiles is empty and
     * currentItem is 0.
     */
    private val currentCaseFile: CaseFile?
        get() {
            return caseFiles.getOrNull(mediaEditCaseViewPager.currentItem)
        }

    /**
     * Same routing as adjust, but images open the effect selection fragment.
     */
    private val editClickListener =
        View.OnClickListener {
            val file = currentCaseFile
            if (file != null) {
                if (file.isNonImage) {
                    saveStartingItem(mediaEditCaseViewPager.currentItem)
                    openVideoEffects(file)
                    return@OnClickListener
                }
                saveStartingItem(mediaEditCaseViewPager.currentItem)
                activity?.showFragment(MediaEditImageEffectSelectionFragment.newInstance(file))
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.error_happened_try_again),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

    /**
     * Without dirty videos the result is returned at once; otherwise notifyCompleted finishes the
     * job after encoding.
     */
    private val doneClickListener =
        View.OnClickListener {
            if (hasFilesNeedingEncoding()) {
                startEncoding()
            } else {
                reindexAndSave()
            }
        }

    /**
     * Uses the same test as hasFilesNeedingEncoding. For example, [dirty image, clean video, dirty
     * video] yields only the dirty video.
     */
    private fun collectFilesNeedingEncoding(files: List<CaseFile>): ArrayList<MutableCaseFile> {
        val result = ArrayList<MutableCaseFile>()
        for (file in files) {
            if (file.isNonImage && file.isDirty) {
                val mutableFile = file.asMutable()
                Logger.log("[5. EXPORT ENCODING] Video needs encoding - File: ${mutableFile.file?.absolutePath}, Rotation: ${mutableFile.rotation}")
                result.add(mutableFile)
            }
        }
        return result
    }

    /**
     * Order matters: the adapters are attached, refreshPages loads the list, and only then does
     * ReorderCallback receive that list. The ArrayList cast holds because refreshPages always
     * assigns an ArrayList.
     */
    private fun setupThumbnailRecycler(startingItem: Int) {
        val rw = view?.findViewById<RecyclerView>(R.id.media_edit_case_thumbnail_recycler)
        rw?.adapter = thumbnailAdapter

        mediaEditCaseViewPager.adapter = pagerAdapter
        mediaEditCaseViewPager.addOnPageChangeListener(pagerAdapter)

        refreshPages(startingItem)

        val callback = ReorderCallback(caseFiles as ArrayList<CaseFile>, thumbnailAdapter)
        callback.setDragEnabled(true)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(rw)

        callback.setListener(
            object : ReorderCallback.ReorderListener {
                // After a drop, the pager jumps to the drop position, positions are renumbered
                // 0..n-1, and copies of the new order go to the case and the activity.
                override fun onDragFinished(
                    fromPosition: Int,
                    toPosition: Int,
                ) {
                    mediaEditCaseViewPager.currentItem = toPosition
                    pagerAdapter.notifyDataSetChanged()
                    for (i in caseFiles.indices) {
                        caseFiles[i].position = i
                    }
                    activity?.currentCase?.files = ArrayList(caseFiles)
                    activity?.setCaseFiles(ArrayList(caseFiles))
                }

                // Each move swaps neighbours, so [A,B,C] after moves 0→1 and then 1→2 becomes
                // [B,C,A]; moves to an index past the end are ignored.
                override fun onItemMoved(
                    fromPosition: Int,
                    toPosition: Int,
                ) {
                    if (caseFiles.size > toPosition) {
                        Collections.swap(caseFiles, fromPosition, toPosition)
                        thumbnailAdapter.updateCaseFiles(caseFiles)
                        thumbnailAdapter.notifyItemMoved(fromPosition, toPosition)
                    }
                }
            },
        )
    }

    /**
     * The new title reaches the case through replaceFile; caseFiles is not reloaded here.
     */
    override fun onTitleChanged(
        file: CaseFile,
        newTitle: CharSequence,
    ) {
        val mutableFile = file.asMutable()
        mutableFile.title = newTitle.toString()
        activity?.currentCase?.replaceFile(mutableFile)
    }

    /**
     * A position at or past the end resets quick post instead of scrolling. Otherwise the pager
     * and the thumbnail selection are updated together on the UI thread.
     */
    override fun scrollToPage(pos: Int) {
        if (pos >= caseFiles.size) {
            activity?.resetQuickPost()
        } else {
            activity?.runOnUiThread {
                mediaEditCaseViewPager.setCurrentItem(pos, true)
                thumbnailAdapter.setSelectedPosition(pos)
            }
        }
    }

    /**
     * Rewrites positions to match list order before the activity receives the case and the list.
     * It is reached from Done, after a successful encode, and from the delete paths.
     */
    private fun reindexAndSave() {
        for (i in caseFiles.indices) {
            caseFiles[i].position = i
        }
        activity?.let { it.returnResult(it.currentCase, caseFiles) }
    }

    /**
     * Also true for an empty list, since all() on no elements is true.
     */
    private fun allFilesDeleted(): Boolean = caseFiles.all { it.isDeleted }

    /**
     * Done stays disabled until notifyCompleted enables it again, so a second run cannot start
     * meanwhile.
     */
    private fun startEncoding() {
        Logger.log("[5. EXPORT ENCODING] Starting encoding process for ${caseFiles.size} files")
        val done = view?.findViewById<Button>(R.id.btnMediaEditDone)
        done?.isEnabled = false

        val filesToEncode = collectFilesNeedingEncoding(caseFiles)
        pendingEncodeFiles = filesToEncode

        Logger.log("[5. EXPORT ENCODING] ${filesToEncode.size} videos require encoding")

        ExportEncoder(filesToEncode, this, this).start()
    }

    /**
     * On error nothing is saved and a message is shown; on success it takes the same path as Done
     * without encoding.
     */
    override fun notifyCompleted(encodingError: Boolean) {
        val done = view?.findViewById<Button>(R.id.btnMediaEditDone)
        done?.isEnabled = true

        if (encodingError) {
            pendingEncodeFiles?.clear()
            showError(getString(R.string.media_edit_unable_to_encode))
        } else {
            reindexAndSave()
        }
    }

    private fun hasFilesNeedingEncoding(): Boolean =
        caseFiles.any {
            (it.isNonImage && it.isDirty)
        }

    /**
     * Marks the file deleted and removes it from the case by id. Local files are then dropped from
     * the lists; other files stay in the list marked deleted while the pager moves to an undeleted
     * neighbour. If every remaining file is deleted, the result is returned.
     */
    private fun deleteCurrentScene() {
        val selected = currentCaseFile?.asMutable()
        activity?.logAction("Delete scene", false)
        selected?.markDeleted()
        selected?.id?.let { activity?.currentCase?.deleteFileById(it) }
        selected?.let {
            // The index is read before reloadAfterDelete replaces caseFiles.
            thumbnailAdapter.notifyItemChanged(caseFiles.indexOf(it))
            pagerAdapter.notifyDataSetChanged()
            if (selected.isLocal) {
                reloadAfterDelete(it)
            } else {
                moveToNextValidItem()
            }
        }
        if (allFilesDeleted() && activity != null) {
            reindexAndSave()
        }
    }

    // Searches forward for a file that is not deleted; once the end is reached, searches backward.
    private fun moveToNextValidItem() {
        // Positions are bounded by the adapter count but index caseFiles, so both must have the
        // same length. Example: 4 pages, current 1, pages 2 and 3 deleted. The search steps up to
        // 3, setting hitMax, then walks back past 2 and past 1 (just marked deleted) and selects
        // 0. If every file is deleted, the loop stops at 0 and the page stays put.
        mediaEditCaseViewPager.adapter?.let {
            var pos = mediaEditCaseViewPager.currentItem
            val max = it.count
            var hitMax = false
            while ((pos < max - 1 && !hitMax) || pos > 0) {
                if (pos == max - 1) {
                    hitMax = true
                }
                if (pos < max - 1 && !hitMax) {
                    pos++
                    if (!caseFiles[pos].isDeleted) {
                        mediaEditCaseViewPager.currentItem = pos
                        break
                    } else {
                        if (pos == max - 1) {
                            hitMax = true
                        }
                    }
                } else if (pos > 0) {
                    pos--
                    if (!caseFiles[pos].isDeleted) {
                        mediaEditCaseViewPager.setCurrentItem(pos)
                        break
                    }
                } else {
                    break
                }
            }
        }
    }

    /**
     * Writes into the existing arguments bundle; with no arguments nothing is stored.
     */
    private fun saveStartingItem(pos: Int) {
        val args = arguments
        args?.putInt("net.fenratix.android.media.key_starting_item", pos)
        setArguments(args)
    }

    /**
     * Copies the activity's allCaseFiles into a new ArrayList, or uses an empty list without an
     * activity. Both adapters get the list and the selection before the pager moves.
     */
    fun refreshPages(pos: Int) {
        caseFiles = activity?.let { ArrayList(it.allCaseFiles) } ?: ArrayList()
        thumbnailAdapter.updateCaseFiles(caseFiles)
        thumbnailAdapter.setSelectedPosition(pos)
        pagerAdapter.caseFiles = caseFiles
        pagerAdapter.selectedPosition = pos
        pagerAdapter.notifyDataSetChanged()
        mediaEditCaseViewPager.currentItem = pos
    }

    /**
     * caseFiles becomes the list the activity returns after removal. When it is empty, quick post
     * goes back and otherwise the result is returned; else only the pager and thumbnails drop the
     * file.
     */
    private fun reloadAfterDelete(deletedFile: CaseFile) {
        activity?.currentCase?.removeFile(deletedFile)
        caseFiles = activity?.removeCaseFile(deletedFile)?.toMutableList() ?: ArrayList()
        if (caseFiles.size == 0) {
            if (activity?.isQuickPost == true) {
                activity?.onBackPressed()
            } else {
                reindexAndSave()
            }
        } else {
            pagerAdapter.removeCaseFile(deletedFile)
            thumbnailAdapter.updateCaseFiles(caseFiles)
        }
    }

    /**
     * Applies only when there is a current file and the returned path exists. Non-image files also
     * get a new upload file, rotation 0 and a cleared cache; images only swap the file. Both are
     * flagged for upload, then pages are reloaded and the adapter is reset at the same position.
     */
    private fun applyEditedVideo(path: String) {
        val existing = currentCaseFile ?: return
        val file = File(path)
        if (!file.exists()) return

        val mutableFile = existing.asMutable()
        if (mutableFile.isNonImage) {
            mutableFile.file = file
            mutableFile.setUploadFile(file)
            mutableFile.rotation = 0
            mutableFile.invalidateCache()
        } else {
            mutableFile.file = file
        }
        mutableFile.needsUpload = true
        activity?.currentCase?.replaceFile(mutableFile)

        val current = mediaEditCaseViewPager.currentItem
        refreshPages(current)
        mediaEditCaseViewPager.adapter = pagerAdapter
        mediaEditCaseViewPager.setCurrentItem(current)
    }

    /**
     * Prefers an https sourceUrl, then an existing local file of a MutableCaseFile, and otherwise
     * falls back to sourceUrl as is. For example, a null sourceUrl with a missing local file gives
     * null and shows the toast. The effects engine is initialized before each launch.
     */
    private fun openVideoEffects(caseFile: CaseFile) {
        val sourceUrl = caseFile.sourceUrl
        val videoPath = (
            if (!sourceUrl.isNullOrEmpty() && sourceUrl.startsWith("https://")) {
                sourceUrl
            } else if (caseFile is MutableCaseFile) {
                caseFile.file?.takeIf { it.exists() }?.absolutePath
            } else {
                null
            }
        ) ?: sourceUrl

        if (!videoPath.isNullOrEmpty()) {
            EffectsInitializer.initialize(requireContext(), EffectsConfig())
            val intent =
                Intent(activity, VideoEffectsActivity::class.java).apply {
                    putExtra("video_path", videoPath)
                }
            videoEffectsLauncher.launch(intent)
            return
        }
        Toast.makeText(activity, getString(R.string.error_happened_try_again), Toast.LENGTH_LONG).show()
    }

    companion object {
        fun newInstance(startingItem: Int): MediaEditDisplayFragment {
            // Negative values clamp to 0, so -1 becomes 0 while 3 stays 3.
            val pos = if (startingItem <= -1) 0 else startingItem
            val fragment = MediaEditDisplayFragment()
            val args = Bundle()
            args.putInt("net.fenratix.android.media.key_starting_item", pos)
            fragment.arguments = args
            return fragment
        }
    }
}
