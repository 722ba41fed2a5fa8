/*
 * Holds the fixed, centred connection-failure row that paged lists show.
 */
package compose

import androidx.compose.runtime.Composable

/**
 * Row shown in a paged list when a page could not be loaded.
 */
object DrawPagedListConnection {

    @Composable
    fun showNoConnectionMessage() {
        MessageText("No internet connection. Please check your WiFi or mobile data connection and try again.")
    }
}
