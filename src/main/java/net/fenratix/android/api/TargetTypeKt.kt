/*
 * Maps a server name string to the TargetType whose serverName equals it, returning UNKNOWN
 * otherwise.
 */
@file:JvmName("TargetTypeKt")

package net.fenratix.android.api

fun String.toTargetType(): Typeable.TargetType {
    Typeable.TargetType.values().forEach { enum ->
        enum.serverName?.let { name ->
            if (name == this) {
                return enum
            }
        }
    }

    return Typeable.TargetType.UNKNOWN
}
