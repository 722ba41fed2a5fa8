/*
 * Holds a linked document's url and title, both nullable, with value equality over the pair.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Document {

    var url: String? = null
    var title: String? = null

    /**
     * Documents are equal only when url and title both match, with two nulls counting as a match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Document) return false
        if (url != other.url) return false
        if (title != other.title) return false
        return true
    }

    override fun hashCode(): Int {
        // Null url or title hashes to zero, consistent with equals.
        var result = url?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Document(url=$url, title=$title)"
    }

}
