/*
 * Jumps the pager without animation to the view model's current file index, read from the flow's
 * value at call time.
 */
package net.fenratix.android.casedetails

import androidx.compose.foundation.pager.PagerState
import net.fenratix.android.utils.Logger

suspend fun CaseDetailsActivity.CaseFilesUpdateCoroutine(pagerState: PagerState) {
    // Scroll the pager to the current file
    Logger.info("There has been a change of current file")
    pagerState.scrollToPage(viewModel.currentFileIndexFlow.value.toInt())
}
