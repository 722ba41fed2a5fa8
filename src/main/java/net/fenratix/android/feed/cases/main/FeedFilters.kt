package net.fenratix.android.feed.cases.main

/**
 * Filters of the main feed, sent as a JSON map of filter id to on/off.
 */
object FeedFilters {

    /**
     * No filter chosen: an empty map, so the server applies the user's default audiences.
     */
    @JvmStatic
    fun defaultFilter(): String = "{}"
}
