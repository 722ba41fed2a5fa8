/*
 * Describes one change, with id, verb and actor held privately and only resource exposed; its star
 * projection means callers read the payload as Any?. Equality follows Resource.equals, so two
 * updates differing only in payload compare equal. Unset lateinit fields make every method here
 * throw.
 */
package net.fenratix.android.api.responses

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Update {
    private lateinit var id: String
    private lateinit var verb: String
    private lateinit var actor: String
    lateinit var resource: Resource<*>
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Update) return false

        if (id != other.id) return false
        if (verb != other.verb) return false
        if (actor != other.actor) return false
        return resource == other.resource
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + verb.hashCode()
        result = 31 * result + actor.hashCode()
        result = 31 * result + resource.hashCode()
        return result
    }

    override fun toString(): String {
        return "Update(id=$id, verb=$verb, actor=$actor, resource=$resource)"
    }
}
