/*
 * Shows SimplePager for the view model, passing isFullScreen as the inverse of isInPipMode: false
 * in picture-in-picture, true otherwise.
 */
package media

import androidx.compose.runtime.Composable
import app.casedetails.CaseDetailsViewModel
import app.casedetails.SimplePager

/**
 * Full-screen player for the case files of [viewModel], starting at its current file. In
 * picture-in-picture the same pager is shown; the activity hides the player controls there.
 */
@Composable
fun showMediaPlayer(viewModel: CaseDetailsViewModel, isInPipMode: Boolean) {
    SimplePager(viewModel, isFullScreen = !isInPipMode)
}
