/*
 * Wraps a creator function in a factory that returns a fresh instance on each call to create.
 */
package net.fenratix.android.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A ViewModelProvider.Factory for one view model type, made by the given function each time the
 * provider needs a new instance.
 */
class ViewModelFactory<T : ViewModel>(private val creator: () -> T) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
