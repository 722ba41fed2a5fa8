/*
 * Renders the required description field and keeps three things in step on each edit: the local
 * text state, the fragment's error message and the view model's description.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import compose.advancedTextField

internal class DescriptionFieldContent(
    private val fragment: CreatePostFragment,
    private val descriptionState: MutableState<String>
) {
    @Composable
    fun Content() {
        advancedTextField(
            label = "Post description",
            text = descriptionState.value,
            onTextChange = { value: String -> updateDescription(fragment, descriptionState, value) },
            isRequired = true,
            errorText = fragment.descriptionError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
        )
    }

    companion object {
        /**
         * Writes the state first so that the blank check reads the new text. Whitespace-only input
         * such as "  " counts as blank and sets the error. Any other text clears the error to an
         * empty string. The untrimmed value goes to the view model.
         */
        private fun updateDescription(
            fragment: CreatePostFragment,
            descriptionState: MutableState<String>,
            value: String
        ) {
            descriptionState.value = value
            fragment.descriptionError =
                if (descriptionState.value.isBlank()) "Please add a description" else ""
            fragment.viewModel.setDescription(value)
        }
    }
}
