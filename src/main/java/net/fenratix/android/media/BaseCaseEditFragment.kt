/*
 * Holds the case file and rotation state that editors share, and routes the close action to
 * onConfirm, which restores the entry rotation and pops the back stack. It logs the edit screen on
 * resume and a scene-adjust action on leaving.
 */
package net.fenratix.android.media

import listeners.ServerButtonListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

abstract class BaseCaseEditFragment : FenraTixBaseFragment(), ServerButtonListener {

    protected var caseFile : MutableCaseFile? = null
    protected var rotation: Int = 0
    /**
     * Rotation the file had when editing began; onConfirm writes it back to discard rotation
     * changes.
     */
    protected var initialRotation: Int = 0

    override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
        val config = super.createActionBarOptions()
        config.leftButtonText = "{md-close}"
        config.titleText = getString(R.string.media_edit_adjust)
        return config
    }

    override fun onRightActionClick(rightButton: ServerButton) {}
    override fun onTitleClick() {}
    
    override fun onLeftActionClick(leftButton: ServerButton) {
        onConfirm()
    }

    protected open fun onConfirm() {
        caseFile?.rotation = initialRotation
        activity?.supportFragmentManager?.popBackStack()
    }

    protected open fun onLeaveEdit() {
        val activity = activity
        // Only a CaseMediaActivity host gets the action logged; overrides call this first, before
        // saving.
        if (activity is CaseMediaActivity) {
            activity.logAction("Scene adjust", false)
        }
    }

    override fun onResume() {
        super.onResume()

        val screenName = "Edit case - scene adjust"
        AnalyticsTracker.logScreen(activity, screenName)
        AnalyticsTracker.sanitizeScreenName(activity, screenName)
    }
}
