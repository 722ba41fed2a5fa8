/*
 * Renders the single-line, required post title field with a 90-character limit passed to
 * advancedTextField. Each edit updates the text state, the fragment's titleError and the view
 * model's title, in that order.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import compose.advancedTextField

internal class TitleFieldContent(
    private val fragment: CreatePostFragment,
    private val titleState: MutableState<String>
) {
    @Composable
    fun Content() {
        advancedTextField(
            label = "Post title",
            text = titleState.value,
            onTextChange = { value: String -> updateTitle(fragment, titleState, value) },
            isRequired = true,
            errorText = fragment.titleError,
            singleLine = true,
            maxCharacters = 90,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
        )
    }

    companion object {
        private fun updateTitle(
            fragment: CreatePostFragment,
            titleState: MutableState<String>,
            value: String
        ) {
            titleState.value = value
            // Checks the value just stored, so a title of only spaces shows "Please add a title"
            // while any visible character clears the error to an empty string.
            if (titleState.value.isBlank()) {
                fragment.titleError = "Please add a title"
            } else {
                fragment.titleError = ""
            }
            // The raw, untrimmed value is forwarded, so the view model still receives text that
            // the check above flagged as blank.
            fragment.viewModel.setTitle(value)
        }
    }
}
