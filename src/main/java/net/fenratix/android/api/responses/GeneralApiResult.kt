/*
 * Wraps a feed reply: only response is readable outside, while success and featureFlags serve only
 * equality, hashing and toString. All three take part in equals, and reading response or comparing
 * instances before the lateinit fields are set throws.
 */
package net.fenratix.android.api.responses

import net.fenratix.android.api.FeatureFlags
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class GeneralApiResult {
    private lateinit var featureFlags: FeatureFlags
    lateinit var response: GeneralFeedResponse
        private set
    private var success: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneralApiResult) return false

        if (success != other.success) return false
        if (response != other.response) return false
        return featureFlags == other.featureFlags
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + response.hashCode()
        result = 31 * result + featureFlags.hashCode()
        return result
    }

    override fun toString(): String {
        return "GeneralApiResult(success=$success, response=$response, featureFlags=$featureFlags)"
    }
}
