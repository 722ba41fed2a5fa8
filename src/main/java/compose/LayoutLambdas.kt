/*
 * Keeps composable lambdas as properties of one object, so each lambda is created once and then
 * reused by every caller. Leaf entries draw one icon or text, and others nest them: lambda11 wraps
 * lambda10, the two floating buttons wrap lambda12 and lambda14, toolbarActions wraps lambda19,
 * and lambda23 uses lambda21 and lambda22.
 */
package compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Composable lambda singletons shared by the layout composables.
 */
@Suppress("kotlin:S1144", "kotlin:S6516", "kotlin:S6615", "MagicNumber", "DEPRECATION")
object LayoutLambdas {
    // The five default slots of LayoutBuilder draw nothing.
    val defaultTopBar: @Composable () -> Unit = {}

    /**
     * Same empty body as defaultTopBar, so invoking it emits nothing.
     */
    val defaultClickHandler: @Composable () -> Unit = {}

    val defaultFloatingActionButton: @Composable () -> Unit = {}

    val defaultMenuItems: @Composable () -> Unit = {}

    val defaultMenuClick: @Composable () -> Unit = {}

    // White back arrow used as the logo slot of the top bar.
    val logoIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Back Button", tint = Color.White)
    }

    /**
     * Draws the same white back arrow as logoIcon.
     */
    val logo: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Back Button", tint = Color.White)
    }

    /**
     * Only reads Icons.Default and discards it, so invoking it emits nothing.
     */
    val lambda8: @Composable () -> Unit = {
        Icons.Default
    }

    val lambda9: @Composable () -> Unit = {
        Icons.Default
    }

    /**
     * A null content description leaves this icon without an accessibility label.
     */
    val lambda10: @Composable () -> Unit = {
        Icon(Icons.Default.Add, null)
    }

    /**
     * The ColumnScope receiver means it fits only a column content slot, and its button's onClick
     * does nothing.
     */
    val lambda11: @Composable ColumnScope.() -> Unit = {
        IconButton(onClick = {}, content = lambda10)
    }

    val lambda12: @Composable () -> Unit = {
        Icon(Icons.Default.Create, "New Post")
    }

    /**
     * MaterialTheme.colors is read during composition, so the colour follows whichever theme is in
     * effect where this lambda is invoked.
     */
    val lambda13: @Composable () -> Unit = {
        FloatingActionButton(onClick = {}, backgroundColor = MaterialTheme.colors.secondary, content = lambda12)
    }

    val lambda14: @Composable () -> Unit = {
        Icon(Icons.Default.Create, "New Post")
    }

    // Floating action button of the screen layout, drawn in the theme's secondary colour.
    val layoutFloatingActionButton: @Composable () -> Unit = {
        FloatingActionButton(onClick = {}, backgroundColor = MaterialTheme.colors.secondary, content = lambda14)
    }

    /**
     * Insets the text by the PaddingValues the caller passes in.
     */
    val lambda16: @Composable (PaddingValues) -> Unit = { padding ->
        Text("Hello World!", Modifier.padding(padding))
    }

    val lambda17: @Composable (PaddingValues) -> Unit = { padding ->
        Text("Hello World!", Modifier.padding(padding))
    }

    val lambda18: @Composable () -> Unit = {
        Text("blah")
    }

    /**
     * White tint, unlike the untinted menu icons of lambda21 and lambda22.
     */
    val lambda19: @Composable () -> Unit = {
        Icon(Icons.Default.Menu, "Menu", tint = Color.White)
    }

    // Toolbar actions of the screen layout: one white menu button.
    val toolbarActions: @Composable RowScope.() -> Unit = {
        IconButton(onClick = {}, content = lambda19)
    }

    /**
     * The RowScope receiver matches the content slot of DropdownMenuItem.
     */
    val lambda21: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Menu, "Menu")
    }

    val lambda22: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Menu, "Menu")
    }

    /**
     * Emits two menu items in this order, both with empty click handlers.
     */
    val lambda23: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(onClick = {}, content = lambda21)
        DropdownMenuItem(onClick = {}, content = lambda22)
    }

    /**
     * Same text and padding behaviour as lambda16.
     */
    val lambda24: @Composable (PaddingValues) -> Unit = { padding ->
        Text("Hello World!", Modifier.padding(padding))
    }
}
