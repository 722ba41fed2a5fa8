/*
 * Holds one member's list fields and turns them into a BasicUser, setting each field on a fresh
 * instance; name and avatarUrl may be null.
 */
package compose

import net.fenratix.android.api.BasicUser

data class MemberItemData(
    val id: String,
    val name: String?,
    val jobTitle: String,
    val connectionStatus: String,
    val avatarUrl: String?
) {

    fun toBasicUser(): BasicUser {
        val bu = BasicUser()
        bu.id = this.id
        bu.name = this.name
        bu.setJobTitle(this.jobTitle)
        bu.setConnectionStatusString(this.connectionStatus)
        bu.avatarUrl = this.avatarUrl
        return bu
    }
}
