/*
 * A pending-action result whose only case, Cancelled, is one shared object.
 */
package app.camera

/**
 * Outcome of a web page's pending action; a page starts out Cancelled (nothing pending).
 */
sealed class Result {
    object Cancelled : Result()
}
