/*
 * Lets code read a model's nullable server id without knowing its type.
 */
package net.fenratix.android.api

import net.fenratix.android.utils.ProguardKeep

/**
 * Something the server knows by an id. Two models with the same id stand for the same thing.
 */
@ProguardKeep
interface Identifiable {
    val id: String?
}
