package editing

import net.fenratix.android.cases.models.MutableCaseFile

/**
 * Told by the scene editors opened from the camera flow when the user leaves them.
 */
interface MediaEditListener {
    /**
     * The editor was closed without applying its changes.
     */
    fun onEditCancelled()

    /**
     * The changes were applied to the given copy of the case file.
     */
    fun onEditComplete(caseFile: MutableCaseFile)
}
