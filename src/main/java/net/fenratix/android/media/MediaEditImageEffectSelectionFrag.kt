/*
 * Shows a full-screen preview of a case file and lets the user open one of several image editors
 * for it, each given the same `caseFile` object held here. The flow is `newInstance` setting
 * `caseFile`, then `onAttach` storing the host activity, then `onCreate` replacing `caseFile` from
 * saved state if there is any. After that, `createContentView` builds a `ComposeView` that renders
 * `ImageEffectSelectionScreen`. Every button acts through the stored activity, either pushing
 * another editor fragment or popping the back stack. Only the open/closed state of the options
 * panel lives in Compose state; `caseFile` is kept in the fragment and written to the
 * saved-instance bundle.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.views.CaseFileView

import theme.AccentColor
import theme.AppTheme
import theme.PrimaryColor

/**
 * Screen for choosing an image effect:
 * - Top app bar with a back button
 * - CaseFileView preview of the case file
 * - Edit toolbar (panel toggle, conceal area)
 * - Panel sliding in from below (position, brightness, contrast)
 * - Done button at the bottom
 */
class MediaEditImageEffectSelectionFrag : FenraTixFragment() {

  /**
   * Set through newInstance, or restored in onCreate when the system recreates the fragment.
   */
  lateinit var caseFile: MutableCaseFile
  /**
   * Null when the host is not a `CaseMediaActivity`; every click handler uses safe calls on it, so
   * in that case the buttons do nothing.
   */
  private var activity: CaseMediaActivity? = null

  companion object {
    private const val PADDING_DP = 8
    private const val KEY_CASE_FILE = "net.fenratix.android.media.key_case_file"

    /**
     * Stores the result of `asMutable()` in the lateinit `caseFile`. A fragment built with the
     * no-argument constructor and no saved state throws `UninitializedPropertyAccessException` as
     * soon as the screen reads `caseFile`.
     */
    fun newInstance(file: CaseFile): MediaEditImageEffectSelectionFrag {
      val fragment = MediaEditImageEffectSelectionFrag()
      fragment.caseFile = file.asMutable()
      return fragment
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // `as?` yields null instead of throwing when the context is some other type.
    activity = context as? CaseMediaActivity
  }

  @OptIn(ExperimentalMaterial3Api::class)
  @Composable
  private fun ImageEffectSelectionScreen() {
    // Held with `remember` rather than `rememberSaveable`, so the panel starts closed again
    // whenever this composition is created anew.
    var isPanelOpen by remember { mutableStateOf(false) }

    // Main layout
    Column(
      modifier = Modifier
        .fillMaxSize()
        .background(Color.Black),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // Toolbar hosted by this screen
      TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(
          containerColor = PrimaryColor,
          titleContentColor = Color.White,
          navigationIconContentColor = Color.White,
        ),
        title = {},
        navigationIcon = {
          IconButton(
            onClick = { activity?.supportFragmentManager?.popBackStack() }
          ) {
            Icon(
              imageVector = Icons.AutoMirrored.Filled.ArrowBack,
              contentDescription = "back"
            )
          }
        },
        actions = {}
      )

      // Case file preview
      val caseFileView = remember {
        // `remember` keeps a single `CaseFileView` across recompositions, so the `AndroidView`
        // factory below always hands back this same instance. Playback starts as soon as the view
        // is built, before it is laid out.
        CaseFileView(requireContext(), null).apply {
          setCaseFile(caseFile, CaseFileOptions(true))
          resumePlayback()
        }
      }

      // `weight(1f)` gives the preview all the column height left after the fixed 48dp bars and
      // the app bar. Opening the panel therefore shrinks the preview by one bar height.
      AndroidView(
        modifier = Modifier
          .weight(1f)
          .fillMaxHeight()
          .padding(PADDING_DP.dp),
        factory = { caseFileView }
      )

      // The `Unit` key makes the effect run once per composition. `onDispose` stops the player
      // when the screen leaves composition, matching the `resumePlayback` call made at creation.
      DisposableEffect(Unit) {
        onDispose {
          caseFileView.stopPlayer()
        }
      }

      // Edit toolbar
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp)
      ) {
        // Flips `isPanelOpen`, which both shows or hides the panel below and switches this icon's
        // tint between `AccentColor` (open) and white (closed).
        androidx.compose.material3.Button(
          onClick = { isPanelOpen = !isPanelOpen },
          modifier = Modifier
            .weight(1f)
            .height(48.dp),
          shape = RoundedCornerShape(0.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = PrimaryColor
          )
        ) {
          Icon(
            painter = androidx.compose.ui.res.painterResource(id = R.drawable.ic_wrench),
            contentDescription = "Settings",
            tint = if (isPanelOpen) AccentColor else Color.White
          )
        }

        // Passes the fragment's current `caseFile` to the conceal editor. The three panel buttons
        // below do the same for their editors, so all of them receive the same object.
        androidx.compose.material3.Button(
          onClick = { activity?.showFragment(MediaEditConcealImageFrag.newInstance(caseFile)) },
          modifier = Modifier
            .weight(1f)
            .height(48.dp),
          shape = RoundedCornerShape(0.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = PrimaryColor
          )
        ) {
          Text("Conceal Area")
        }
      }

      // Panel with further edit options, slides in from below
      AnimatedVisibility(
        visible = isPanelOpen,
        enter = slideInVertically(
          animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
        ) { it },
        exit = slideOutVertically(
          animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
        ) { it }
      ) {
        // The enter and exit lambdas return the full panel height as the offset, so the row slides
        // in from one full height below its slot. Damping 0.5 lets the spring overshoot slightly
        // before settling.
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(0.dp)
        ) {
          androidx.compose.material3.Button(
            onClick = { activity?.showFragment(MediaEditPositionImageFrag.create(caseFile)) },
            modifier = Modifier
              .weight(1f)
              .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
              containerColor = PrimaryColor
            )
          ) {
            Text("Crop/Rotate")
          }

          androidx.compose.material3.Button(
            onClick = { activity?.showFragment(MediaEditBrightnessFrag.newInstance(caseFile)) },
            modifier = Modifier
              .weight(1f)
              .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
              containerColor = PrimaryColor
            )
          ) {
            Text("Brightness")
          }

          androidx.compose.material3.Button(
            onClick = { activity?.showFragment(MediaEditContrastFrag.newInstance(caseFile)) },
            modifier = Modifier
              .weight(1f)
              .height(48.dp),
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(
              containerColor = PrimaryColor
            )
          ) {
            Text("Contrast")
          }
        }
      }

      // Bottom Row (Done Button)
      Row(
        modifier = Modifier.fillMaxWidth()
      ) {
        // Does the same as the back arrow: it pops the back stack and does nothing else with
        // `caseFile` here.
        androidx.compose.material3.Button(
          onClick = { activity?.supportFragmentManager?.popBackStack() },
          modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
          shape = RoundedCornerShape(0.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = AccentColor
          )
        ) {
          Text("Done")
        }
      }
    }
  }

  /**
   * Returns a `ComposeView` whose content is the themed screen. `requireContext()` throws if the
   * fragment is not attached when this runs.
   */
  override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
    val composeView = ComposeView(requireContext())
    composeView.setContent {
      AppTheme {
        ImageEffectSelectionScreen()
      }
    }
    return composeView
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // On first creation the bundle is null and the value set by `newInstance` stays. After
    // recreation the saved copy replaces it; if the key is missing, `caseFile` is left as it was.
    savedInstanceState?.getParcelable<MutableCaseFile>(KEY_CASE_FILE)?.let { caseFile = it }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Written under the same key that `onCreate` reads. This needs `MutableCaseFile` to be
    // `Parcelable`, which the typed `getParcelable` call above also requires.
    outState.putParcelable(KEY_CASE_FILE, caseFile)
  }

  override fun onResume() {
    super.onResume()
    // Both calls pass the same screen name and the possibly null activity reference stored in
    // `onAttach`.
    AnalyticsTracker.logScreenView(activity, "Edit case - scenes")
    AnalyticsTracker.setCurrentScreen(activity, "Edit case - scenes")
  }
}
