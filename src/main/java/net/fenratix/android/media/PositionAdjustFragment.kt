/*
 * Shared base for screens that edit a case file's conceal points. Subclasses must assign caseFile
 * and touchPoints, and normally selectedPoints, before use. The action bar's close button and the
 * back action both run the cancel listener, which restores selectedPoints and pops the back stack.
 * onConcealChanged logs the action, and subclasses extend it.
 */
package net.fenratix.android.media

import android.graphics.PointF
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ui.BackHandler
import listeners.ServerButtonListener
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.views.FenraTixActionBar
import net.fenratix.android.views.ServerButton

/**
 * Common fragment traits for adjusting points on a scene
 */
abstract class PositionAdjustFragment : FenraTixBaseFragment(), BackHandler,
  ServerButtonListener {
  /**
   * Cancel path: it writes back the points captured at creation, not the ones touched since, then
   * pops the fragment manager's back stack.
   */
  private val clickListener: View.OnClickListener = View.OnClickListener {
    caseFile.setConcealPoints(selectedPoints)
    val manager: FragmentManager? = this.activity?.getSupportFragmentManager()
    manager?.popBackStack()
  }
  protected lateinit var caseFile: MutableCaseFile
  protected lateinit var touchPoints: MutableList<PointF>
  /**
   * Points to restore on cancel; a null value is passed to setConcealPoints as it is.
   */
  protected var selectedPoints: List<PointF>? = null

  //==== Leaving handlers ==============================================
  override fun createActionBarOptions(): FenraTixActionBar.ActionBarConfig {
    val config: FenraTixActionBar.ActionBarConfig = super.createActionBarOptions()
    config.leftButtonText = "{md-close}"
    config.titleText = getString(R.string.media_edit_conceal_identity)
    return config
  }

  public override fun onLeftActionClick(leftButton: ServerButton) {
    onBackPressed()
  }

  public override fun onRightActionClick(rightButton: ServerButton) {
  }

  public override fun onBackPressed(): Boolean {
    // Without a view it returns false, so the back press is left to the caller.
    val view: View = getView() ?: return false

    // The button is only passed as the click argument; the listener does not read it.
    val button: View = view.findViewById<View>(R.id.position_adjust_cancel_button)
    clickListener.onClick(button)
    return true
  }

  public override fun onTitleClick() {
    //# No job
  }

  protected val cancelListener: View.OnClickListener
    get() = clickListener

  /**
   * Logs only when the host is a CaseMediaActivity; overriders call super first and then write
   * their points.
   */
  protected open fun onConcealChanged() {
    val activity: FragmentActivity? = activity
    if (activity is CaseMediaActivity) {
      activity.logAction("Scene conceal", false)
    }
  }

  //==== Resumption, will reconfigure image view ===========================
  public override fun onResume() {
    super.onResume()

    //# Analytics
    AnalyticsTracker.logScreen(activity, "Edit case - scene conceal")
    AnalyticsTracker.sanitizeScreenName(activity, "Edit case - scene conceal")
  }

  companion object {
    /**
     * Fixed to false, so the debug logging guarded by isDebug in subclasses does not run.
     */
    private val DEBUG: Boolean = false

    @JvmStatic
    protected val isDebug: Boolean
      get() = DEBUG
  }
}
