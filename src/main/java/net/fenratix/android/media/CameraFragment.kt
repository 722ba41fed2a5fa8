/*
 * Shows a live camera preview for taking photos and recording video, and lets the user pick images
 * or videos from the gallery; every result goes to the hosting activity, which must implement
 * MediaReceiver. onViewCreated starts the camera if permissions are granted, and otherwise asks
 * for them first; startCamera then gets the camera provider and bindCamera rebuilds and binds the
 * preview, photo and video use cases. The camera-switch and flash buttons only change fields and
 * then call startCamera again, because bindCamera is the only place those fields take effect. The
 * image and video buttons and the Compose pager share the view model's page index, and the pager's
 * page decides the UI state that the collector in onViewCreated applies to the buttons. Mode
 * setters such as enableProfileMode must run before onViewCreated, because the title, button
 * visibility and first camera choice are all read there.
 */
package net.fenratix.android.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.net.toFile
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.textview.MaterialTextView
import compose.CameraPager
import kotlinx.coroutines.launch
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.MessageDialogs
import app.cases.ui.MediaPicker
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Captured photos are reported through onMediaCaptured, recorded videos through onVideoCaptured
 * and gallery picks through onCaseMediaCaptured, each on the activity cast to MediaReceiver.
 */
class CameraFragment : MediaCaptureBase() {

    companion object {
        /**
         * Built once per process, so the storage permission is added only when the device runs API
         * 28 or lower; hasPermissions treats the camera as usable only when every entry in this
         * array is granted.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO
        ).apply {
            // Request storage permission only for API <= 28
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()
    }

    /**
     * When set, the title changes, the video and mic controls are hidden, back navigation is
     * removed and the pager has a single page.
     */
    private var profileMode = false
    /**
     * Hides the video and mic controls and limits the pager to one page, like profile mode, but
     * keeps the rear camera and back navigation.
     */
    private var photoOnly = false
    /**
     * Assigned in onViewCreated, so launchMediaPicker can only be used after the view has been
     * created.
     */
    private lateinit var pickMultipleMedia: ActivityResultLauncher<PickVisualMediaRequest>

    /**
     * Holds whatever the last successful bindToLifecycle call returned.
     */
    private var camera: Camera? = null
    private var customTitle: String? = null
    /**
     * Replaced with a new instance on every bindCamera call, and null until the first bind
     * succeeds, in which case takePicture does nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    /**
     * Non-null from the moment a recording starts until it is stopped or ends in an error;
     * updateRecordingState uses this to ignore a second start request.
     */
    private var activeRecording: Recording? = null
    private lateinit var cameraExecutor: ExecutorService

    // Flash mode (applies to image capture)
    private var flashMode = 2 // use 2 by default (0=AUTO,1=ON,2=OFF)
    /**
     * The value bindCamera gives to the ImageCapture builder; the flash click handler keeps it in
     * step with flashMode.
     */
    private var imageFlashMode = ImageCapture.FLASH_MODE_OFF // 0=AUTO,1=ON,2=OFF
    private val viewModel: CameraDataViewModel by viewModels()
    private var micEnabled = true
    /**
     * Read only by bindCamera; enableProfileMode clears it so that the first bind picks the front
     * camera.
     */
    private var useRearCamera = true // <-- track the current camera

    /**
     * Starts the camera unless the user denied at least one requested permission; in that case a
     * toast is shown and the camera is not started.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            var allGranted = true
            // An empty result map skips the denial check and still reaches startCamera.
            if (permissions.isNotEmpty()) {
                for (entry in permissions.entries) {
                    if (!entry.value) {
                        allGranted = false
                        break
                    }
                }
                if (!allGranted) {
                    Toast.makeText(
                        requireContext(),
                        "Permissions required to use camera",
                        Toast.LENGTH_LONG
                    ).show()
                    return@registerForActivityResult
                }
            }
            // If binding fails later for lack of permission, startCamera and bindCamera show their
            // own failure toast and finish the activity.
            startCamera()
        }

    /**
     * The base class calls this to build the content view; a null inflater is treated as a fatal
     * error instead of returning an empty view.
     */
    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so layout parameters are not taken from the container.
        return inflater?.inflate(R.layout.fragment_camera2, null)
            ?: throw Exception("The inflater was null for the camera fragment. A problem with Fragment")
    }

    /**
     * Takes effect only if called before onViewCreated, where it replaces the title chosen from
     * the mode flags.
     */
    override fun setCustomTitle(title: String) {

        customTitle = title
    }

    /**
     * Must be called before onViewCreated for the video button, mic toggle and second pager page
     * to be hidden.
     */
    override fun enablePhotoOnly() {
        photoOnly = true
    }

    /**
     * Must be called before onViewCreated; clearing the rear-camera flag here makes the very first
     * bind use the front camera.
     */
    override fun enableProfileMode() {
        profileMode = true
        this.useRearCamera = false
    }


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before startCamera is called, and shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Request camera permissions if needed
        if (hasPermissions()) {
            startCamera()
        } else {
            requestPermissions()
        }

        // The contract caps a single pick at 5 items; the callback gets an empty list when the
        // user closes the picker without choosing anything.
        pickMultipleMedia =
            registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(5)) { uris ->
                // Callback is invoked after the user selects media items or closes the photo picker.
                if (uris.isNotEmpty()) {
                    // The count goes to the activity before any item is processed, so the receiver
                    // knows how many handleSelectedUri calls will follow, including ones that fail
                    // and report nothing.
                    Log.d("PhotoPicker", "Number of items selected: ${uris.size}")
                    (activity as MediaReceiver).onCaseMediaCount(uris.size)
                    uris.forEach { uri ->
                        handleSelectedUri(uri)
                    }
                } else {
                    Log.d("PhotoPicker", "No media selected")
                }
            }


        // Set up Compose pager for action buttons
        view.findViewById<ComposeView>(R.id.capture_type_pager).setContent {

            // The buttons below never call the camera directly: they only change the view model's
            // page, and CameraControls scrolls the pager to match.
            CameraControls(viewModel)
        }

        // Update toolbar title based on mode
        val toolbarTitle = view.findViewById<Toolbar>(R.id.tbMediaCapture)
        // Profile mode is checked before photo-only mode, so it wins when both flags are set.
        toolbarTitle.title = when {
            profileMode -> "Add a profile photo"
            photoOnly -> "Add a photo"
            else -> getString(R.string.case_add_photo_or_video)
        }

        // A custom title, if any, overrides the mode-based title set just above.
        customTitle?.let {
            toolbarTitle.title = it
        }

        // Gallery button click handler


        view.findViewById<MaterialTextView>(R.id.media_capture_gallery).setOnClickListener {

            Logger.i(
                "On Android ${Build.VERSION.SDK_INT} starting the process of selecting images and video from the gallery..."
            )
            // API 28 and higher use the system multi-select picker; older versions go through
            // MediaPicker, and its result comes back through onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Logger.i("Launching new picker")
                launchMediaPicker()
            } else {
                Logger.i("Launching old picker")
                MediaPicker().requestMediaPicker(
                    this,
                    !profileMode
                )
            }
        }

        // Image button click handler
        view.findViewById<MaterialTextView>(R.id.image_capture_button).setOnClickListener {
            // Page 0 is the photo page; the pager effect in CameraControls then maps it to the
            // Idle state.
            viewModel.updateSelectedPage(0)
        }
        // Wire up camera switch and flash icons
        view.findViewById<AppCompatImageView>(R.id.capture_switch_camera).setOnClickListener {
            // The icon is updated before the rebind, and bindCamera unbinds everything before
            // binding to the newly chosen camera.
            useRearCamera = !useRearCamera
            (it as AppCompatImageView).setImageResource(
                if (useRearCamera) R.drawable.ic_camera_rear else R.drawable.ic_camera_front
            )
            startCamera()
        }

        view.findViewById<AppCompatImageView>(R.id.capture_flash_type).setOnClickListener {
            // Cycles through 2, 0, 1 and back to 2: from the default 2, one tap gives 3, which
            // wraps to 0 (auto); a second tap gives 1 (on); a third gives 2 (off).
            flashMode = (flashMode + 1).let { if (it > 2) 0 else it }
            // Each branch keeps the icon and the ImageCapture constant in step with the new value.
            when (flashMode) {
                0 -> {
                    (it as AppCompatImageView).setImageResource(R.drawable.ic_flash_auto)
                    imageFlashMode = ImageCapture.FLASH_MODE_AUTO
                }

                1 -> {
                    (it as AppCompatImageView).setImageResource(R.drawable.ic_flash_on)
                    imageFlashMode = ImageCapture.FLASH_MODE_ON
                }

                2 -> {
                    (it as AppCompatImageView).setImageResource(R.drawable.ic_flash_off)
                    imageFlashMode = ImageCapture.FLASH_MODE_OFF
                }
            }
            // The rebind is needed because the flash mode is fixed when bindCamera builds a new
            // ImageCapture.
            startCamera()
        }

        // Handle mic icon visibility and state
        val micButton = view.findViewById<AppCompatImageView>(R.id.capture_activate_mic)
        // The same mode check hides the video button below, so the mic toggle is only available
        // when video can be recorded.
        if (profileMode || photoOnly) {
            // Hide mic toggle icon
            micButton.visibility = View.GONE
        } else {
            micButton.visibility = View.VISIBLE
            // Set initial mic icon and click handler
            micButton.setImageResource(if (micEnabled) R.drawable.ic_mic else R.drawable.outline_mic_off)
            micButton.setOnClickListener {
                // Only changes the flag; it is read when a recording starts, so toggling during a
                // recording does not change that recording's audio.
                micEnabled = !micEnabled
                updateMicIcon()
            }
        }

        // Handle video button visibility
        val videoButton = view.findViewById<MaterialTextView>(R.id.video_capture_button)
        // In profile and photo-only modes the video button is hidden and has no click handler.
        if (profileMode || photoOnly) {
            videoButton.visibility = View.GONE
        } else {
            videoButton.visibility = View.VISIBLE
            videoButton.setOnClickListener { viewModel.updateSelectedPage(1) }
        }
        // Runs after the title is set, so the toolbar installed as the action bar already shows
        // the chosen title.
        setupToolbar()

        // Observe UI state changes and update UI elements accordingly with lifecycle awareness
        lifecycleScope.launch {
            // Collects only while the fragment is at least STARTED, and resumes collecting when it
            // returns to that state.
            viewModel.uiStateFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    when (state) {
                        // Hides the mic toggle, sets the image and gallery labels to light grey
                        // and the video label to the highlight colour, then stops any recording in
                        // progress.
                        CameraDataViewModel.UiState.Idle -> {
                            view.findViewById<AppCompatImageView>(R.id.capture_activate_mic).visibility =
                                View.GONE

                            // Grey out image button
                            view.findViewById<MaterialTextView>(R.id.image_capture_button)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.image_capture_button).context,
                                        R.color.fenratix_color_light_grey_1
                                    )
                                )
                            // Grey out gallery button
                            view.findViewById<MaterialTextView>(R.id.media_capture_gallery)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.media_capture_gallery).context,
                                        R.color.fenratix_color_light_grey_1
                                    )
                                )
                            // Highlight video button
                            view.findViewById<MaterialTextView>(R.id.video_capture_button)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.video_capture_button).context,
                                        R.color.fenratix_palette_almost_white_blue
                                    )
                                )
                            // Stop any active recording
                            updateRecordingState(false)
                        }

                        // Shows the mic toggle with an icon matching micEnabled, and highlights
                        // the image and gallery labels while greying the video label.
                        CameraDataViewModel.UiState.Active -> {
                            view.findViewById<AppCompatImageView>(R.id.capture_activate_mic)
                                .apply {
                                    visibility = View.VISIBLE
                                    setImageResource(if (micEnabled) R.drawable.ic_mic else R.drawable.outline_mic_off)
                                }

                            // Highlight image and gallery buttons, grey out video button
                            view.findViewById<MaterialTextView>(R.id.image_capture_button)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.image_capture_button).context,
                                        R.color.fenratix_palette_almost_white_blue
                                    )
                                )
                            view.findViewById<MaterialTextView>(R.id.media_capture_gallery)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.media_capture_gallery).context,
                                        R.color.fenratix_palette_almost_white_blue
                                    )
                                )
                            view.findViewById<MaterialTextView>(R.id.video_capture_button)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        view.findViewById<MaterialTextView>(R.id.video_capture_button).context,
                                        R.color.fenratix_color_light_grey_1
                                    )
                                )
                        }
                    }
                }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results carrying request code 1362 with RESULT_OK are handled; cancelled or other
        // results are ignored.
        super.onActivityResult(requestCode, resultCode, data)
        // Legacy media picker result
        if (requestCode == 1362 && resultCode == Activity.RESULT_OK) {
            // Handle multiple picked items
            val clipData = data?.clipData
            // A multi-item pick arrives as clip data; when clip data is missing, the single URI in
            // data is used instead.
            if (clipData != null) {
                (activity as MediaReceiver).onCaseMediaCount(clipData.itemCount)
                for (i in 0 until clipData.itemCount) {
                    handleSelectedUri(clipData.getItemAt(i).uri)
                }
            } else {
                // Get the URI of the selected image or video
                data?.data?.let { uri ->
                    (activity as MediaReceiver).onCaseMediaCount(1)
                    handleSelectedUri(uri)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enable options menu for this fragment
        setHasOptionsMenu(true)
    }

    /**
     * Both the later and skip actions come from this menu, and onOptionsItemSelected handles them
     * the same way.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Inflate the menu resource
        menuInflater.inflate(R.menu.menu_media_capture, menu)

        // Ensure skip action is hidden by default
        val skipItem: MenuItem? = menu.findItem(R.id.action_skip)
        // The safe call allows for a menu resource that has no skip item.
        skipItem?.isVisible = false
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the executor thread created in onViewCreated.
        cameraExecutor.shutdown()
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Both actions set RESULT_OK with no data before leaving, so the caller sees success
            // even though nothing was captured.
            R.id.action_later, R.id.action_skip -> {
                // CaseMediaActivity is closed through finishEditing; any other host gets an
                // ordinary back press.
                activity?.setResult(Activity.RESULT_OK, null)
                // If hosted in CaseMediaActivity, let it finish editing
                if (activity is CaseMediaActivity) {
                    (activity as CaseMediaActivity).finishEditing()
                } else {
                    activity?.onBackPressed() // Triggers back press handling
                }
                return true // Consume the event
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //region Tools Port code
    //-----------------------------------------------------
    private fun requestPermissions() {
        // The result is handled by permissionLauncher, which starts the camera only if nothing was
        // denied.
        permissionLauncher.launch(REQUIRED_PERMISSIONS)
    }

    private fun setupToolbar() {
        // The toolbar is looked up through the fragment's view and must exist there, otherwise the
        // cast activity receives a null action bar.
        val toolbar: Toolbar? = view?.findViewById<Toolbar>(R.id.tbMediaCapture)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        // Disable back navigation when in profile mode
        val pToolBar: Toolbar? = activity?.findViewById(R.id.tbMediaCapture)
        // In profile mode the navigation icon is removed, so the toolbar offers no way back.
        if (profileMode) {
            pToolBar?.navigationIcon = null
        } else {
            pToolBar?.setNavigationOnClickListener {
                activity?.onBackPressed() // Triggers back press handling
            }
        }
    }

    /**
     * Builds a new preview, photo capture and video capture on every call, then replaces whatever
     * was bound before; any failure closes the activity.
     */
    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()
        val viewFinder = view?.findViewById<PreviewView>(R.id.viewFinder)
        preview.setSurfaceProvider(viewFinder?.surfaceProvider)

        // Set up the ImageCapture use case
        val imageCaptureBuilder = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(imageFlashMode)
        // Falls back to rotation 0 when the view or its display is not available yet.
        val rotation = view?.display?.rotation ?: 0
        imageCapture = imageCaptureBuilder
            .setTargetRotation(rotation)
            .build()

        // Set up the VideoCapture use case
        val recorder = Recorder.Builder()
            .setQualitySelector(QualitySelector.from(Quality.HD))
            .build()
        // The recorder asks for HD quality; prepareRecording in updateRecordingState is called on
        // this output.
        videoCapture = VideoCapture.withOutput(recorder)

        // Select camera based on useRearCamera flag
        val cameraSelector = if (useRearCamera)
            // Chosen from useRearCamera, which the switch button toggles and profile mode clears.
            CameraSelector.DEFAULT_BACK_CAMERA
        else
            CameraSelector.DEFAULT_FRONT_CAMERA

        try {
            // Unbinding first keeps earlier use cases from staying bound alongside the new ones
            // after a switch or flash change.
            cameraProvider.unbindAll()
            // Bound to the fragment's lifecycle, so the camera follows the fragment as it starts
            // and stops.
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector,
                preview, imageCapture, videoCapture
            )
        } catch (exc: Exception) {
            // A binding failure is logged, shown as a toast and ends the activity instead of
            // leaving a dead preview.
            Log.e("CameraFragment", "Use case binding failed", exc)
            Toast.makeText(
                requireContext(),
                "Failed to bind camera: ${exc.message}",
                Toast.LENGTH_LONG
            ).show()
            activity?.finish()
        }
    }

    /**
     * Reverses hideToolsContainer: the container is made visible and then slides down from one
     * container height above its place while fading in over 200 ms.
     */
    private fun showToolsContainer() {
        view?.findViewById<View>(R.id.tools_container)?.let { toolsContainer ->
            toolsContainer.visibility = View.VISIBLE
            // Alpha and offset are reset before animating so the animation always starts from the
            // hidden position.
            toolsContainer.alpha = 0f
            toolsContainer.translationY = -toolsContainer.height.toFloat()
            toolsContainer.animate().alpha(1f).translationY(0f).setDuration(200).start()
        }
    }

    /**
     * May be called many times: at start, after permission is granted, and on each camera switch
     * or flash change.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main thread once the provider is ready, so get() returns at
        // once and binding happens on the UI thread.
        cameraProviderFuture.addListener({
            try {
                // get() throws if getting the provider failed; the catch below treats that like a
                // bind failure.
                val cameraProvider = cameraProviderFuture.get()
                bindCamera(cameraProvider)
            } catch (exc: Exception) {
                Log.e("CameraFragment", "Camera start failed", exc)
                Toast.makeText(
                    requireContext(),
                    "Failed to start camera: ${exc.message}",
                    Toast.LENGTH_LONG
                )
                    .show()
                activity?.finish()
            }


        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Saves a photo with the current ImageCapture and reports it to the activity as a
     * MutableCaseFile.
     */
    private fun takePicture() {
        // Returns quietly when the camera has not been bound yet.
        val imageCapture = imageCapture ?: return

        // Prepare output options (delegated to ViewModel)
        val outputOptions = viewModel.createImageOutputFileOptions(requireContext())

        // Both callbacks run on the main executor, so they can touch the UI and the activity
        // directly.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                // Only logs and shows a toast; nothing is sent to the activity.
                override fun onError(exc: ImageCaptureException) {
                    Logger.e("Photo capture failed: ${exc.message}", exc)
                    // requireContext throws if the fragment is no longer attached when the error
                    // arrives, so the toast is guarded and only a warning is logged.
                    try {
                        Toast.makeText(
                            requireContext(),
                            "Failed to capture photo: ${exc.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Exception) {
                        Logger.w("Failed to show toast: ${e.message}")
                    }
                }

                // Needs the saved URI to be a file URI, since toFile accepts only the file scheme;
                // a null URI or null metadata throws from the non-null assertions.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val msg = "Photo saved: ${output.savedUri}"
                    // Width and height from this metadata become the CaseFile size.
                    val metadata = viewModel.readImageMetadata(output.savedUri!!.toFile())!!

                    val size = CaseFile.Size(metadata.width, metadata.height)

                    // Built from the same saved URI that was read for metadata.
                    val file = MutableCaseFile(output.savedUri?.toFile(), size)
                    // The source rectangle is set to the unit rectangle from (0,0) to (1,1).
                    file.sourceRect = RectF(0f, 0f, 1f, 1f)

                    // The EXIF orientation from the metadata becomes the file's rotation through
                    // the view model's mapping.
                    file.setRotation(viewModel.exifOrientationToTransformation(metadata.orientation).rotation)


                    (activity as MediaReceiver).onMediaCaptured(file)
                    Log.d("CameraFragment", msg)
                }
            })
    }

    /**
     * Called by the mic toggle; the Active state branch sets the same icon directly.
     */
    private fun updateMicIcon() {
        view?.findViewById<AppCompatImageView>(R.id.capture_activate_mic)?.setImageResource(if (micEnabled) R.drawable.ic_mic else R.drawable.outline_mic_off)
    }

    //endregion

    //region Compose View UX
    //-----------------------------------------------------
    @Composable
    private fun CameraControls(viewModel: CameraDataViewModel) {
        // The pager is driven from two sides: pageIndexFlow scrolls it, and its own page in turn
        // sets the UI state.
        val currentPage by viewModel.pageIndexFlow.collectAsState()
        // Video page is only available outside profile and photo-only modes
        val pagerState = rememberPagerState(initialPage = currentPage) {
            // With two pages, page 1 is the video page; in profile and photo-only modes only page
            // 0 exists.
            if (!profileMode && !photoOnly) 2 else 1
        }
        // Sync pager state with UI state
        LaunchedEffect(currentPage) {
            // Scrolls only when the pager is not already on the requested page, so a page change
            // made by swiping does not trigger another scroll.
            pagerState.apply {
                if (this.currentPage != currentPage) {
                    animateScrollToPage(currentPage)
                }
            }
        }

        // Update UI state when user swipes
        LaunchedEffect(pagerState.currentPage) {
            // Page 0 maps to Idle and page 1 to Active; any other index falls back to Idle. For
            // example, when pageIndexFlow emits 1, the pager scrolls to page 1 and this effect
            // sets Active.
            viewModel.updateUiState(
                when (pagerState.currentPage) {
                    0 -> CameraDataViewModel.UiState.Idle
                    1 -> CameraDataViewModel.UiState.Active
                    else -> CameraDataViewModel.UiState.Idle
                }
            )
        }


        // Wraps the Compose content in the app's Material theme so it matches the surrounding
        // views.
        MdcTheme {

            Column(modifier = Modifier.fillMaxSize()) {
                // The pager receives three callbacks: take a photo, start recording and stop
                // recording.
                CameraPager(
                    { takePicture() },
                    { updateRecordingState(true) },
                    { updateRecordingState(false) },
                    pagerState
                )
            }
        }
    }

    /**
     * Passing true starts a recording only if none is active; passing false stops the active one
     * and clears it, and does nothing when none is active.
     */
    private fun updateRecordingState(recording: Boolean) {
        // Does nothing until bindCamera has created a VideoCapture.
        val videoCapture = this.videoCapture ?: return
        val activeRecording = activeRecording

        // The local copy keeps the null checks below from being affected if the field changes
        // between them.
        if (recording) {
            // A second start request while recording is ignored.
            if (activeRecording == null) {
                // disable the button until result or error
                view?.findViewById<MaterialTextView>(R.id.video_capture_button)?.isEnabled = false
                // The output file comes from the view model, and the same options object is passed
                // on to onVideoRecordEvent so the finished file can be found.
                val options = viewModel.createVideoOutputFileOptions(requireContext())
                val pendingRecording = videoCapture.output.prepareRecording(
                    requireContext(),
                    options
                )
                // Audio is recorded only if RECORD_AUDIO is granted and the mic toggle is on;
                // otherwise the video is silent.
                if (PermissionChecker.checkSelfPermission(
                        requireContext(),
                        android.Manifest.permission.RECORD_AUDIO
                    ) == PermissionChecker.PERMISSION_GRANTED && micEnabled
                ) {
                    pendingRecording.withAudioEnabled()
                }
                // Events arrive on the main executor; Start and Finalize drive the button and
                // tools-container state.
                this.activeRecording = pendingRecording.start(
                    ContextCompat.getMainExecutor(requireContext())
                ) { event -> onVideoRecordEvent(options, event) }
            }
        } else {
            // The field is cleared right after stop, so a later start request can begin a new
            // recording.
            if (activeRecording != null) {
                activeRecording.stop()
                this.activeRecording = null
            }
        }
    }


    /**
     * Handles only the Start and Finalize events; any other event type falls through the when and
     * is ignored.
     */
    private fun onVideoRecordEvent(
        options: FileOutputOptions,
        event: VideoRecordEvent
    ) {

        // Start puts the screen into recording mode; Finalize reports the result or the error and
        // then restores the controls.
        when (event) {
            is VideoRecordEvent.Start -> {
                // The video button, disabled when the start was requested, is enabled again here,
                // while the image button stays disabled for the whole recording.
                view?.findViewById<MaterialTextView>(R.id.video_capture_button)?.isEnabled = true
                view?.findViewById<MaterialTextView>(R.id.image_capture_button)?.isEnabled = false

                // Hide the tools container when video capture starts
                hideToolsContainer()
            }

            is VideoRecordEvent.Finalize -> {
                // Success reads metadata for the output file and passes the file and its size to
                // the activity.
                if (!event.hasError()) {
                    Logger.i("Video capture succeeded")

                    try {


                        // The output file is read from the same options the recording was prepared
                        // with.
                        val file = options.file
                        val metadata = viewModel.readVideoMetadata(file!!)

                        (activity as MediaReceiver).onVideoCaptured(
                            file,
                            CaseFile.Size(metadata?.width!!, metadata.height)
                        )
                    } catch (e: Throwable) {
                        // Missing metadata or a missing file triggers a thrown exception that
                        // lands here, so the user sees a toast and the activity gets nothing.
                        Logger.e("Error getting video metadata", e)
                        Toast.makeText(
                            requireContext(),
                            "Error getting video metadata",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    Log.d("CameraFragment", "Video capture succeeded")

                } else {
                    // On error the recording is closed and cleared here, so a new one can be
                    // started.
                    activeRecording?.close()
                    activeRecording = null
                    // The view model turns the error cause into the text used in both the toast
                    // and the dialog.
                    val message = viewModel.getRecordingErrorMessage(event.cause)
                    Logger.w("Video capture failed: $message")
                    Toast.makeText(
                        requireContext(),
                        "Video capture failed: $message",
                        Toast.LENGTH_SHORT
                    ).show()
                    MessageDialogs.showMessage(
                        context,
                        "Video Capture Failed",
                        message,
                        {}
                    )
                }
                // Re-enable button after capture completes
                view?.findViewById<MaterialTextView>(R.id.video_capture_button)?.isEnabled = true
                // Both buttons are re-enabled whether the recording succeeded or failed.
                view?.findViewById<MaterialTextView>(R.id.image_capture_button)?.isEnabled = true

                // Restore the tools container
                showToolsContainer()
            }
        }
    }

    /**
     * Handles a media URI picked from the gallery
     */
    private fun handleSelectedUri(uri: Uri?) {
        // Called before any checks, so it runs even for items that then fail.
        onMediaSelected()
        // Any exception below, such as a null URI, a file that cannot be resolved or missing
        // metadata, ends in the same toast, and the item is not reported.
        try {
            // The view model decides from the URI whether it is an image; everything else is
            // handled as a video.
            val isImage = viewModel.isImageMedia(requireContext(), uri)
            val size: CaseFile.Size
            val metadata: CameraDataViewModel.MediaMetadata
            // The URI is resolved to a local File before any metadata is read.
            val file = UriFileResolver.resolve(requireContext(), uri!!)

            // Images and videos use different metadata readers, but both give a width and height
            // for the size.
            if (isImage) {
                // Get metadata
                metadata = viewModel.readImageMetadata(file!!)!!
                size = CaseFile.Size(metadata.width, metadata.height)
            } else {
                // Video metadata gives only the size; orientation is applied to images alone
                // below.
                metadata = viewModel.readVideoMetadata(file!!)!!
                size = CaseFile.Size(metadata.width, metadata.height)
            }
            // Create CaseFile with metadata
            val caseFile = MutableCaseFile(file, size)

            // Set orientation based on EXIF data if it's an image
            if (isImage) {
                // Picked images get the same unit rectangle and EXIF-based rotation as photos
                // taken with the camera.
                caseFile.sourceRect = RectF(0f, 0f, 1f, 1f)
                caseFile.setRotation(
                    viewModel.exifOrientationToTransformation(
                        metadata.orientation
                    ).rotation
                )
            }

            // Notify listener
            (activity as MediaReceiver).onCaseMediaCaptured(caseFile)
        } catch (e: Exception) {
            // Logged and shown as a toast; the remaining picked items are still processed by their
            // callers.
            Logger.e("Error getting image from URI", e)
            Toast.makeText(
                requireContext(), "The selected media could not be " +
                        "accessed. Please try again.", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Slides the container up by its own height while fading it out over 200 ms, then sets it GONE
     * so it takes no layout space.
     */
    private fun hideToolsContainer() {
        view?.findViewById<View>(R.id.tools_container)?.let { toolsContainer ->
            toolsContainer.animate()
                .alpha(0f)
                .translationY(-toolsContainer.height.toFloat())
                .setDuration(200)
                .withEndAction {
                    // Runs only when the animation ends; showToolsContainer makes the container
                    // visible again.
                    toolsContainer.visibility = View.GONE
                }
                .start()
        }
    }

    /**
     * Returns false at the first permission that is not granted.
     */
    private fun hasPermissions(): Boolean {
        for (p in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    p
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Opens the picker registered in onViewCreated, limited to images and videos.
     */
    private fun launchMediaPicker() {
        // For Android 9 (API 28) or higher, launch the new MediaPicker
        pickMultipleMedia.launch(PickVisualMediaRequest(PickVisualMedia.ImageAndVideo))
    }

    //endregion


}
