/*
 * Provides three fixed composable list items: a plain spinner, a no-connection error message and a
 * centred spinner. Each lambda is created once with the object and reused by every caller.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$GroupUpdatesPagedListKt` {

  val item_1: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator()
  }

  val item_2: @Composable LazyItemScope.() -> Unit = {
    ErrorMessage("No internet connection. Please check your WiFi or mobile data connection and try again.")
  }

  /**
   * Unlike item_1, this spinner fills the item's width and is centred within it.
   */
  val item_3: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator(
      modifier = Modifier
        .fillMaxWidth()
        .wrapContentWidth(Alignment.CenterHorizontally)
    )
  }
}
