package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Document {

    var url: String? = null
    var title: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Document) return false
        if (url != other.url) return false
        if (title != other.title) return false
        return true
    }

    override fun hashCode(): Int {
        // Throws if url or title is null, though equals allows it.
        var result = url!!.hashCode()
        result = 31 * result + title!!.hashCode()
        return result
    }

    override fun toString(): String {
        return "Document(url=$url, title=$title)"
    }

}
