package net.fenratix.android.chat.model

import net.fenratix.android.utils.ProguardKeep

/**
 * The iOS part of a chat push payload. The app reads nothing from it.
 */
@ProguardKeep
class Aps
