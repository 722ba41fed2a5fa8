package net.fenratix.android.utils

import android.content.Context

/**
 * Turns a value of the user's profile into the text shown for it.
 */
interface ProfileFormatter {

    /**
     * The display text for [value], or null when there is none.
     */
    fun format(context: Context?, value: String?): String?
}
