/*
 * Supplies the loading indicators of a paged list. The initial-load bar and the footer draw the
 * same centred spinner.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Progress rows of a paged list: one while the first page loads, one as footer while the next
 * page loads.
 */
object DrawPagedListProgress {

    @Composable
    fun drawPagingProgressBar() {
        // fillMaxWidth followed by wrapContentWidth centres the spinner at its natural size inside
        // a full-width row.
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        )
    }

    /**
     * Draws exactly what drawPagingProgressBar draws.
     */
    @Composable
    fun drawPagingProgressFooter() {
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        )
    }
}
