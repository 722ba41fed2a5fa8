/*
 * Hands a non-null group and its membership status to BackendImageStack; a null group draws
 * nothing.
 */
package compose

import androidx.compose.runtime.Composable
import net.fenratix.android.orgs.models.Group

@Composable
internal fun GroupDetailsLogoImage(
    group: Group?,
    membershipStatus: String,
) {
    if (group != null) {
        BackendImageStack(group, membershipStatus)
    }
}
