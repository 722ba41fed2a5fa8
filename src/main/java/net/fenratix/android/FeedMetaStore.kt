/*
 * Holds the last saved value, null until the first save; from outside, only save can set it.
 */
package net.fenratix.android

/**
 * The metadata of the feed page loaded last, kept for the rest of the session.
 */
object FeedMetaStore {
    @Volatile
    var meta: Any? = null
        private set

    fun save(meta: Any) {
        this.meta = meta
    }
}
