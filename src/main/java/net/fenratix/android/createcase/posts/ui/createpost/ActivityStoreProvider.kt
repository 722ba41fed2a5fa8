/*
 * Points a fragment's view-model lookup at the host activity's store, so the fragment shares
 * instances kept there.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
