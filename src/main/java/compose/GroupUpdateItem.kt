/*
 * Draws one update as a card. A long press sets the remembered menuExpanded flag, which shows a
 * Dialog holding ExtrasMenuContent, and a tap passes the item to viewModel.openUpdateItem. The
 * card body switches on the item's own isHidden flag between the full row (image, title, subtitle,
 * time) and a one-line hidden note with an undo button. A separate join-request alert appears only
 * when the view model's actionSheetVisibleState is true and its actionSheetItem equals this item.
 * Approve and reject call acceptJoinRequest with true and false, and dismissing calls
 * hideActionSheet.
 */
package compose

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.groups.details.GroupDetailsViewModel
import java.util.Locale
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.utils.DateUtils
import theme.primaryTextColor
import theme.secondaryTextColor
import theme.timestampTextColor

/**
 * Renders one group update as a card that opens a menu on long press and can also show a
 * join-request dialog.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun UpdateItem.UpdateCard(viewModel: GroupDetailsViewModel) {
    // Named alias for the receiver, used in lambdas and calls below.
    val updateItem = this
    val context = LocalContext.current
    // Kept per card across recompositions, and reset to false when the card leaves the
    // composition; ExtrasMenuContent receives the same state object and clears it.
    val menuExpanded = remember { mutableStateOf(false) }
    // Read so the card recomposes when a hide or undo reply arrives; whether it shows as hidden is
    // its own item's flag, not one shared by every card.
    viewModel.isVisible
    // isVisible holds isHidden, so true here selects the hidden-note branch below.
    val isVisible: Boolean = updateItem.isHidden
    // collectAsState subscribes to the view model's flow and recomposes the card on each emission.
    val actionSheetVisibleState = viewModel.actionSheetVisibleState.collectAsState()

    Card(
        modifier = Modifier
            .padding(bottom = 2.dp)
            .combinedClickable(
                onLongClick = { openMenu(menuExpanded) },
                onClick = { openUpdateItem(viewModel, context, updateItem) }
            )
    ) {
        if (!isVisible) {
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // When the URL is null no image is drawn, and the text column starts at the row's
                // padding.
                val avatarUrl = updateItem.getSizedImageUrl(ImageUrlSizer.PROFILE_THUMB)
                // Round images are member avatars that open the actor's profile; the others are
                // plain 45 dp images.
                if (updateItem.roundImage) {
                    if (avatarUrl != null) {
                        val actorId = updateItem.actor.id
                        // MemberIcon needs a non-null actor id as well as a URL; if either is
                        // missing the round image is skipped.
                        if (actorId != null) {
                            MemberIcon(actorId, avatarUrl, spacing = 0.dp)
                        }
                    }
                } else {
                    if (avatarUrl != null) {
                        BackendImage(avatarUrl, Modifier.size(45.dp), contentScale = ContentScale.Fit)
                    }
                }
                // weight(1f) gives the text column all the space between the image and the
                // timestamp, which keeps the timestamp at the right edge.
                Column(
                    modifier = Modifier
                        .weight(1.0f)
                        .padding(start = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val message = updateItem.title
                    if (message != null) {
                        // The title is cut to one line and the subtitle to two, so card height
                        // stays bounded.
                        Text(message, color = primaryTextColor(), fontSize = 16.sp, maxLines = 1)
                    }
                    val subTitle = updateItem.subTitle
                    if (subTitle != null) {
                        Text(subTitle, color = secondaryTextColor(), fontSize = 14.sp, maxLines = 2)
                    }
                }
                // If getShortTimeAgo returns null for ts, the !! throws NullPointerException
                // during composition.
                val timeAgo = DateUtils.getShortTimeAgo(updateItem.ts)!!
                // A minimum width of 35 dp reserves room for the time label even when it is short.
                Text(timeAgo, Modifier.widthIn(min = 35.dp), color = timestampTextColor())
            }
        } else {
            // A hidden update shows only the "now hidden" note and an undo button.
            Row(
                modifier = Modifier.padding(6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1.0f), contentAlignment = Alignment.Center) {
                    Text(
                        context.getString(R.string.updates_update_now_hidden),
                        Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 8.dp),
                        color = secondaryTextColor(),
                        fontSize = 14.sp
                    )
                }
                val undoLabel = context.getString(R.string.Undo)
                // hidePost sets the update visible again (see GroupDetailsViewModel), so it undoes
                // the hide.
                TextButtonUppercase(undoLabel, onClick = { viewModel.hidePost(updateItem) })
            }
        }
    }

    // The dialog shows while the flag is true; onDismissRequest (back press or a tap outside)
    // clears it, as every menu handler does.
    if (menuExpanded.value) {
        Dialog(onDismissRequest = { closeMenu(menuExpanded) }) {
            Card(shape = RoundedCornerShape(10.dp)) {
                ExtrasMenuContent(updateItem, context, viewModel, menuExpanded)
            }
        }
    }

    // Both checks are needed: the visible flag is shared by every card, and the item comparison
    // picks the one card whose update opened the sheet.
    if (showJoinRequest(actionSheetVisibleState) && viewModel.actionSheetItem == updateItem) {
        val dialogTitle = context.resources.getString(R.string.updates_admin_join_request_title)
        // Both button labels are upper-cased with the device's default locale.
        val rejectLabel = context.resources
            .getString(R.string.updates_admin_join_request_reject)
            .uppercase(Locale.getDefault())
        val approveLabel = context.resources
            .getString(R.string.updates_admin_join_request_approve)
            .uppercase(Locale.getDefault())
        SimpleAlertDialog(
            title = dialogTitle,
            cancelText = rejectLabel,
            confirmText = approveLabel,
            onDismiss = { clearUpdates(viewModel) },
            onReject = { rejectJoinRequest(viewModel, updateItem) },
            onConfirm = { approveJoinRequest(viewModel, updateItem) }
        )
    }
}

/**
 * A null value counts as hidden; only an explicit true shows the alert.
 */
private fun showJoinRequest(state: State<Boolean?>): Boolean = state.value == true

private fun rejectJoinRequest(viewModel: GroupDetailsViewModel, updateItem: UpdateItem) {
    // The reject button passes false to the same method that approves.
    viewModel.acceptJoinRequest(updateItem, false)
}

private fun approveJoinRequest(viewModel: GroupDetailsViewModel, updateItem: UpdateItem) {
    viewModel.acceptJoinRequest(updateItem, true)
}

private fun openMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = true
}

private fun openUpdateItem(
    viewModel: GroupDetailsViewModel,
    context: Context,
    updateItem: UpdateItem
) {
    viewModel.openUpdateItem(context, updateItem)
}

private fun closeMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = false
}

private fun clearUpdates(viewModel: GroupDetailsViewModel) {
    // Dismissing the alert without choosing only hides the sheet; acceptJoinRequest is not called.
    viewModel.hideActionSheet()
}
