/*
 * Passes the key-to-flag map straight to PartialUserInfoRepository and returns its Reply
 * unchanged.
 */
package net.fenratix.android.launch.verification

import net.fenratix.android.api.responses.Reply
import repository.PartialUserInfoRepository

internal suspend fun partialUserInfoReply(
    map: MutableMap<String, Boolean>,
): Reply {
    return PartialUserInfoRepository.fetchPartialUserInfo(map)
}
