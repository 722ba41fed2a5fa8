package extras

/**
 * Intent extra keys understood by the root navigation screen.
 */
object NavigationExtras {
    /**
     * The screen the user came from, for analytics, e.g. "profile - cases".
     */
    const val ORIGIN = "net.fenratix.android.navigation.ORIGIN"
}
