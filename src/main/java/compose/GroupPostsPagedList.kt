/*
 * Shows a group's paged feed of ApiTargetType entries with pull-to-refresh, or a "no results"
 * message when nothing was loaded. Which of the two appears depends on the Paging load states
 * together with the model's postsLoaded LiveData. The list is refreshed whenever the screen
 * resumes while idle, and again after a pull gesture. A pull sets isRefreshing, waits two seconds
 * and then asks for the refresh; while the flag is set the feed rows are left out. Each entry type
 * goes to its own composable or to a placeholder label.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType
import app.groups.details.GroupDetailsViewModel

/**
 * pullRefresh, rememberPullRefreshState and PullRefreshIndicator are marked
 * ExperimentalMaterialApi in Compose Material, so the opt-in is needed for this function to
 * compile.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GroupPostsPagedList(
    lazyItems: LazyPagingItems<ApiTargetType>,
    model: GroupDetailsViewModel,
    viewType: String,
    groupId: String,
) {
    val coroutineScope = rememberCoroutineScope()
    // One flag does two jobs: it drives the refresh indicator and it decides whether the feed rows
    // are emitted.
    var isRefreshing by remember { mutableStateOf(false) }

    // A resume refreshes the list only while the refresh load is NotLoading, so a running load is
    // not restarted, and an Error state is not retried from here.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            if (lazyItems.loadState.refresh is LoadState.NotLoading) {
                lazyItems.refresh()
            }
        }
    }

    // The state is handed isRefreshing, so the indicator shows for as long as the flag is set, not
    // for the length of the real reload.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            coroutineScope.launch {
                // The flag is set before the two-second delay, which keeps the indicator up and
                // the rows hidden for that time. The scope comes from rememberCoroutineScope, so
                // leaving the composition cancels the coroutine before it reaches refresh().
                isRefreshing = true
                delay(2000)
                // Pull-to-refresh reloads the list: the Pager asks the model for a new posts
                // source, which the list then shows.
                lazyItems.refresh()
                // Cleared once the reload is asked for; items reappear from the new source.
                isRefreshing = false
            }
        })

    // The value is null until the LiveData emits, and the check below compares it with true, so
    // null counts as not loaded.
    val isLoading by model.postsLoaded.observeAsState()

    // For example, a refresh that finished with zero items while postsLoaded is true shows the
    // message. The same zero items with postsLoaded null or false fall to the list branch and show
    // an empty column. A refresh Error with no items and postsLoaded true also shows this message,
    // not "Error".
    if (lazyItems.itemCount == 0 && (lazyItems.loadState.refresh != LoadState.Loading && lazyItems.loadState.append != LoadState.Loading) && isLoading == true) {
        // The pull gesture also works on the empty message, but this branch draws no
        // PullRefreshIndicator, so a pull gives no visible spinner.
        Box(
            Modifier
                .background(color = colorResource(R.color.fenratix_color_light_grey_2))
                .fillMaxSize()
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(R.string.no_results_found),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                textAlign = TextAlign.Center
            )
        }
    } else {
        // Without keys, remember keeps the LazyPagingItems seen the first time this branch was
        // composed.
        val posts = remember { lazyItems }
        rememberScrollState()
        val composableScope = rememberCoroutineScope()
        Box {
            LazyColumn(
                modifier = Modifier
                    .background(
                        color = colorResource(R.color.fenratix_color_light_grey_2)
                    )
                    .fillMaxSize()
                    .pullRefresh(state = pullRefreshState),
                contentPadding = PaddingValues(4.dp)
            ) {
                // During the initial or refresh load, a linear bar and a spinner come first as two
                // separate rows. A refresh Error adds a plain "Error" row instead.
                if (posts.loadState.refresh == LoadState.Loading) {
                    item {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    item {
                        CircularProgressIndicator()
                    }
                } else if (posts.loadState.refresh is LoadState.Error) {
                    item {
                        Text(text = "Error")
                    }
                }

                // While isRefreshing is set, only the status rows are emitted.
                if (!isRefreshing) {
                    // Rows are keyed by index only. Reading posts[index] also tells Paging which
                    // position is in view, which lets it load more near that point.
                    items(
                        posts.itemCount
                    ) { index ->
                        val item = posts[index]
                        // A null entry, such as a placeholder not yet loaded, takes up a row but
                        // draws nothing.
                        if (item != null) {
                            when (item) {
                                is ApiTargetType.AdCase -> {
                                    PrePollAdCase(
                                        post = item,
                                        viewModel = model
                                    )
                                }

                                is ApiTargetType.AdCard -> {
                                    // AdCard, AdImage and Group entries show only a fixed label
                                    // text.
                                    Text(text = "AdCard")
                                }

                                is ApiTargetType.AdImage -> {
                                    Text(text = "AdImage")
                                }

                                is ApiTargetType.Group -> {
                                    Text(text = "Group")
                                }

                                is ApiTargetType.LearningModule -> {
                                    // Learning modules and series show their own typeLabel value.
                                    Text(text = item.typeLabel)
                                }

                                is ApiTargetType.LearningSeries -> {
                                    Text(text = item.typeLabel)
                                }

                                is ApiTargetType.PostItem -> {
                                    // Poll answer clicks are passed straight to the model through
                                    // a bound method reference.
                                    GroupDetailsPostItem(
                                        post = item,
                                        viewModel = model,
                                        clickHandler = model::selectPollAnswer
                                    )
                                }
                            }
                        }
                    }
                }

                // While the next page loads, a spinner is added as the last row.
                if (posts.loadState.append == LoadState.Loading) {
                    item {
                        CircularProgressIndicator()
                    }
                }
            }

            // The indicator comes after the LazyColumn in the Box, so it is drawn on top of the
            // list at the top center.
            PullRefreshIndicator(
                refreshing = isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}
