/*
 * Supplies view-model creation extras for a fragment. It prefers the caller's producer and falls
 * back to the host activity's default extras when the producer is absent or returns null.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityExtrasProvider(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        if (extrasProducer != null) {
            val created = extrasProducer.invoke()
            if (created != null) return created
        }
        // requireActivity throws IllegalStateException if the fragment is not attached.
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
