package net.fenratix.android.launch.verification.composable.element

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData

import caseedit.EditCompleteListener
import camera.MediaCaptureProvider
import camera.PageChangeListener

import app.camera.FragmentContainer

import java.io.File

import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.media.AdjustPositionFragment
import net.fenratix.android.media.BrightnessFragment
import net.fenratix.android.media.ContrastEditFragment
import net.fenratix.android.media.MediaReceiver
import net.fenratix.android.signup.ProfilePhotoReviewFragment as PhotoReviewFragment
import net.fenratix.android.utils.WindowUtils

import theme.AppTheme

/**
 * Compose picks one of five fragment screens from inCaseFlow, the three edit flags and the
 * observed caseFile, and the fragment callbacks below change those values to move from capture to
 * review to editing and back.
 */
class MediaCameraActivity : AppCompatActivity(), MediaReceiver, PhotoReviewFragment.PhotoReviewCallbacks,
    PhotoReviewFragment.PhotoEditorActions, PageChangeListener, EditCompleteListener {

    /**
     * Observed through observeAsState in setContent, so each new value recomposes the screen; it
     * stays null until the first capture.
     */
    val caseFile: MutableLiveData<MutableCaseFile> by lazy { MutableLiveData<MutableCaseFile>() }
    /**
     * When true, the capture fragment gets enablePhotoOnly; when false, it gets enableProfileMode.
     */
    private var backCamera = false
    private var customText: String? = null
    /**
     * Holds the id of the container that last received a fragment, not a tab index;
     * saveFragmentState uses it as the key into savedStates.
     */
    private var currentTab = 0
    /**
     * Maps a container id to that container's last saved fragment state and survives recreation
     * under "ContainerKey".
     */
    private var savedStates = SparseArray<Fragment.SavedState>()

    // ====================== State Variables ======================
    private var inCaseFlow: MutableState<Boolean> = mutableStateOf(false)
    private var isRetaking: MutableState<Boolean> = mutableStateOf(false)
    private var isEditingContrast: MutableState<Boolean> = mutableStateOf(false)
    private var isEditingPosition: MutableState<Boolean> = mutableStateOf(false)

    // ====================== Flag Getters ======================
    fun getRetakeFlag(): MutableState<Boolean> = isRetaking
    fun getContrastFlag(): MutableState<Boolean> = isEditingContrast
    fun getPositionFlag(): MutableState<Boolean> = isEditingPosition
    fun getInCaseFlowFlag(): MutableState<Boolean> = inCaseFlow

    // ====================== Compose Setup ======================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowUtils.configure(this, null, null, false, false)
        // Later callbacks on the same dispatcher, such as each screen's enabled BackHandler, take
        // precedence, so handleBack runs only when none of them is active.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
        // Read again on every creation, so a recreated activity keeps the same camera mode and
        // title.
        backCamera = intent.getBooleanExtra("back_camera", false)
        customText = intent.getStringExtra("add_custom_text")
        if (savedInstanceState != null) {
            // If no array was stored, the empty map is kept; a missing "CurrentTabKey" reads as 0.
            savedStates = savedInstanceState.getSparseParcelableArray("ContainerKey")
                ?: savedStates
            currentTab = savedInstanceState.getInt("CurrentTabKey")
        }

        setContent {
            AppTheme {
                val currentCaseFile = caseFile.observeAsState().value

                // Checked in order: retake, then contrast, then position. The open-editor methods
                // set exactly one of the three flags, so only one branch matches.
                when {
                    inCaseFlow.value -> {
                        // If the case file is null while still in case flow, for example after
                        // onCancelRequested, nothing is drawn.
                        currentCaseFile?.let {
                            when {
                                // The retake flag is set by openBrightnessEditor and shows the
                                // brightness editor; it is cleared by resetEditFlags or one of the
                                // other open-editor calls.
                                isRetaking.value -> CameraEditBrightness(caseFile = it)
                                isEditingContrast.value -> CameraEditContrast(caseFile = it)
                                isEditingPosition.value -> CameraEditPosition(caseFile = it)
                                else -> CameraTakenScreen(caseFile = it) // REVIEW screen
                            }
                        }
                    }

                    else -> CameraScreen() // DEFAULT camera
                }
            }
        }
    }

    @Composable
    fun CameraScreen() {
        // A new capture fragment is built and configured on each composition of this function
        // before it is handed to the container.
        val mediaCaptureFragment = MediaCaptureProvider().create()
        if (!backCamera) mediaCaptureFragment.enableProfileMode()
        else mediaCaptureFragment.enablePhotoOnly()
        customText?.let { mediaCaptureFragment.setCustomTitle(it) }

        Scaffold(
            topBar = {},
            containerColor = Color(0xFF021740)
        ) { innerPadding ->
            FragmentContainer(
                modifier = Modifier.fillMaxWidth()
                    .padding(innerPadding),
                commit = fragmentContent(
                    mediaCaptureFragment,
                    tag = "Media_capture"
                ),
            )
            // Back here returns RESULT_OK with "onBack" set to true, while a saved photo returns
            // RESULT_OK with "image", so callers tell the two apart by the extra.
            BackHandler(enabled = true) {
                val resultIntent = Intent().apply { putExtra("onBack", true) }
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
    }

    @Composable
    fun CameraTakenScreen(caseFile: MutableCaseFile) {
        // Built from the currently observed case file; the !! at the commit throws if forCaseFile
        // returned null.
        val review = PhotoReviewFragment.forCaseFile(caseFile, true)

        Scaffold(
            topBar = {},
            containerColor = Color(0xFF021740)
        ) { innerPadding ->
            FragmentContainer(
                modifier = Modifier.fillMaxWidth()
                    .padding(innerPadding),
                commit = fragmentContent(
                    fragment = review!!,
                    tag = "Media_taken"
                )
            )
            BackHandler(enabled = true) {
                // Leaves the case flow and returns to CameraScreen; caseFile keeps its value.
                inCaseFlow.value = false
            }
        }
    }

    /** An editor fragment on its own screen; back clears the edit flags. */
    @Composable
    private fun EditorScreen(fragment: Fragment, tag: String) {
        Scaffold(
            topBar = {}
        ) { innerPadding ->
            FragmentContainer(
                modifier = Modifier.fillMaxWidth()
                    .padding(innerPadding),
                commit = fragmentContent(fragment = fragment, tag = tag),
            )
            BackHandler(enabled = true) { resetEditFlags() }
        }
    }

    @Composable
    fun CameraEditContrast(caseFile: MutableCaseFile) {
        // The activity is the completion listener, so a finished edit arrives in onCaseUpdated.
        val contrastFragment =
            ContrastEditFragment.newInstance(caseFile).apply { setOnCompleteListener(this@MediaCameraActivity) }
        EditorScreen(contrastFragment, "Media_edit_contrast")
    }

    @Composable
    fun CameraEditBrightness(caseFile: MutableCaseFile) {
        val brightnessFragment =
            BrightnessFragment.create(caseFile).apply { setOnCompleteListener(this@MediaCameraActivity) }
        EditorScreen(brightnessFragment, "Media_edit_brightness")
    }

    @Composable
    fun CameraEditPosition(caseFile: MutableCaseFile) {
        val positionFragment = AdjustPositionFragment.newInstance(caseFile).apply {
            setOnCompleteListener(this@MediaCameraActivity)
        }
        EditorScreen(positionFragment, "Media_edit_position")
    }

    // ====================== Flow Methods ======================
    override fun onMediaCaptured(caseFile: MutableCaseFile) {
        // The flag is set before the value. Both changes are read in the same recomposition, so
        // the review screen shows the new file.
        inCaseFlow.value = true
        this.caseFile.value = caseFile
    }

    override fun onCaseMediaCaptured(caseFile: MutableCaseFile) {
        inCaseFlow.value = true
        this.caseFile.value = caseFile
    }

    override fun onCancelRequested() {
        // Deletes the file through the case file itself before dropping the reference; inCaseFlow
        // stays true, so the case-flow branch renders nothing until it is cleared.
        caseFile.value?.delete()
        caseFile.value = null
    }

    override fun onCaseUpdated(updatedCaseFile: MutableCaseFile) {
        // Replaces the case file with the edited one. Clearing the flags afterwards falls through
        // to the review screen showing the update.
        caseFile.value = updatedCaseFile
        resetEditFlags()
    }

    override fun onVideoCaptured(
        imageFile: File?,
        aspectRatio: CaseFile.Size,
        position: Int
    ) {
        TODO("Not yet implemented")
    }

    override fun onBackFromCamera() {
        inCaseFlow.value = false
    }

    override fun resetEditFlags() {
        isRetaking.value = false
        isEditingContrast.value = false
        isEditingPosition.value = false
    }

    /**
     * This sets the retake flag, which shows the brightness editor.
     */
    override fun openBrightnessEditor(caseFile: CaseFile?) {
        // A null argument passes the cast, but a CaseFile that is not a MutableCaseFile throws
        // ClassCastException.
        this.caseFile.value = caseFile as MutableCaseFile?
        isRetaking.value = true
        isEditingContrast.value = false
        isEditingPosition.value = false
    }

    override fun onPhotoMissing() {
        inCaseFlow.value = false
    }

    override fun openContrastEditor(caseFile: CaseFile?) {
        this.caseFile.value = caseFile as MutableCaseFile?
        isRetaking.value = false
        isEditingContrast.value = true
        isEditingPosition.value = false
    }

    override fun openAdjustEditor(caseFile: CaseFile?) {
        this.caseFile.value = caseFile as MutableCaseFile?
        isRetaking.value = false
        isEditingContrast.value = false
        isEditingPosition.value = true
    }

    override fun onPhotoSaved(photo: File?) {
        // The File goes in as a Serializable extra under "image"; the activity then finishes with
        // RESULT_OK.
        val intent = Intent().apply { putExtra("image", photo) }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists the container state map and the last container id so that onCreate can restore
        // them after recreation.
        outState.putSparseParcelableArray("ContainerKey", savedStates)
        outState.putInt("CurrentTabKey", currentTab)
    }

    override fun onPageChanged(position: Int) {}

    /**
     * Returns a FragmentTransaction extension that the container runs with its own id. State is
     * saved before replace, while the outgoing fragment can still be found by its id.
     */
    private fun fragmentContent(fragment: Fragment, tag: String): FragmentTransaction.(Int) -> Unit =
        { containerId ->
            saveFragmentState(supportFragmentManager, containerId, fragment)
            replace(containerId, fragment, tag)
        }

    // Pops the child back stack of the visible fragment if it has one, otherwise closes the screen.
    private fun handleBack() {
        val fragments = supportFragmentManager.fragments
        // Fragments are checked in the manager's order, and the first visible one with a non-empty
        // child back stack handles the back press.
        for (fragment in fragments) {
            if (fragment != null && fragment.isVisible) {
                val childFragmentManager = fragment.childFragmentManager
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                    return
                }
            }
        }
        // Finishes without calling setResult, unlike the BackHandler in CameraScreen.
        finish()
    }

    // Stores the state of the fragment in the previous container and restores any saved state for the new one.
    private fun saveFragmentState(fragmentManager: FragmentManager, containerId: Int, fragment: Fragment) {
        // For example, with currentTab 10 and a new container 20, the fragment in container 10 has
        // its state stored under key 10, currentTab becomes 20, and the new fragment gets whatever
        // was stored under 20, or null if nothing was.
        val currentFragment = fragmentManager.findFragmentById(currentTab)
        if (currentFragment != null) {
            savedStates.put(currentTab, fragmentManager.saveFragmentInstanceState(currentFragment))
        }
        currentTab = containerId
        // Must run before the replace in fragmentContent adds the fragment, since initial saved
        // state can only be set on a fragment that is not yet added.
        fragment.setInitialSavedState(savedStates.get(containerId))
    }

    companion object

}
