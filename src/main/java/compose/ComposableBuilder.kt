/*
 * Fluent wrapper that forwards signup screen settings to a single LayoutBuilder and later builds
 * the layout from it.
 */
package compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/**
 * Screen builder of the signup screens: the logo top bar with a back action, around the screen
 * content. It lays the screen out through LayoutBuilder.
 */
class ComposableBuilder {
    private val layoutBuilder = LayoutBuilder()

    /**
     * Returns this builder through apply, so the call chains into build.
     */
    fun topBarLogoWithoutMenu(onBack: () -> Unit) = apply {
        layoutBuilder.topBarLogoWithoutMenu(onBack)
    }

    @Composable
    fun build(content: @Composable (PaddingValues) -> Unit) {
        // Every call uses the same LayoutBuilder, so settings made earlier on this instance apply.
        layoutBuilder.build(content)
    }
}
