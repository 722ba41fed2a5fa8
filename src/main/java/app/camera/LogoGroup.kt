/*
 * Fills the available space and centres the logo drawable at a fixed 200 dp.
 */
package app.camera

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import net.fenratix.android.R

/**
 * The start screen's backdrop: the logo mark, large and centred, behind the sign-up content.
 */
@Composable
fun LogoGroup() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Fixed size, so the logo does not scale with the screen.
        Logo(painterResource(R.drawable.medshrlogo_imagefilled), Modifier.size(200.dp))
    }
}
