/*
 * Shows a tab row above a horizontal pager, with both driven by one pager state so that tapping a
 * tab and swiping stay in step. The selected index is read from the pager's current page on each
 * recomposition, and the indicator and tab colors follow it. Tab clicks start a scroll animation
 * in a remembered coroutine scope. Only the page equal to the current page draws its content.
 */
package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

import java.util.Locale

import kotlinx.coroutines.launch

import theme.RedPrimary

@Composable
fun FenraTixTabRow(
    titles: List<String>,
    highlightSelectedTab: Boolean = false,
    startPage: Int?,
    content: @Composable (page: Int) -> Unit
) {

    // A null startPage opens on page 0.
    val pagerState = rememberPagerState(initialPage = startPage ?: 0)
    // The selected index is derived from the pager, so no separate selection state is kept.
    val selectedIndex = pagerState.currentPage
    val coroutineScope = rememberCoroutineScope()

    Column(Modifier) {
        TabRow(
            selectedTabIndex = selectedIndex,
            containerColor = Color.White,
            contentColor = MaterialTheme.colorScheme.onSecondary,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    Modifier.tabIndicatorOffset(tabPositions[selectedIndex]),
                    color = RedPrimary,
                )
            },
        ) {
            // With highlightSelectedTab set, unselected tabs turn light gray and only tab 0
            // scrolls on click, so clicking tab 2 does nothing.
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedIndex == index,
                    selectedContentColor = RedPrimary,
                    unselectedContentColor = if (!highlightSelectedTab) MaterialTheme.colorScheme.onSecondary
                    else Color.LightGray,
                    onClick = {
                        if (!highlightSelectedTab || index == 0) coroutineScope.launch {
                            // Animate to the selected page when a tab is clicked
                            pagerState.animateScrollToPage(page = index)
                        }
                    },
                    text = { Text(text = title.uppercase(Locale.ENGLISH)) }
                )
            }
        }
        // The page count equals the number of titles, so page and tab indices match.
        HorizontalPager(
            count = titles.size,
            state = pagerState
        )
        {
            // Pages other than the current one stay blank, so a swipe from page 1 to page 2 shows
            // page 2 empty until currentPage becomes 2.
            if (it == selectedIndex) {
                content.invoke(selectedIndex)
            }
        }
    }

}
