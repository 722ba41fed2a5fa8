/*
 * Shows a case file's media on a Compose screen, with bottom toolbars that open other editing
 * screens for the same file. The file arrives through newInstance, or from saved state in
 * onCreate, and is kept in caseFile. onAttach stores the host activity in activityRef.
 * createContentView then builds a ComposeView whose screen embeds a CaseFileView and wires each
 * button to a private method. Each of those methods either pops the back stack or passes caseFile
 * to another fragment through activityRef. caseFile must be set before the content is composed,
 * and every navigation step depends on activityRef being non-null.
 */
package net.fenratix.android.media

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.views.CaseFileView
import theme.DarkPrimary
import theme.Jade
import theme.MDTheme

@OptIn(ExperimentalMaterial3Api::class)
class MediaEditImageEffectSelectionFragment : FenraTixBaseFragment() {
    companion object {
        /**
         * Bundle key under which caseFile is saved and restored across fragment recreation.
         */
        private const val KEY_CASE_FILE = "net.fenratix.android.media.key_case_file"

        /**
         * The only entry point shown that sets caseFile before the fragment is attached.
         */
        fun newInstance(file: CaseFile): MediaEditImageEffectSelectionFragment {
            return MediaEditImageEffectSelectionFragment().apply {
                // caseFile is lateinit and set here; a fragment the system recreates gets it back
                // from its saved state in onCreate.
                this.caseFile = file.asMutable()
            }
        }
    }

    /**
     * Null when the host is not a CaseMediaActivity; every navigation method then does nothing.
     */
    private var activityRef: CaseMediaActivity? = null
    /**
     * Reading this before newInstance or onCreate has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var caseFile: MutableCaseFile

    /**
     * Restores the caseFile saved by onSaveInstanceState when the system recreates the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the bundle is null or lacks the key, caseFile keeps whatever newInstance assigned.
        savedInstanceState?.getParcelable<MutableCaseFile>(KEY_CASE_FILE)?.let { caseFile = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // caseFile must already be initialized here, since reading an unset lateinit property
        // throws.
        outState.putParcelable(KEY_CASE_FILE, caseFile)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null instead of throwing, so other hosts can still attach.
        activityRef = context as? CaseMediaActivity
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // setContent runs once per created view, and later UI changes come from Compose state
        // inside the screen.
        return ComposeView(requireContext()).apply {
            setContent {
                MDTheme {
                    ImageEffectSelectionScreen()
                }
            }
        }
    }

    @Composable
    private fun ImageEffectSelectionScreen() {
        // Because this uses remember rather than saved state, the settings row starts closed
        // whenever the composition is rebuilt, such as after a configuration change.
        var settingsOpen by remember { mutableStateOf(false) }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title is empty, so the bar only holds the back arrow, which pops the back stack
            // like the undo button.
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { closeScreen() }) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = null
                        )
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = DarkPrimary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
            // The view is created once and kept across recompositions
            val caseFileView = remember {
                // A null attribute set is passed because the view is built in code. The file is
                // loaded with CaseFileOptions(true), and playback begins as soon as the view
                // exists.
                CaseFileView(requireContext(), null).apply {
                    setCaseFile(caseFile, CaseFileOptions(true))
                    resumePlayback()
                }
            }
            // The factory returns the remembered instance rather than building a new one.
            // weight(1f) gives this view all the height the bars leave over.
            AndroidView(
                factory = { caseFileView },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(8.dp)
            )
            // Keyed on Unit, this effect is set up once, and its onDispose stops the player when
            // the screen leaves composition so playback does not outlive it.
            DisposableEffect(Unit) {
                onDispose { caseFileView.stopPlayer() }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                // Toggles the settings row; the wrench turns Jade while the row is shown and white
                // when it is hidden.
                Button(
                    onClick = { settingsOpen = !settingsOpen },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DarkPrimary)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_wrench),
                        contentDescription = "Settings",
                        tint = if (settingsOpen) Jade else Color.White
                    )
                }
                // Opens ConcealFragment for the current file.
                Button(
                    onClick = { openEffectsScreen() },
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DarkPrimary)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_filter_vintage),
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }
            // Extra editing tools shown while settings are open
            AnimatedVisibility(
                visible = settingsOpen,
                enter = slideInVertically(
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                    initialOffsetY = { it }
                ),
                exit = slideOutVertically(
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f),
                    targetOffsetY = { it }
                )
            ) {
                // The springs above offset this row by its own full height, so it slides up from
                // its bottom edge and back down. A damping ratio of 0.5 lets it overshoot before
                // it settles.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // Opens AdjustPositionFragment through openResize.
                    Button(
                        onClick = { openResize() },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DarkPrimary)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_selection),
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    // Opens ContrastEditFragment through openContrast.
                    Button(
                        onClick = { openContrast() },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DarkPrimary)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_brightness),
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    // Opens BrightnessFragment through openDone.
                    Button(
                        onClick = { openDone() },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(0.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = DarkPrimary)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_done_circle),
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                }
            }
            // Full-width row that is always visible, tinted Jade to stand apart from the
            // DarkPrimary bars above it.
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Returns to the previous back-stack entry, the same action as the top bar's
                // arrow.
                Button(
                    onClick = { popBackStack() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Jade)
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Undo,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }
        }
    }

    /**
     * Does nothing when activityRef is null; otherwise pops the top entry of the host's fragment
     * back stack.
     */
    private fun popBackStack() {
        activityRef?.supportFragmentManager?.popBackStack()
    }

    /**
     * Same effect as popBackStack, reached from the top bar's navigation icon.
     */
    private fun closeScreen() {
        activityRef?.supportFragmentManager?.popBackStack()
    }

    /**
     * Each open method passes the current caseFile to the next fragment's factory, and the host's
     * showFragment displays that fragment.
     */
    private fun openContrast() {
        activityRef?.showFragment(ContrastEditFragment.newInstance(caseFile))
    }

    /**
     * Despite its name, this opens the brightness screen.
     */
    private fun openDone() {
        activityRef?.showFragment(BrightnessFragment.create(caseFile))
    }

    /**
     * Opens the conceal screen from the second bottom-bar button.
     */
    private fun openEffectsScreen() {
        activityRef?.showFragment(ConcealFragment.create(caseFile))
    }

    /**
     * Opens the position-adjust screen from the first button in the settings row.
     */
    private fun openResize() {
        activityRef?.showFragment(AdjustPositionFragment.newInstance(caseFile))
    }

    /**
     * Reports the screen on every resume, so returning from any screen opened here logs it again.
     * activityRef may be null if the host is not a CaseMediaActivity.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.setCurrentScreen(activityRef, "Edit case - scenes")
        AnalyticsTracker.trackScreen(activityRef, "Edit case - scenes")
    }
}
