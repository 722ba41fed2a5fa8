package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

/**
 * How a chat message payload is encrypted. The app reads nothing from it.
 */
@ProguardKeep
class Encryption
