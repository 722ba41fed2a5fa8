/*
 * Value object for a proof photo's MIME type and URL; equals spells out each null case but matches
 * exactly when both fields are equal or both null, and hashCode combines the same two fields.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class ProofPhoto {
    private var mime_type: String? = null
    private var url: String? = null
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is ProofPhoto) return false

        val that = o

        // A mismatch is when exactly one side is null, or both are set and differ.
        if (if (mime_type != null) mime_type != that.mime_type else that.mime_type != null)
            return false
        return if (url != null) url == that.url else that.url == null

    }

    override fun hashCode(): Int {
        // A null mime_type or url hashes as 0, consistent with equals accepting nulls.
        var result = mime_type?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ProofPhoto(mime_type=" + this.mime_type + ", url=" + this.url + ")"
    }
}
