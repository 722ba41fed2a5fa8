/*
 * Renders a group's paged member list in a LazyColumn. The refresh load state may put a progress
 * or no-connection item first. Each loaded entry then becomes either a section header, chosen by a
 * sentinel id, or a MemberItem row. A progress footer follows while the next page is appending.
 */
package compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import net.fenratix.android.api.BasicUser
import net.fenratix.android.network.NetworkMember
import app.groups.details.GroupDetailsViewModel

@Composable
fun GroupMembersPagedList(
    lazyPagingItems: LazyPagingItems<MemberItemData>,
    viewType: String,
    groupId: String,
    model: GroupDetailsViewModel,
    gotoProfileFunc: (Context, BasicUser) -> Unit
) {

    // The white background and 4 dp content padding apply to the whole list, including the
    // progress and error items.
    LazyColumn(modifier = Modifier
        .fillMaxWidth()
        .background(Color.White),
        contentPadding = PaddingValues(4.dp),
        content = {
            this.buildMemberList(
                lazyPagingItems, model, gotoProfileFunc
            )
        })
}

/**
 * Builds the list in order: optional refresh-state item, one item per paged entry, then an
 * optional append footer. Recomposition reruns this whole builder as the load states change.
 */
private fun LazyListScope.buildMemberList(
    lazyPagingItems: LazyPagingItems<MemberItemData>,
    model: GroupDetailsViewModel,
    gotoProfileFunc: (Context, BasicUser) -> Unit
) {
    lazyPagingItems.apply {
        // The refresh item is emitted before the data items, so it sits at the top. On Error the
        // no-connection message shows above any entries already loaded.
        when (loadState.refresh) {
            is LoadState.Loading -> item { DrawPagedListProgress.drawPagingProgressBar() }
            is LoadState.Error -> item { DrawPagedListConnection.showNoConnectionMessage() }
            is LoadState.NotLoading -> {
                //no-op
            }
        }
        // The index range comes from itemCount, which includes not-yet-loaded positions; reading
        // one through get lets the paging library fetch further pages.
        items(lazyPagingItems.itemCount) { i ->
            val item = get(i)
            // Positions whose data has not arrived return null from get and render nothing until
            // they load.
            item?.let { member ->
                when (member.id) {
                    // section header
                    "-1" -> {
                        Text(
                            modifier = Modifier.padding(16.dp),
                            text = member.name ?: ""
                        )
                    }
                    // section header preceded by a divider
                    "-2" -> {
                        // The divider is drawn at 5% opacity of onSurface, so it separates this
                        // header from the previous section.
                        Divider(color = MaterialTheme.colors.onSurface.copy(alpha = 0.05f))
                        Text(
                            modifier = Modifier.padding(16.dp),
                            text = member.name ?: "",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    else -> {
                        // Every row other than a header is shown as the BasicUser (a
                        // NetworkMember) built from its data.
                        MemberItem(
                            member = member.toBasicUser() as NetworkMember,
                            model::updateMembersConnectionStatus,
                            gotoProfileFunc
                        )
                    }
                }
            }
        }
        // Only append loading adds a footer; an append error shows nothing here.
        if (lazyPagingItems.loadState.append == LoadState.Loading) {
            item {
                DrawPagedListProgress.drawPagingProgressFooter()
            }
        }
    }
}
