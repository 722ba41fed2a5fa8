/*
 * Holds the store, region, country and screen-size strings as a value type. Two instances are
 * equal when all four strings match, and hashCode is built from the same fields so equal configs
 * hash alike.
 */
package net.fenratix.android.api

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Config (
    private val store: String,
    private val region: String,
    private val country: String,
    private val screen_size: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Config) return false

        if (store != other.store) return false
        if (region != other.region) return false
        if (country != other.country) return false
        return screen_size == other.screen_size
    }

    /**
     * Folds each field's hash in declaration order, multiplying the running result by 31 before
     * adding the next field.
     */
    override fun hashCode(): Int {
        var result = store.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + screen_size.hashCode()
        return result
    }

    override fun toString(): String {
        return "Config(store=$store, region=$region, country=$country, screen_size=$screen_size)"
    }
}
