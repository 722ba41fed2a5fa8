/*
 * Holds one response record: timestamps, status, message, id, an IdPhoto, a ProofPhoto and a list
 * of documents, with value equality over all eight fields. equals walks the fields in declaration
 * order and stops at the first mismatch. hashCode folds the same fields in the same order, so any
 * field added must go into both.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Response {
    private var created_at: String? = null
    private var updated_at: String? = null
    private var status: String? = null
    private var message: String? = null
    private var id: String? = null
    private var id_photo: IdPhoto? = null
    private var proof_photo: ProofPhoto? = null
    var documents: List<Document>? = null
        private set

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Response) return false

        val response = o

        if (if (created_at != null) created_at != response.created_at else response.created_at != null)
            return false
        if (if (updated_at != null) updated_at != response.updated_at else response.updated_at != null)
            return false
        if (if (status != null) status != response.status else response.status != null) return false
        if (if (message != null) message != response.message else response.message != null)
            return false
        if (if (id != null) id != response.id else response.id != null) return false
        // Photos are compared with their own equals, which match on MIME type and URL.
        if (if (id_photo != null) id_photo != response.id_photo else response.id_photo != null)
            return false
        if (if (proof_photo != null) proof_photo != response.proof_photo else response.proof_photo != null)
            return false
        // Compared as Lists, so the documents match only with equal elements in the same order.
        return if (if (documents != null) documents != response.documents else response.documents != null)
            false
        else
            true

    }

    override fun hashCode(): Int {
        // Each field contributes 0 when null.
        var result = created_at?.hashCode() ?: 0
        // With only created_at set, the result is its hash times 31 to the seventh power, wrapping
        // on Int overflow, as each later null field multiplies by 31 and adds 0.
        result = 31 * result + (updated_at?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (id_photo?.hashCode() ?: 0)
        result = 31 * result + (proof_photo?.hashCode() ?: 0)
        result = 31 * result + if (documents != null) documents!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return ("Response(created_at="
                + this.created_at
                + ", updated_at="
                + this.updated_at
                + ", status="
                + this.status
                + ", message="
                + this.message
                + ", id="
                + this.id
                + ", id_photo="
                + this.id_photo
                + ", proof_photo="
                + this.proof_photo
                + ", documents="
                + this.documents
                + ")")
    }
}
