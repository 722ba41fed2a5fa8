/*
 * Holds one page of feed entries plus a map of users keyed by String; only entries and users are
 * exposed, while filters, the paging counts and userId feed just equals, hashCode and toString.
 * The lateinit fields must be set, as by a JSON reader, before any of those methods or getters
 * run.
 */
package net.fenratix.android.api.responses

import net.fenratix.android.api.BasicUser
import net.fenratix.android.feed.models.Entry
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class GeneralFeedResponse {
    lateinit var entries: List<Entry>
        private set
    private lateinit var filters: Map<String, Boolean>
    private var page: Int = 0
    private var perPage: Int = 0
    private var total: Int = 0
    private lateinit var userId: String
    lateinit var users: Map<String, BasicUser>
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneralFeedResponse) return false

        if (userId != other.userId) return false
        if (filters != other.filters) return false
        if (page != other.page) return false
        if (perPage != other.perPage) return false
        if (total != other.total) return false
        if (entries != other.entries) return false
        return users == other.users
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + filters.hashCode()
        // Int fields are added as they are; the 31-times products wrap on overflow, as Kotlin Int
        // arithmetic does.
        result = 31 * result + page
        result = 31 * result + perPage
        result = 31 * result + total
        result = 31 * result + entries.hashCode()
        result = 31 * result + users.hashCode()
        return result
    }

    override fun toString(): String {
        return "GeneralFeedResponse(userId=$userId, filters=$filters, page=$page, perPage=$perPage, total=$total, entries=$entries, users=$users)"
    }
}
