/*
 * Shows a case's files on the case details screen by delegating to SimpleMediaPlayer2.
 */
package compose

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import app.casedetails.CaseDetailsViewModel
import net.fenratix.android.cases.models.CaseFile

/**
 * Pager of the case's files on the case details screen. Videos start playing when autoPlay is
 * set; otherwise they are prepared paused. onClick receives the page to open in fullscreen.
 */
@Composable
fun CaseMediaPager(
    pagerState: PagerState,
    viewModel: CaseDetailsViewModel,
    caseFiles: List<CaseFile>,
    autoPlay: Boolean,
    onClick: (Int) -> Unit
) {
    // The flag is inverted on the way in: autoPlay true is passed as false.
    SimpleMediaPlayer2(pagerState, viewModel, caseFiles, !autoPlay, onClick)
}
