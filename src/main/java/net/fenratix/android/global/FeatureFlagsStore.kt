package net.fenratix.android.global

import javax.inject.Inject
import javax.inject.Singleton

import net.fenratix.android.api.FeatureFlags

/**
 * One shared instance holds the current flags; the initial value is replaced once flags are known.
 */
@Singleton
open class FeatureFlagsStore @Inject constructor() {
    /**
     * Open so the flags can be overridden, for example by a subclass.
     */
    open var featureFlags = FeatureFlags(false)

    /**
     * Replaces the flags with those the server sent; null keeps the current ones.
     */
    fun update(flags: FeatureFlags?) {
        if (flags != null) featureFlags = flags
    }
}
