/*
 * Value object for an ID photo's MIME type and URL: two instances are equal when both strings
 * match, nulls included, and hashCode combines the same two fields in the same order.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class IdPhoto {
    private var mime_type: String? = null
    private var url: String? = null
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is IdPhoto) return false

        val idPhoto = o

        if (mime_type != idPhoto.mime_type) return false
        return if (url != idPhoto.url) false else true

    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so null fields hash consistently with equals.
        var result = mime_type?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IdPhoto(mime_type=" + this.mime_type + ", url=" + this.url + ")"
    }
}
