package camera

/**
 * Told when the visible page of a paged screen changes.
 */
interface PageChangeListener {
    fun onPageChanged(position: Int)
}
