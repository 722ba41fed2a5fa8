/*
 * Collects screen settings in a fluent builder and turns them into a Material Scaffold screen.
 * Each setter changes a field on the same instance and returns it through apply, so calls chain
 * and the last call on a field wins. build must then be called from a composable; it hands the
 * current fields to the private ScreenLayout, which picks a fullscreen or framed layout. Top bars
 * come from ToolbarBuilder and defaults from LayoutLambdas. equals, hashCode and toString all
 * cover the same nine fields.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.google.accompanist.themeadapter.material.MdcTheme

import net.fenratix.android.R

import androidx.compose.foundation.layout.systemBarsPadding

/**
 * Fields start from the constructor defaults, so a bare LayoutBuilder() gives a non-fullscreen
 * screen with no spinner, no floating action button and the LayoutLambdas default top bar.
 */
class LayoutBuilder(
    private var title: String = "",
    private var fullscreen: Boolean = false,
    private var topBar: @Composable () -> Unit = LayoutLambdas.defaultTopBar,
    private var clickHandler: @Composable () -> Unit = LayoutLambdas.defaultClickHandler,
    private var showFloatingActionButton: Boolean = false,
    private var showLoadingSpinner: Boolean = false,
    private var floatingActionButton: @Composable () -> Unit = LayoutLambdas.defaultFloatingActionButton,
    private var menuItems: @Composable () -> Unit = LayoutLambdas.defaultMenuItems,
    private var menuClick: @Composable () -> Unit = LayoutLambdas.defaultMenuClick
) {

    /**
     * Replaces the top bar with one whose navigation icon is an IconButton showing
     * LayoutLambdas.logoIcon; tapping it calls navigationOnClick, and the toolbar menu is turned
     * off.
     */
    fun topBarLogoWithoutMenu(navigationOnClick: () -> Unit) = apply {
        this.topBar = ToolbarBuilder()
            .navigationIcon {
                IconButton(
                    onClick = { navigationOnClick() },
                    content = LayoutLambdas.logoIcon
                )
            }
            .showMenu(false)
            .build()
    }

    /**
     * Builds a readable dump of all nine fields; the lambda fields print through their own
     * toString.
     */
    override fun toString(): String = "Builder(" +
            "title=" + this.title + ", " +
            "fullscreen=" + this.fullscreen + ", " +
            "topBar=" + this.topBar + ", " +
            "clickHandler=" + this.clickHandler + ", " +
            "showFloatingActionButton=" + this.showFloatingActionButton + ", " +
            "showLoadingSpinner=" + this.showLoadingSpinner + ", " +
            "floatingActionButton=" + this.floatingActionButton + ", " +
            "menuItems=" + this.menuItems + ", " +
            "menuClick=" + this.menuClick + ")"

    /**
     * Folds the nine fields in the same order as equals, multiplying by 31 at each step and
     * letting Int overflow wrap, so builders that are equal also hash the same.
     */
    override fun hashCode(): Int = (((((((this.title.hashCode() * 31 +
            this.fullscreen.hashCode()) * 31 +
            this.topBar.hashCode()) * 31 +
            this.clickHandler.hashCode()) * 31 +
            this.showFloatingActionButton.hashCode()) * 31 +
            this.showLoadingSpinner.hashCode()) * 31 +
            this.floatingActionButton.hashCode()) * 31 +
            this.menuItems.hashCode()) * 31 +
            this.menuClick.hashCode()

    /**
     * Checks identity first, then the type, then each field in turn, and returns false at the
     * first mismatch; the composable fields are compared with the lambdas' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is LayoutBuilder) {
            return false
        }

        if (this.title != other.title) {
            return false
        }

        if (this.fullscreen != other.fullscreen) {
            return false
        }

        if (this.topBar != other.topBar) {
            return false
        }

        if (this.clickHandler != other.clickHandler) {
            return false
        }

        if (this.showFloatingActionButton != other.showFloatingActionButton) {
            return false
        }

        if (this.showLoadingSpinner != other.showLoadingSpinner) {
            return false
        }

        if (this.floatingActionButton != other.floatingActionButton) {
            return false
        }

        if (this.menuItems != other.menuItems) {
            return false
        }

        if (this.menuClick != other.menuClick) {
            return false
        }

        return true
    }

    fun topBarLogo(navigationOnClick: () -> Unit) = apply {
        this.topBar = ToolbarBuilder()
            .navigationIcon(LayoutLambdas.logo)
            .showMenu(false)
            .build()
    }

    /**
     * Only turns fullscreen on; no method on this builder turns it back off.
     */
    fun fullscreen() = apply {
        this.fullscreen = true
    }

    fun showLoadingSpinner(f: Boolean) = apply {
        this.showLoadingSpinner = f
    }

    fun showFloatingActionButton(e: Boolean) = apply {
        this.showFloatingActionButton = e
    }

    /**
     * Replaces any top bar set earlier, including one made by topBarTitle or topBarLogo.
     */
    fun topBar(toolbar: @Composable () -> Unit) = apply {
        this.topBar = toolbar
    }

    /**
     * Only the top bar changes; the title field passed to ScreenLayout keeps its earlier value.
     */
    fun topBarTitle(title: String) = apply {
        this.topBar = ToolbarBuilder()
            .title {
                Text(
                    text = title,
                    modifier = Modifier,
                    color = Color.White
                )
            }
            .build()
    }

    /**
     * Reads the fields when called and passes five of them, plus content, to ScreenLayout; the
     * fields are plain vars, not Compose state, so changing them later does not by itself
     * recompose the screen.
     */
    @Composable
    fun build(content: @Composable (PaddingValues) -> Unit) {
        ScreenLayout(
            title = this.title,
            fullscreen = this.fullscreen,
            showLoadingSpinner = this.showLoadingSpinner,
            topBar = this.topBar,
            floatingActionButton = this.floatingActionButton,
            content = content
        )
    }

    /**
     * build passes every parameter explicitly; showFloatingActionButton is not a parameter and is
     * read straight from the builder's field.
     */
    @Composable
    private fun ScreenLayout(
        title: String,
        fullscreen: Boolean = false,
        showLoadingSpinner: Boolean = false,
        topBar: @Composable () -> Unit = ToolbarBuilder()
            .title { Text(title) }
            .actions(LayoutLambdas.toolbarActions)
            .build(),
        floatingActionButton: @Composable () -> Unit = LayoutLambdas.layoutFloatingActionButton,
        content: @Composable (PaddingValues) -> Unit
    ) {
        MdcTheme {
            if (fullscreen) {
                // Fullscreen shows only the content, without top bar or floating action button.
                Scaffold(content = content)
                // The spinner flag still applies in fullscreen; here the indicator follows the
                // Scaffold as a sibling inside MdcTheme rather than inside a Box.
                if (showLoadingSpinner) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
            } else {
                // The Box fills the screen with the primary colour. The Scaffolds inside are
                // transparent and inset by systemBarsPadding, so that colour shows behind the
                // system bars and around the content.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(R.color.fenratix_color_primary))
                ) {
                    // The two branches differ only in the floatingActionButton slot, which is
                    // passed only when the flag is true.
                    if (showFloatingActionButton) {
                        Scaffold(
                            modifier = Modifier.systemBarsPadding(),
                            topBar = topBar,
                            floatingActionButton = floatingActionButton,
                            backgroundColor = Color.Transparent,
                            content = content
                        )
                    } else {
                        Scaffold(
                            modifier = Modifier.systemBarsPadding(),
                            topBar = topBar,
                            backgroundColor = Color.Transparent,
                            content = content
                        )
                    }
                    // Drawn after the Scaffold in the Box, so it sits on top of it, full width at
                    // the Box's top edge, and is not inset by systemBarsPadding.
                    if (showLoadingSpinner) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}
