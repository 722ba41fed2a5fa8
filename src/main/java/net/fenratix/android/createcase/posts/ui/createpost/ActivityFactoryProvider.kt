/*
 * Gives a fragment's view-model lookup the host activity's default factory, so models are built
 * the same way the activity builds its own.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityFactoryProvider(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
