/*
 * Stacks three drawable images in a column that takes 60% of the parent's height and gathers them
 * at its bottom, each centred, with widths widening from 50% to 80% to 90% of the column.
 */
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
import androidx.compose.ui.Alignment
import net.fenratix.android.R
import androidx.compose.foundation.layout.Arrangement

@Composable
fun FenraTixLogoGroup() {
    Column(
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxHeight(0.6F)
    ) {
            // The width fraction applies before the padding, so the 32 dp on each side eats into
            // that width rather than adding to it.
            Logo(
                painterResource = painterResource(id = R.drawable.medshrlogo_imagefilled),
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.5F)
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            )

            Logo(
                painterResource = painterResource(id = R.drawable.medshrlogo_text),
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.8F)
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            )

            // The last image has a smaller top gap and a larger bottom gap, leaving 32 dp below
            // the stack.
            Logo(
                painterResource = painterResource(id = R.drawable.medshrlogo_tagline),
                modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth(0.9F)
                    .padding(start = 32.dp, top = 8.dp, end = 32.dp, bottom = 32.dp)
            )
    }
}
