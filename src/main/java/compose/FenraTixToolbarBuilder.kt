/*
 * Collects toolbar settings through chained setters and turns them into a composable that calls
 * FenraTixToolbar with all six values. Each setter overwrites one private field and returns the
 * same instance. build() hands back a lambda rather than a finished toolbar, and equals, hashCode
 * and toString all cover the same six fields.
 */
package compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Mutable fluent builder for FenraTixToolbar. Every setter returns the same instance, so calls can
 * be chained.
 */
class FenraTixToolbarBuilder(
    private var backgroundColor: Color = Color.Transparent,
    private var title: @Composable () -> Unit = {},
    private var navigationIcon: @Composable () -> Unit = {},
    private var toolbarItems: @Composable RowScope.() -> Unit = {},
    private var menuItems: @Composable ColumnScope.() -> Unit = {},
    private var hasMenu: Boolean = true
) {

    fun setBackgroundColor(backgroundColor: Color): FenraTixToolbarBuilder {
        this.backgroundColor = backgroundColor
        return this
    }

    fun setTitle(title: @Composable () -> Unit): FenraTixToolbarBuilder {
        this.title = title
        return this
    }

    fun setNavigationIcon(navigationIcon: @Composable () -> Unit): FenraTixToolbarBuilder {
        this.navigationIcon = navigationIcon
        return this
    }

    fun setToolbarItems(actions: @Composable RowScope.() -> Unit): FenraTixToolbarBuilder {
        this.toolbarItems = actions
        return this
    }

    fun setMenuItems(menuItems: @Composable ColumnScope.() -> Unit): FenraTixToolbarBuilder {
        this.menuItems = menuItems
        return this
    }

    fun setHasMenu(hasMenu: Boolean): FenraTixToolbarBuilder {
        this.hasMenu = hasMenu
        return this
    }

    fun build(): @Composable () -> Unit {
        return {
            // These locals are read from the builder each time the lambda runs, not once when
            // build() is called, so setter calls made after build() still change what later
            // compositions pass to FenraTixToolbar.
            val backgroundColor = backgroundColor
            val title = title
            val navigationIcon = navigationIcon
            val toolbarItems = toolbarItems
            val menuItems = menuItems
            val hasMenu = hasMenu
            FenraTixToolbar(
                backgroundColor,
                title,
                navigationIcon,
                toolbarItems,
                menuItems,
                hasMenu
            )
        }
    }

    // Two builders are equal only when all six fields match; the function-typed fields compare
    // through their own equals, so separately created lambdas with the same body need not count as
    // equal.
    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) return true
        if (`object` !is FenraTixToolbarBuilder) return false
        val builder = `object`
        if (backgroundColor != builder.backgroundColor) return false
        if (title != builder.title) return false
        if (navigationIcon != builder.navigationIcon) return false
        if (toolbarItems != builder.toolbarItems) return false
        return if (menuItems != builder.menuItems) false else hasMenu == builder.hasMenu
    }

    override fun hashCode(): Int {
        // Folds the same six fields that equals checks, in the same order, with the usual
        // multiplier of 31, so equal builders give equal hashes.
        var result: Int = backgroundColor.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + navigationIcon.hashCode()
        result = 31 * result + toolbarItems.hashCode()
        result = 31 * result + menuItems.hashCode()
        result = 31 * result + hasMenu.hashCode()
        return result
    }

    // The function-typed fields print as whatever their own toString returns, and the text is
    // labelled Builder rather than the class name.
    override fun toString(): String {
        return ("Builder(backgroundColor=" + backgroundColor.toString() + ", " +
                "title=" + title + ", " +
                "navigationIcon=" + navigationIcon + ", " +
                "toolbarItems=" + toolbarItems + ", " +
                "menuItems=" + menuItems + ", " +
                "hasMenu=" + hasMenu + ")")
    }
}
