/*
 * Shows a dark banner with white centred text that describes how the viewer stands with a group.
 * It shows nothing when there is no entry yet, when the viewer is confirmed, or when the group is
 * open.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.groups.details.GroupDetailsViewModel
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.GroupAccessType

@Composable
fun GroupDetailsMainBanner(
    viewModel: GroupDetailsViewModel
) {
    val groupEntryData = viewModel.groupEntry.value ?: return
    // This fallback text is used only for a not-connected group that is closed or cannot be
    // joined.
    val restrictedReason = groupEntryData.restrictedReason ?: "Restricted Access"
    if (groupEntryData.isConfirmed || groupEntryData.group.accessType == GroupAccessType.OPEN) {
        return
    }
    val bannerMessage = when (groupEntryData.group.getConnectionStatus()) {
        ConnectionStatus.CONFIRMED -> "Connected to this group"
        ConnectionStatus.NOT_CONNECTED -> {
            // For example, a not-connected group with CLOSED access, or one whose entry says it
            // cannot be joined, shows the restricted reason; otherwise it shows the group's join
            // label or Request Membership.
            if (groupEntryData.group.accessType == GroupAccessType.CLOSED || !groupEntryData.canJoin) {
                restrictedReason
            } else {
                groupEntryData.group.joinLabel ?: "Request Membership"
            }
        }
        ConnectionStatus.RECEIVED -> "Accept invitation"
        ConnectionStatus.SENT -> "Request pending"
    }

    Text(
        text = bannerMessage,
        modifier = Modifier
            .background(color = Color.DarkGray)
            .padding(24.dp)
            .fillMaxWidth(),
        color = Color.White,
        textAlign = TextAlign.Center
    )
}
