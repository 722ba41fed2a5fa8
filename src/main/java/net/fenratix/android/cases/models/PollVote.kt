/*
 * Data class holding one private answer string, compared and hashed by that value.
 */
package net.fenratix.android.cases.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class PollVote(private val answer: String)
