/*
 * Holds a SectionType, a title and an ItemList of OptionData, with hand-written equals, hashCode
 * and toString over all three.
 */
package net.fenratix.android.launch.verification

import app.camera.OptionData
import collections.ItemList

/**
 * type is mutable and feeds hashCode, so changing it while the object sits in a hash-based set or
 * map makes it unfindable there.
 */
class SignupCategory(var type: SectionType, val title: String, val options: ItemList<OptionData>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignupCategory) return false

        if (type != other.type) return false
        if (title != other.title) return false
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "SignupCategory(type=$type, title=$title, options=$options)"
    }
}
