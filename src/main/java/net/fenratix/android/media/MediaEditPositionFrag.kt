/*
 * Shared base for the scene-adjust editors: it sets the action bar to a close icon with the adjust
 * title, sends the left action to closeEditor, and records an analytics screen on each resume.
 * Closing writes originalRotation back onto caseFile and pops the back stack, so rotations applied
 * while editing are undone. applyEdit only logs the action when the host is a CaseMediaActivity;
 * overrides do the actual edit and call super to keep that log entry.
 */
package net.fenratix.android.media

import listeners.ServerButtonListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.views.FenraTixActionBar.ActionBarConfig
import net.fenratix.android.views.ServerButton

abstract class MediaEditPositionFrag : FenraTixFragment(), ServerButtonListener {
    protected var caseFile: MutableCaseFile? = null
    protected var rotation: Int = 0
    /**
     * Value closeEditor restores onto caseFile; a subclass captures it before any rotation is
     * applied.
     */
    protected var originalRotation: Int = 0

    override fun createActionBarConfig(): ActionBarConfig? {
            val config = super.createActionBarConfig()

            config.leftButtonText = "{md-close}"
            config.titleText = getString(R.string.media_edit_adjust)

            return config
        }
    override fun onTitleClick() {}
    override fun onLeftActionClick(leftButton: ServerButton) {
        closeEditor()
    }

    protected open fun closeEditor() {
        caseFile?.setRotation(originalRotation)
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onRightActionClick(rightButton: ServerButton) {}

    protected open fun applyEdit() {
        val activity = activity
        if (activity is CaseMediaActivity) {
            activity.logAction("Scene adjust", false)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(activity, "Edit case - scene adjust")
        AnalyticsTracker.logScreen(activity, "Edit case - scene adjust")
    }
}
