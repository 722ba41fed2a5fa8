/*
 * Holds the fixed content lambdas that the proof-of-id screen hands to its button, toolbar, menu
 * and scaffold slots. Each value is created once with the object and reused on every composition.
 * Most of them only draw text or a menu icon. The click handlers here do nothing. The padding
 * lambda is the one that brings in the real screen, ProofOfId.
 */
package app.camera

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.material.icons.filled.Menu
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import net.fenratix.android.launch.verification.VerificationFormViewModel

// Shared content lambdas of the proof-of-id verification screen.
object ProofOfIdComposables {
    val submitButtonContent: @Composable RowScope.() -> Unit = {
        Text("Submit")
    }
    val blahContent: @Composable () -> Unit = {
        Text("blah")
    }
    val menuIconContent: @Composable () -> Unit = {
        Icon(
            Icons.Default.Menu,
            "Menu",
            tint = Color.White
        )
    }
    /**
     * The button draws menuIconContent, the white menu icon, and its click does nothing.
     */
    val toolbarItemsContent: @Composable RowScope.() -> Unit = {
        IconButton(
            onClick = {},
            content = menuIconContent
        )
    }
    val dropdownItemContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Menu,
            "Menu"
        )
    }
    val dropdownItemIconContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Menu,
            "Menu"
        )
    }
    /**
     * Two menu entries, each with a no-op click, drawing the same menu icon through two separate
     * lambdas.
     */
    val menuItemsContent: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(
            onClick = {},
            content = dropdownItemContent
        )
        DropdownMenuItem(
            onClick = {},
            content = dropdownItemIconContent
        )
    }
    /**
     * Composes ProofOfId with the Context from LocalContext and a VerificationFormViewModel built
     * directly here, so each run of this lambda builds a new one.
     */
    val paddingContent: @Composable (PaddingValues) -> Unit = { padding ->
        ProofOfId(
            LocalContext.current,
            VerificationFormViewModel()
        )
    }
}
