/*
 * Both click and page-change callbacks default to scrollToPage, so an implementer needs to supply
 * only that one method.
 */
package app.cases.ui

/**
 * Told by the case file pager and the thumbnail list which file the user went to. Tapping a
 * thumbnail and swiping the pager both end in scrollToPage, so pager and thumbnails stay in step.
 */
interface CaseActionListener {
    /**
     * Shows the file at pos in the pager and marks its thumbnail.
     */
    fun scrollToPage(pos: Int)

    fun onItemClick(position: Int) {
        scrollToPage(position)
    }

    fun onPageChanged(position: Int) {
        scrollToPage(position)
    }
}
