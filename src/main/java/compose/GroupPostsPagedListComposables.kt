/*
 * Holds four replaceable composable slots for lazy list items: a padded spinner, a waiting
 * message, a no-connection error and an unpadded spinner. Each one is a var with @JvmField plus an
 * explicit getter. Java callers can read the field or call the getter, and any code can assign a
 * new lambda that later reads then return.
 */
package compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object GroupPostsPagedListComposables {
  @JvmField
  var spinnerLambda: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator(
      modifier = Modifier
        .fillMaxWidth()
        .padding(32.dp)
        .wrapContentWidth(Alignment.CenterHorizontally)
    )
  }
  @JvmField
  var waitingTextLambda: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Waiting for items to load...",
      modifier = Modifier
        .fillMaxWidth()
        .padding(32.dp)
        .wrapContentWidth(Alignment.CenterHorizontally),
      color = MaterialTheme.colorScheme.onSurface
    )
  }
  @JvmField
  var noConnectionLambda: @Composable LazyItemScope.() -> Unit = {
    ErrorMessage("No internet connection. Please check your WiFi or mobile data connection and try again.")
  }
  /**
   * Same as spinnerLambda but without the 32 dp padding. fillMaxWidth followed by wrapContentWidth
   * centres the indicator across the row.
   */
  @JvmField
  var fullWidthSpinnerLambda: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator(
      modifier = Modifier
        .fillMaxWidth()
        .wrapContentWidth(Alignment.CenterHorizontally)
    )
  }

  fun getSpinnerLambda(): @Composable LazyItemScope.() -> Unit {
    return spinnerLambda
  }

  fun getWaitingTextLambda(): @Composable LazyItemScope.() -> Unit {
    return waitingTextLambda
  }

  fun getNoConnectionLambda(): @Composable LazyItemScope.() -> Unit {
    return noConnectionLambda
  }

  fun getFullWidthSpinnerLambda(): @Composable LazyItemScope.() -> Unit {
    return fullWidthSpinnerLambda
  }
}
