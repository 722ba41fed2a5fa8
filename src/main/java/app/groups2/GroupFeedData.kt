/*
 * Mutable paging holder; a new instance has no entries, page 0 and pages -1.
 */
package app.groups2

import net.fenratix.android.orgs.models.GroupEntry

/**
 * Paging state of a group feed. entries stays null until the first page has loaded; pages is -1
 * while the page count is not known.
 */
class GroupFeedData {
    var entries: MutableList<GroupEntry>? = null
    var page: Int = 0
    var pages: Int = -1
}
