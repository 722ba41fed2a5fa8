/*
 * Five post kinds: case, quick post, poll alone, or case or quick post with a poll.
 */
package net.fenratix.android.utils;

public enum PostType {
    CASE,
    QUICK_POST,
    CASE_WITH_POLL,
    POLL,
    QUICK_POST_WITH_POLL
}
