/*
 * Holds one optional URL and gives value equality over it, so two images with the same URL, or
 * both without one, are equal and hash alike.
 */
package net.fenratix.android.learning

import net.fenratix.android.utils.ProguardKeep

/**
 * Cover image of a module revision, filled by Gson.
 */
@ProguardKeep
class LearningCoverImage {
    private var url: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningCoverImage) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // A null URL hashes to 0, matching equals, where two nulls are equal.
        return url?.hashCode() ?: 0
    }

    override fun toString(): String = "LearningCoverImage(url=$url)"
}
