/*
 * Lets a row presenter ask its adapter to redraw a changed target.
 */
package adapters

import net.fenratix.android.api.models.BaseTarget

/**
 * What a row presenter may ask of the adapter that owns it: to show a changed target again.
 */
interface PresenterAdapter {
    fun updateItem(target: BaseTarget)
}
