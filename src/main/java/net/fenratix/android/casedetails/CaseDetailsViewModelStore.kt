/*
 * Exposes the activity's view model store as a function, read from the activity on each call.
 */
package net.fenratix.android.casedetails

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class CaseDetailsViewModelStore(
    private val activity: ComponentActivity
): () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
