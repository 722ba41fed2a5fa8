/*
 * A stateless helper that passes a category update and a two-list callback to the subscribe
 * extension, which decides whether and when the callback runs.
 */
package combining

import subscribers.subscribe
import updaters.CategoryUpdate

/**
 * Combines the two lists of a category update.
 */
object Combiner {

    /**
     * Runs [combine] with the target and source lists of [update], when both are there.
     */
    fun combine(update: CategoryUpdate, combine: (MutableList<String>, List<String>) -> Unit) {
        update.subscribe(combine)
    }
}
