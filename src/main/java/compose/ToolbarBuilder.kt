/*
 * Wraps FenraTixToolbarBuilder with chaining setters. Each setter forwards to the matching setter
 * of the inner builder and returns this builder through apply.
 */
package compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Fluent builder of a FenraTixToolbar slot for LayoutBuilder. Every setter returns this builder;
 * build() gives the composable top bar.
 */
class ToolbarBuilder {
    private val toolbarBuilder = FenraTixToolbarBuilder()

    fun title(title: @Composable () -> Unit) = apply {
        toolbarBuilder.setTitle(title)
    }

    fun navigationIcon(navigationIcon: @Composable () -> Unit) = apply {
        toolbarBuilder.setNavigationIcon(navigationIcon)
    }

    /**
     * actions runs in RowScope, so the items can use row modifiers such as weight.
     */
    fun actions(actions: @Composable RowScope.() -> Unit) = apply {
        toolbarBuilder.setToolbarItems(actions)
    }

    fun showMenu(showMenu: Boolean) = apply {
        toolbarBuilder.setHasMenu(showMenu)
    }

    /**
     * Returns the inner builder's composable for a layout's top bar slot and draws nothing itself.
     */
    fun build(): @Composable () -> Unit = toolbarBuilder.build()
}
