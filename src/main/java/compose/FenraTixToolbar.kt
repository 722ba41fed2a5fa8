/*
 * Draws the app's top bar over a left-to-right gradient taken from two colour resources, with a
 * title slot that defaults to a logo row, plus optional navigation and action slots. An overflow
 * icon opens a dropdown built from the caller's content. Whether that menu is open is kept in
 * remembered state inside the actions slot, so it survives recomposition of the bar.
 */
package compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import net.fenratix.android.R

@Composable
fun FenraTixToolbar(
    backgroundColor: Color = Color.White,
    title: @Composable () -> Unit = { FenraTixLogo() },
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    dropDownMenuContent: @Composable ColumnScope.() -> Unit = {},
    isDropDownMenuEmpty: Boolean = false
) {
    // The gradient colours are read from resources on each composition, going from the dark-blue
    // entry on the left to the lighter blue on the right.
    TopAppBar(
        title = title,
        modifier = Modifier.background(
            brush = Brush.horizontalGradient(
                listOf(
                    colorResource(R.color.fenratix_palette_case_gradient_dark_blue),
                    colorResource(R.color.fenratix_palette_case_gradient_blue)
                )

            )
        ),
        navigationIcon = navigationIcon,
        actions = {
            var isExpanded by remember { mutableStateOf(false) }
            actions()
            if (isDropDownMenuEmpty) {
                // The menu button and dropdown are added only when isDropDownMenuEmpty is true.
                // With the default false, only the caller's actions appear. Each tap flips the
                // flag, so a second tap on the icon closes an open menu.
                IconButton(onClick = { isExpanded = !isExpanded }) {
                    Icon(
                        Icons.Default.MoreVert,
                        contentDescription = "Acme Menu",
                        modifier = Modifier.size(24.dp)
                    )
                }
                // A tap outside or a back press calls onDismissRequest, which always sets the flag
                // to false instead of flipping it.
                DropdownMenu(
                    expanded = isExpanded,
                    onDismissRequest = { isExpanded = false }
                ) {
                    // The caller's items are stacked vertically in ColumnScope. They have no
                    // access to isExpanded, so choosing an item does not close the menu from here.
                    dropDownMenuContent()
                }
            }
        },
        backgroundColor = backgroundColor
    )
}

@Composable
private fun FenraTixLogo() {
    // Two images sit side by side, each centred vertically. The filled mark has 8 dp above and
    // below, and the text mark has 16 dp on every side. ContentScale.Fit keeps each image's aspect
    // ratio within its bounds.
    Row(
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.medshrlogo_imagefilled),
            contentScale = ContentScale.Fit,
            contentDescription = "Acme Logo",
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .align(Alignment.CenterVertically)
        )
        Image(
            painter = painterResource(id = R.drawable.medshrlogo_text),
            contentScale = ContentScale.Fit,
            contentDescription = "Acme Logo",
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.CenterVertically)
        )
    }

}
