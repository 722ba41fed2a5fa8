package net.fenratix.android.utils

import net.fenratix.android.api.models.SplashScreenInfo

/**
 * True when there is no custom splash content (no splash info), so the default splash is shown.
 */
fun isDefaultSplash(info: SplashScreenInfo?): Boolean = info == null
