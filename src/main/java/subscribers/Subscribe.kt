/*
 * Copies the nullable lists into locals and returns early on null, so action only ever receives
 * non-null lists.
 */
package subscribers

import updaters.CategoryUpdate

/**
 * Runs [action] with the target and source lists of the update, when both are there.
 */
fun CategoryUpdate.subscribe(action: (MutableList<String>, List<String>) -> Unit) {
    val target = target ?: return
    val source = source ?: return
    action(target, source)
}
