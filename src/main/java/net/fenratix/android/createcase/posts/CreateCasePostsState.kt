/*
 * One snapshot of the options screen; the fragment reads only the groups and the loading flag from
 * it.
 */
package net.fenratix.android.createcase.posts

import app.createcase.posts.CreateCasePostsItemVisitable
import createcase.loader.CaseReceivedState
import net.fenratix.android.api.FeatureFlags
import net.fenratix.android.api.responses.Tip

/**
 * State of the create case options screen: the groups of the user's own posts with their counts,
 * the tips and the feature flags that came with them.
 */
data class CreateCasePostsState(
    var cases: List<CreateCasePostsItemVisitable>?,
    var tips: List<Tip>?,
    var status: CaseReceivedState? = CaseReceivedState.NONE,
    var featureFlags: FeatureFlags?
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and a copy starts
     * with false.
     */
    var isLoading: Boolean = false
}
