package caseedit

import net.fenratix.android.cases.models.MutableCaseFile

/**
 * Told by the case file editors (position, brightness, contrast) when an edit ends, so the screen
 * that opened the editor can show the edited copy or drop its editing state.
 */
interface EditCompleteListener {
    /**
     * The editor was closed without saving; the listener leaves its editing mode.
     */
    fun resetEditFlags()

    /**
     * The editor saved its changes into the given copy of the case file.
     */
    fun onCaseUpdated(caseFile: MutableCaseFile)
}
