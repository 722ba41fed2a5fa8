/*
 * Wraps one user as the presenter model behind a follower list row.
 */
package app.followers

import mvp.BaseItemPresenter
import net.fenratix.android.api.BasicUser

class FollowerItem(basicUser: BasicUser) : BaseItemPresenter<BasicUser?, Any?>() {
    override fun release() {
    }

    init {
        setModel(basicUser)
    }
}
