package net.fenratix.android.media

/**
 * Marks an activity that hosts the capture and media edit screens.
 */
interface MediaHost
