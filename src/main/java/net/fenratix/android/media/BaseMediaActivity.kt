/*
 * Base activity for media screens that takes over the back action. Subclasses set three flags as
 * the user opens, saves or cancels an edit. On back, the flags and the fragment state decide
 * between showing a fresh edit fragment as root and finishing with RESULT_CANCELED.
 */
package net.fenratix.android.media

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import net.fenratix.android.R
import net.fenratix.android.global.FenraTixActivity

abstract class BaseMediaActivity : FenraTixActivity(), MediaHost {
    protected var editSaved: Boolean = false
    protected var editCancelled: Boolean = false
    protected var editOpened: Boolean = false
    abstract fun createEditFragment(): Fragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is enabled from the start and bound to this activity's lifecycle, so it
        // handles back instead of the default behaviour.
        this.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val backStackEmpty = supportFragmentManager.backStackEntryCount == 0
                val currentFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fenratix_activity_frag_container)
                var currentFragmentIsEdit = false
                if (currentFragment is MediaEditDisplayFrag)
                    currentFragmentIsEdit = true

                // For example, with editSaved and editCancelled true, an empty back stack, and a
                // MediaEditDisplayFrag in the container, a new edit fragment becomes root. Any
                // other case finishes, for instance a back stack with one entry.
                if (editSaved &&
                        (editOpened || editCancelled) &&
                        (backStackEmpty && currentFragmentIsEdit)) {

                    // If the back stack is empty and the current fragment in the back stack isn't
                    // null and it is an edit fragment, display the edit fragment.
                    setRootFragment(this@BaseMediaActivity.createEditFragment())
                    // editCancelled is not cleared here. Once saved and opened are reset, the next
                    // back press finishes unless a subclass sets editSaved again.
                    editSaved = false
                    editOpened = false
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        })
    }

    companion object
}
