/*
 * Abstract base for conceal-identity screens. It holds the MutableCaseFile, the touch points being
 * drawn, and selectedPoints, which are the points to restore on cancel. The close button and back
 * press both go through onBackPressed to cancelListener and onCancelClick. That path writes
 * selectedPoints back into the file and pops the back stack. Subclasses must set the lateinit
 * fields before any of these paths run.
 */
package net.fenratix.android.media

import android.graphics.PointF
import android.view.View
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton
import listeners.ServerButtonListener
import listeners.BackPressListener

abstract class MediaEditConcealFrag : FenraTixFragment(), BackPressListener, ServerButtonListener {
    /**
     * Reading this before a subclass assigns it throws UninitializedPropertyAccessException,
     * including from onCancelClick.
     */
    protected lateinit var caseFile: MutableCaseFile
    protected lateinit var touchPoints: MutableList<PointF>
    /**
     * Restored into the file on cancel. A null value is passed on as null.
     */
    protected var selectedPoints: List<PointF>? = null

    override fun createActionBarConfig(): FenraTixActionBar.ActionBarConfig? {
        val config = super.createActionBarConfig()
        config.leftButtonText = "{md-close}"
        config.titleText = getString(R.string.media_edit_conceal_identity)
        return config
    }

    protected open fun notifyCaseMediaActivity() {
        val activity = getActivity()
        if (activity is CaseMediaActivity)
            activity.logAction("Scene conceal", false)
    }

    override fun onRightActionClick(rightButton: ServerButton) {
        // No-op.
    }

    override fun onTitleClick() {
        // No-op.
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreenView(getActivity(), "Edit case - scene conceal")
        AnalyticsTracker.setCurrentScreen(getActivity(), "Edit case - scene conceal")
    }

    override fun onLeftActionClick(leftButton: ServerButton) {
        // The close button follows the same path as back.
        onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        // Returns false before the view exists, so the caller handles the back press itself.
        val rootView = view ?: return false
        val cancelButton =
            rootView.findViewById<View>(R.id.position_adjust_cancel_button)
        // The cancel button is looked up only to pass as the click's view. onCancelClick does not
        // read it.
        cancelListener.onClick(cancelButton)
        return true
    }

    /**
     * Although it is declared below onBackPressed, this initializer runs during construction, so
     * it is set before any click.
     */
    protected val cancelListener: View.OnClickListener = View.OnClickListener { view ->
        onCancelClick(view)
    }

    companion object {
        // Restores the previously selected points and leaves the conceal screen.
        private fun MediaEditConcealFrag.onCancelClick(view: View) {
            caseFile.setConcealPoints(this.selectedPoints)

            val hostActivity = getActivity()
            if (hostActivity != null)
                // The back stack is popped only while the fragment is attached to an activity.
                hostActivity.supportFragmentManager.popBackStack()
        }

        @JvmStatic
        protected val DEBUG_LOGGING: Boolean = false
    }
}
