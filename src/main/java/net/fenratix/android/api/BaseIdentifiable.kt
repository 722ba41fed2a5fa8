/*
 * Gives identifiable types id-based equality: two instances are equal when their ids match, and
 * the hash and string form follow the id alone.
 */
package net.fenratix.android.api

import net.fenratix.android.utils.ProguardKeep
import net.fenratix.android.utils.isNull

@ProguardKeep
abstract class BaseIdentifiable: Identifiable {

    final override var id: String? = null

    override fun equals(other: Any?): Boolean =
        if (isNull(other)) false else this.id == (other as Identifiable).id

    override fun hashCode() = id?.hashCode() ?: 0

    override fun toString(): String = "Id-$id"
}
