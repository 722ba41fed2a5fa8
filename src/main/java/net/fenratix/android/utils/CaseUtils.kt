/*
 * Derives a case's PostType from its createdAs value, and provides null and empty-check helpers
 * used across the utils.
 */
package net.fenratix.android.utils

import net.fenratix.android.cases.models.Case

fun Case.getPostType(): PostType {
    // "case" maps to CASE, "poll" to POLL, and any other value to QUICK_POST. The checks below
    // then upgrade "case" or "quick-post" to their poll variants when a poll is attached.
    var type = when {
        createdAs == "case" -> PostType.CASE
        createdAs == "poll" -> PostType.POLL
        else -> PostType.QUICK_POST
    }
    if (createdAs!!.contentEquals("case") && poll != null) {
        type = PostType.CASE_WITH_POLL
    }


    if (createdAs!!.contentEquals("quick-post") && poll != null) {
        type = PostType.QUICK_POST_WITH_POLL
    }
    return type
}

fun isNotNull(arg: Any?): Boolean {
    return arg != null
}

@JvmName("isNotNullReceiver")
fun Any?.isNotNull(): Boolean = isNotNull(this)

val Any?.isNotNull: Boolean
    @JvmName("isNotNullProperty")
    get() = isNotNull(this)

/**
 * True only for a non-null string with at least one character. For example, "" and null both give
 * false.
 */
fun isNotEmpty(str: String?): Boolean {
    return !str.isNullOrEmpty()
}

@JvmName("isNotEmptyReceiver")
fun String?.isNotEmpty(): Boolean = isNotEmpty(this)

fun isNull(arg: Any?): Boolean {
    return arg == null
}
