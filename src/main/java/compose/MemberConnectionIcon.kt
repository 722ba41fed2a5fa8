/*
 * Shows a member's connection state at the trailing edge, chosen by member.connectionStatus.
 * CONFIRMED shows "Connected". SENT and RECEIVED both show the same three-line "Connection Request
 * Pending" stack. NOT_CONNECTED shows a tappable add-contact icon. A tap switches this spot to the
 * pending stack at once and passes the member to onConnectionStatusChanged, which decides what
 * happens next.
 */
package compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ConnectionStatus

@Composable
fun MemberConnectionIcon(member: BasicUser, onConnectionStatusChanged: (BasicUser) -> Unit) {
    when (member.connectionStatus) {
        ConnectionStatus.CONFIRMED -> Text(
            text = "Connected",
            textAlign = TextAlign.Right,
            )

        ConnectionStatus.SENT -> {
            Column(horizontalAlignment = Alignment.End) {
                Text("Connection", textAlign = TextAlign.Right)
                Text("Request", textAlign = TextAlign.Right)
                Text("Pending", textAlign = TextAlign.Right)
            }
        }

        // This renders the same as SENT, so an incoming request looks identical to an outgoing one
        // and offers no action here.
        ConnectionStatus.RECEIVED -> Column(horizontalAlignment = Alignment.End) {
            Text("Connection", textAlign = TextAlign.Right)
            Text("Request", textAlign = TextAlign.Right)
            Text("Pending", textAlign = TextAlign.Right)
        }


        ConnectionStatus.NOT_CONNECTED -> {
            // The flag is remembered without a key. It is not tied to member and lasts only while
            // this call stays in the composition. If a different member lands in the same place,
            // the flag carries over.
            var connectionPending by remember { mutableStateOf(false) }
            if (connectionPending) {
                Column(horizontalAlignment = Alignment.End) {
                    Text("Connection", textAlign = TextAlign.Right)
                    Text("Request", textAlign = TextAlign.Right)
                    Text("Pending", textAlign = TextAlign.Right)
                }
            } else {
                Image(
                    painter = painterResource(id = net.fenratix.android.R.drawable.add_contact),
                    contentDescription = "Connection Icon - not connected",

                    modifier = Modifier
                        .clickable {
                            // Setting the flag before calling back shows the pending stack on the
                            // next recomposition, whatever the callback does. Nothing here ever
                            // sets it back to false.
                            connectionPending = true
                            onConnectionStatusChanged(member)
                        }
                        .size(35.dp),
                )
            }
        }
    }
}
