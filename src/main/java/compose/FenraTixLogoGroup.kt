package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.camera.Logo
import h3.e_2
import net.fenratix.android.R
import v1.b_2

/**
 * Stacks the logo image, wordmark and tagline in a column taking 60% of the screen height.
 */
@Composable
fun FenraTixLogoGroup() {
    Column(
        verticalArrangement = b_2.a.a(),
        horizontalAlignment = e_2.a.g(),
        modifier = Modifier
            .fillMaxHeight(0.6F)
    ) {
            // Widths grow down the stack (50%, 80%, 90% of the column) so the tagline is widest;
            // each is centred on its own as well.
            Logo(
                image = painterResource(id = R.drawable.medshrlogo_imagefilled),
                modifier = Modifier.align(e_2.a.g()).fillMaxWidth(0.5F)
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            )

            Logo(
                image = painterResource(id = R.drawable.medshrlogo_text),
                modifier = Modifier.align(e_2.a.g()).fillMaxWidth(0.8F)
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            )

            // The tagline keeps a larger bottom padding (32dp) to part the group from what
            // follows.
            Logo(
                image = painterResource(id = R.drawable.medshrlogo_tagline),
                modifier = Modifier.align(e_2.a.g()).fillMaxWidth(0.9F)
                    .padding(start = 32.dp, top = 8.dp, end = 32.dp, bottom = 32.dp)
            )
    }
}
