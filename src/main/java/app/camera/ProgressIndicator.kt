/*
 * Shows a full-width indeterminate progress bar only while the view model's loading LiveData holds
 * true, and shows nothing otherwise.
 */
package app.camera

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import net.fenratix.android.launch.verification.SignupViewModel

@Composable
fun ProgressIndicator(viewModel: SignupViewModel) {
    // Until the LiveData emits, the initial value of false keeps the bar hidden, and each new
    // emission recomposes this function.
    val isLoading: Boolean by viewModel.getLoadingLiveData().observeAsState(initial = false)
    if (isLoading) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}
