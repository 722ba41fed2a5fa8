/*
 * Shows a fixed prefix before a text field's content without putting it into the value, and shifts
 * cursor offsets to match. With prefix "$" and text "12", the field shows "$12", original offset 2
 * maps to 3, and display offset 3 maps back to 2.
 */
package compose

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PrefixTransformation constructor(private val prefix: String) : VisualTransformation {
    class OffsetMapping(private val length: Int): androidx.compose.ui.text.input.OffsetMapping{
        override fun originalToTransformed(offset: Int): Int {
            return offset +length
        }
        override fun transformedToOriginal(offset: Int): Int {
            // Offsets inside the prefix map to original offset 0.
            if(offset < length){
                return 0
            }
            return offset - length
        }
    }
    override fun filter(text: AnnotatedString): TransformedText {
        return prefixText(text, prefix)
    }
    private fun prefixText(text: AnnotatedString,prefix: String): TransformedText{
        val textWithPrefix = prefix + text.text
        val prefixOffset = OffsetMapping(prefix.length)
        return TransformedText(
            AnnotatedString(textWithPrefix),
            prefixOffset
        )
    }
}
