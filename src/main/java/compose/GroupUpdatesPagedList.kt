/*
 * Renders a paged feed of group updates in a grey full-size list. While the first page refreshes
 * it shows a spinner or an error row, then one card per loaded item, then a spinner while the next
 * page appends.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import app.groups.details.GroupDetailsViewModel
import androidx.compose.ui.Alignment
import net.fenratix.android.R
import net.fenratix.android.feed.models.UpdateItem

@Composable
fun GroupUpdatesPagedList(
    lazyItems: LazyPagingItems<UpdateItem>,
    viewType: String,
    groupId: String,
    viewModel: GroupDetailsViewModel
) {
    val dividerModifier = Modifier
        .fillMaxSize()
        .background(color = colorResource(id = R.color.fenratix_color_light_grey_2))

    LazyColumn(
        contentPadding = PaddingValues(8.dp),
        modifier = dividerModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The refresh state only adds a leading row; items still draw below it, so cached items
        // stay visible during a reload or an error.
        when (lazyItems.loadState.refresh) {
            LoadState.Loading -> item {
                LoadingItem()
            }

            is LoadState.Error -> item {
                ErrorItem()
            }

            is LoadState.NotLoading -> {}
        }

        // Indexing lazyItems tells the pager which position is on screen so it can fetch further
        // pages; a null result is an unloaded placeholder and draws nothing.
        items(
            count = lazyItems.itemCount) { feedIndex ->
            lazyItems[feedIndex]?.let { item ->
                item.UpdateCard( viewModel = viewModel)
            }
        }


        if (lazyItems.loadState.append == LoadState.Loading) {
            item {
                LoadingItem()
            }
        }
    }
}

/**
 * Spinner row, centred across the list.
 */
@Composable
private fun LoadingItem() {
    // fillMaxWidth followed by wrapContentWidth lets the spinner keep its own size while it is
    // centred across the whole row.
    CircularProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
    )
}

/**
 * Row shown when the updates could not be loaded.
 */
@Composable
private fun ErrorItem() {
    // Any refresh error shows this same connectivity text.
    ErrorMessage("No internet connection. Please check your WiFi or mobile data connection and try again.")
}
