/*
 * Exposes one argument-free action through a companion function; the private constructor means the
 * class itself is never instantiated.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * Global actions of the create post navigation graph (navigation/create_post.xml), as the
 * navigation safe-args plugin generates them for the graph.
 */
class CreatePostDirections private constructor() {
    companion object {
        fun actionToSettings(): NavDirections = ActionOnlyNavDirections(net.fenratix.android.R.id.action_to_settings)
    }
}
