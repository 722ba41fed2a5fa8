/*
 * Holds shared composable items for a lazy list of group members: one shown while loading, one
 * shown when there is no connection, and one shown while a footer loads. Each item is a public var
 * with a default lambda. Each getter returns the var's value at the moment it is called, so
 * assigning a new lambda changes what every later getter call hands out.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

object GroupMembersPagedListSingletons {

    /**
     * Progress indicator item.
     */
    var loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        )
    }

    /**
     * No-connection message item.
     */
    var noConnectionItemLambda: @Composable LazyItemScope.() -> Unit = {
        MessageText("No internet connection. Please check your WiFi or mobile data connection and try again.")
    }

    /**
     * Progress indicator item.
     */
    var footerLoadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        )
    }

    fun getLoadingItem(): @Composable LazyItemScope.() -> Unit = loadingItemLambda

    fun getNoConnectionItem(): @Composable LazyItemScope.() -> Unit = noConnectionItemLambda

    /**
     * The footer item starts with the same centred spinner as the loading item but lives in its
     * own var, so either one can be replaced without touching the other.
     */
    fun getFooterLoadingItem(): @Composable LazyItemScope.() -> Unit = footerLoadingItemLambda
}
