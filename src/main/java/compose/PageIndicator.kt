/*
 * Draws a row of 8dp circular dots, one per pager page. It reads pageCount and currentPage from
 * the PagerState, so it recomposes as the page changes.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One dot per page; the current page's dot is white, the others grey.
 */
@Composable
fun PageIndicator(pagerState: PagerState, modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // For three pages with page 1 current, the dots are grey, white, grey.
        repeat(pagerState.pageCount) { page ->
            val color = if (page == pagerState.currentPage) Color.White else Color.Gray
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(color, CircleShape)
            )
        }
    }
}
