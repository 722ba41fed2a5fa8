/*
 * Renders one row of a member list from a NetworkMember, choosing the layout by the member's
 * runtime type. A BasicUser becomes a clickable ListItem with avatar, display name, job title and
 * connection icon, followed by an indented divider. Any other member is drawn only as its title
 * text: as a sub-header with a full-width divider above it when its type is SUB_HEADER, or as
 * smaller dark grey text otherwise. Clicks and connection changes are not handled here but passed
 * up through the two callbacks.
 */
package compose

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.Typeable
import net.fenratix.android.network.NetworkMember

@OptIn(ExperimentalMaterialApi::class)
@Suppress("MagicNumber", "LongMethod")
@Composable
fun MemberItem(
    member: NetworkMember,
    onConnectionStatusChanged: (BasicUser?) -> Unit,
    onProfileRequested: (Context, BasicUser) -> Unit,
) {

    // The Context is captured during composition because the click lambda runs outside composition
    // and onProfileRequested needs a Context to work with.
    val context = androidx.compose.ui.platform.LocalContext.current

    when (member) {
        is BasicUser -> {
            // The clickable modifier sits on the whole Column, divider included, so a tap anywhere
            // in the row opens the profile.
            Column(modifier = Modifier
                .clickable {
                    onProfileRequested(context, member)
                }) {
                ListItem(
                    icon = {
                        val avatarUrl =
                            member.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB)
                        if (avatarUrl != null) {
                            // Drawn only when the sizer returns a URL, so a user without an avatar
                            // still gets the row but with an empty icon slot.
                            MemberIcon(
                                memberId = member.id!!,
                                imageUrl = avatarUrl,
                                iconSize = 45.dp,
                            )
                        }
                    },
                    text = {
                        member.getDisplayName()?.let {
                            // When getDisplayName returns null the primary text slot stays empty,
                            // while the job title and connection icon are still shown.
                            Text(
                                text = it,
                                color = MaterialTheme.colors.secondary
                            )
                        }
                    },
                    secondaryText = {
                        Text(text = member.jobTitle)
                    },
                    trailing = {
                        MemberConnectionIcon(
                            member = member,
                            onConnectionStatusChanged = onConnectionStatusChanged
                        )
                    })

                // The 70dp start indent leaves the area under the 45dp avatar clear, so the
                // separator runs only beneath the text columns between user rows.
                Divider(
                    color = MaterialTheme.colors.primaryVariant.copy(alpha = 0.05f),
                    startIndent = 70.dp
                )
            }
        }

        else -> {
            // Entries that are not users are not clickable and carry no callbacks; a null title
            // leaves them with nothing visible apart from the sub-header divider.
            when (member.type) {
                Typeable.TargetType.SUB_HEADER -> {
                    // The divider is placed before the title so every sub-header section opens
                    // with a full-width separator from the rows above it.
                    Divider(
                        color = MaterialTheme.colors.primaryVariant.copy(alpha = 0.05f)
                    )

                    val text = member.title
                    if (text != null) {
                        Text(
                            text = text,
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                }

                else -> {
                    val text = member.title
                    if (text != null) {
                        Text(
                            text = text,
                            modifier = Modifier.padding(16.dp),
                            color = Color.DarkGray,
                            fontSize = 14.sp
                        )
                    }
                }

            }
        }
    }
}
