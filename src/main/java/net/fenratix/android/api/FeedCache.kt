/*
 * Keeps paged feed responses in Paper's default book. Each page is stored under a namespace string
 * followed by its page number, with separate namespaces for the main feed, the group and
 * institution feeds, and their suggested variants. Save methods write a page under that key.
 * Getters read it back and return it through a Maybe only while its loadedAt lies within the last
 * twelve hours. Clear methods delete every key that starts with a namespace. Edit methods read a
 * page, change it in memory and write it back under the same key, so they do nothing until a page
 * has been saved.
 */
package net.fenratix.android.api

import io.paperdb.Paper
import io.reactivex.Maybe
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.models.GroupEntriesResponse
import net.fenratix.android.orgs.models.GroupEntry

class FeedCache {
    // Only the first cached page whose key matches the namespace and holds the entry is updated.
    private fun removeFromCachedFeed(feedNamespace: String, entry: GroupEntry) {
        // Scans every key in the book, but the sequence is lazy, so pages after the first match
        // are never read.
        Paper.book().allKeys.asSequence()
            .filter { it.startsWith(feedNamespace) }
            .map { it to Paper.book().read<ResponseReply<GroupEntriesResponse>>(it) }
            .firstOrNull { it.second?.response?.entries?.contains(entry) == true }
            ?.let { (feedKey, feed) ->
                // The page is chosen by the cached GroupEntry being equal to the one passed in, so
                // the removal and the total decrement apply to the page that holds it.
                feed?.response?.entries?.remove(entry)
                // The matched page must carry a total because the !! throws on null; a total of 5
                // becomes 4.
                feed!!.response?.total = feed.response?.total!! - 1

                // Writing under the same key replaces the stored page with the edited one.
                Paper.book().write(feedKey, feed)
            }
    }

    /**
     * GROUPS selects the suggested group namespace, and every other kind selects the suggested
     * institution namespace.
     */
    private fun removeFromSuggestedFeed(entry: GroupEntry, type: GroupsRepository.GroupKind) {
        this.removeFromCachedFeed(
            if (type == GroupsRepository.GroupKind.GROUPS) "net.fenratix.android.api.cache.groups.suggested_group_feed"
            else "net.fenratix.android.api.cache.institutions.suggested_institution_feed",
            entry
        )
    }

    /**
     * Adds the entry to one stored page, then drops it from the suggested feed of the same kind,
     * so the entry is not cached in both.
     */
    fun addEntryToFeed(groupEntry: GroupEntry, type: GroupsRepository.GroupKind, page: Int) {
        val feedNamespace =
            if (type == GroupsRepository.GroupKind.GROUPS) "net.fenratix.android.api.cache.groups.group_feed"
            else "net.fenratix.android.api.cache.institutions.institution_feed"

        // The key is the namespace plus the page, so page 2 of groups reads
        // "net.fenratix.android.api.cache.groups.group_feed2".
        var feed =
            Paper.book().read<ResponseReply<GroupEntriesResponse>>("$feedNamespace$page")

        // With no stored page, a fresh reply with an empty entry list is built so the entry can
        // still be added.
        if (feed == null) {
            feed = ResponseReply()
            feed.response = GroupEntriesResponse().apply {
                entries = mutableListOf()
            }
        }

        feed.response?.entries?.let {
            // Duplicates are skipped, and total and pages are left untouched.
            if (!it.contains(groupEntry)) {
                feed.response?.entries?.add(groupEntry)

                // A total of 4 becomes 5, while a null, zero or negative total becomes 1.
                feed.response?.total = if ((feed.response?.total ?: 0) > 0) feed.response?.total!! + 1 else 1
                // pages is kept unless it is null or not positive, in which case it becomes 1.
                feed.response?.pages = if ((feed.response?.pages ?: 0) > 0) feed.response?.pages!! else 1
            }
        }

        // The page is written back even when the entry was already present.
        Paper.book().write("$feedNamespace$page", feed)

        // The suggested removal runs after the write and searches every suggested page, not just
        // this page number.
        this.removeFromSuggestedFeed(groupEntry, type)
    }

    fun clearAllFeeds() {
        this.clearMainFeed()
        this.clearGroupFeeds()
    }

    fun clearMainFeed() {
        Paper.book().allKeys
            .filter { it.startsWith("net.fenratix.android.api.cache.main_feed") }
            .forEach { Paper.book().delete(it) }
    }

    /**
     * The group_feed prefix does not match suggested_group_feed keys because the strings differ
     * right after "groups.", so suggested pages survive.
     */
    fun clearFeedByType(type: GroupsRepository.GroupKind) {
        val feedNamespace =
            if (type == GroupsRepository.GroupKind.GROUPS) "net.fenratix.android.api.cache.groups.group_feed"
            else "net.fenratix.android.api.cache.institutions.institution_feed"

        Paper.book().allKeys
            .filter { it.startsWith(feedNamespace) }
            .forEach { Paper.book().delete(it) }
    }

    /**
     * Clears both regular feeds and both suggested feeds, leaving the main feed and the
     * verification flag alone.
     */
    fun clearGroupFeeds() {
        this.clearFeedByType(GroupsRepository.GroupKind.GROUPS)
        this.clearFeedByType(GroupsRepository.GroupKind.INSTITUTIONS)

        this.clearSuggestedFeed(GroupsRepository.GroupKind.GROUPS)
        this.clearSuggestedFeed(GroupsRepository.GroupKind.INSTITUTIONS)
    }

    fun clearSuggestedFeed(type: GroupsRepository.GroupKind) {
        val feedNamespace =
            if (type == GroupsRepository.GroupKind.GROUPS) "net.fenratix.android.api.cache.groups.suggested_group_feed"
            else "net.fenratix.android.api.cache.institutions.suggested_institution_feed"

        Paper.book().allKeys
            .filter { it.startsWith(feedNamespace) }
            .forEach { Paper.book().delete(it) }
    }

    fun clearVerificationChanged() = Paper.book().delete("net.fenratix.android.api.cache.verification_changed")

    /**
     * type is compared with the GROUPS enum's string form, and any other string reads the
     * institution feed.
     */
    fun getGroupFeed(type: String, page: Int): Maybe<ResponseReply<GroupEntriesResponse>> {
        var feed: ResponseReply<GroupEntriesResponse>? = null

        // Read failures are swallowed and treated the same as a missing page.
        try {
            feed = Paper.book().read<ResponseReply<GroupEntriesResponse>>((
                if (type == GroupsRepository.GroupKind.GROUPS.toString()) "net.fenratix.android.api.cache.groups.group_feed"
                else "net.fenratix.android.api.cache.institutions.institution_feed") + page)
        } catch (ex: Exception) { }

        // A page whose loadedAt is null or not after twelve hours ago counts as stale and yields
        // an empty Maybe.
        if (feed != null && feed.response.loadedAt?.after(CacheTimes.getTwelveHoursAgo()) == true) {
            return Maybe.just(feed)
        }

        return Maybe.empty()
    }

    /**
     * Applies the same twelve-hour freshness rule as getGroupFeed, to main feed pages.
     */
    fun getMainFeed(page: Int): Maybe<ActivityReply<FeedEntriesResponse>> {
        var feed: ActivityReply<FeedEntriesResponse>? = null

        try {
            feed = Paper.book().read<ActivityReply<FeedEntriesResponse>>("net.fenratix.android.api.cache.main_feed$page")
        } catch (ex: Exception) { }

        if (feed != null && feed.response.loadedAt?.after(CacheTimes.getTwelveHoursAgo()) == true) {
            return Maybe.just(feed)
        }

        return Maybe.empty()
    }

    /**
     * Uses the same type-string comparison and freshness rule as getGroupFeed, on the suggested
     * namespaces.
     */
    fun getSuggestedFeed(type: String, page: Int): Maybe<ResponseReply<GroupEntriesResponse>> {
        var feed: ResponseReply<GroupEntriesResponse>? = null

        try {
            feed = Paper.book().read<ResponseReply<GroupEntriesResponse>>((
                if (type == GroupsRepository.GroupKind.GROUPS.toString()) "net.fenratix.android.api.cache.groups.suggested_group_feed"
                else "net.fenratix.android.api.cache.institutions.suggested_institution_feed") + page)
        } catch (ex: Exception) { }

        if (feed != null && feed.response.loadedAt?.after(CacheTimes.getTwelveHoursAgo()) == true) {
            return Maybe.just(feed)
        }

        return Maybe.empty()
    }

    fun isVerificationChanged(): Boolean {
        // Returns false when the key has never been written.
        return Paper.book().read("net.fenratix.android.api.cache.verification_changed", false)!!
    }

    // A missing page number is written into the key as "null".
    fun saveGroupFeed(feed: ResponseReply<GroupEntriesResponse>?) {
        // The key is built before feed!! is evaluated, so a null feed throws and nothing is
        // written.
        Paper.book().write(
            "net.fenratix.android.api.cache.groups.group_feed" + (if (feed != null && feed.response != null) feed.response?.page else null), feed!!
        )
    }

    fun saveInstitutionFeed(feed: ResponseReply<GroupEntriesResponse>?) {
        Paper.book().write(
            "net.fenratix.android.api.cache.institutions.institution_feed" + if (feed != null && feed.response != null) feed.response?.page else null, feed!!
        )
    }

    /**
     * Main feed pages use the same namespace-plus-page key that getMainFeed and clearMainFeed rely
     * on.
     */
    fun saveMainFeed(entries: ActivityReply<FeedEntriesResponse>?) {
        Paper.book().write(
            "net.fenratix.android.api.cache.main_feed" + if (entries != null && entries.response != null) entries.response?.page else null,
            entries!!
        )
    }

    fun saveSuggestedGroupFeed(feed: ResponseReply<GroupEntriesResponse>?) {
        Paper.book().write(
            "net.fenratix.android.api.cache.groups.suggested_group_feed" + (if (feed != null && feed.response != null) feed.response?.page else null), feed!!
        )
    }

    fun saveSuggestedInstitutionFeed(feed: ResponseReply<GroupEntriesResponse>?) {
        Paper.book().write(
            "net.fenratix.android.api.cache.institutions.suggested_institution_feed" + (if (feed != null && feed.response != null) feed.response?.page else null), feed!!
        )
    }

    fun markVerificationChanged() {
        Paper.book().write("net.fenratix.android.api.cache.verification_changed", true)
    }

    /**
     * Stops at the first page holding the id, and the return exits the whole method, so later
     * pages keep any copy of that case.
     */
    fun removeCaseFromMainFeed(caseId: String) {
        Paper.book().allKeys
            .filter { it.startsWith("net.fenratix.android.api.cache.main_feed") }
            .forEach { feedKey ->
                val feed = Paper.book().read<ActivityReply<FeedEntriesResponse>>(feedKey)!!

                feed.response.entries.firstOrNull { it.id == caseId }?.let {
                    feed.response.entries.remove(it)

                    Paper.book().write(feedKey, feed)
                    return
                }
            }
    }

    fun removeFromFeed(groupEntry: GroupEntry, type: GroupsRepository.GroupKind) {
        this.removeFromCachedFeed(
            if (type == GroupsRepository.GroupKind.GROUPS) "net.fenratix.android.api.cache.groups.group_feed"
            else "net.fenratix.android.api.cache.institutions.institution_feed",
            groupEntry
        )
    }

    /**
     * Edits the first matching entry in place through updateFromFeedCase and rewrites only the
     * page that holds it.
     */
    fun updateCaseInMainFeed(case: FeedCase) {
        Paper.book().allKeys
            .filter { it.startsWith("net.fenratix.android.api.cache.main_feed") }
            .forEach { feedKey ->
                val feed = Paper.book().read<ActivityReply<FeedEntriesResponse>>(feedKey)!!

                feed.response.entries.firstOrNull { it.id == case.id }?.let {
                    it.updateFromFeedCase(case)

                    Paper.book().write(feedKey, feed)
                    return
                }
            }
    }

    /**
     * Uses the same first-match search as removeCaseFromMainFeed, applies the flag with
     * setFollowsTarget and rewrites that page.
     */
    fun updateCaseFlag(caseId: String, isFlagged: Boolean) {
        Paper.book().allKeys
            .filter { it.startsWith("net.fenratix.android.api.cache.main_feed") }
            .forEach { feedKey ->
                val feed = Paper.book().read<ActivityReply<FeedEntriesResponse>>(feedKey)!!

                feed.response.entries.firstOrNull { it.id == caseId }?.let {
                    it.setFollowsTarget(isFlagged)

                    Paper.book().write(feedKey, feed)
                    return
                }
            }
    }
}
