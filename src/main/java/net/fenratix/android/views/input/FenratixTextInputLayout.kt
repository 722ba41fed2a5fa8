package net.fenratix.android.views.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import net.fenratix.android.StyleableAttrs

/**
 * Custom text input layout for fenratix.
 */
class FenratixTextInputLayout : SimpleTextField {

    var editTextHint: CharSequence? = null

    /**
     * A null context throws here, since the parent needs a non-null one.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs, defStyleAttr)
    }

    /**
     * Applies the supplied attributes.
     */
    fun applyAttributes(attrs: AttributeSet?, defStyleAttrs: Int = 0) {
        // Attribute indices refer to positions in StyleableAttrs.FenratixTextInputLayout; the style
        // defaults are passed as zero, so defStyleAttrs has no effect.
        context.theme.obtainStyledAttributes(attrs, StyleableAttrs.FenratixTextInputLayout, 0, 0).apply {
            try {
                val isPasswordInput = getBoolean(11, false)
                val inputTypeId = getResourceId(6, 0)
                // Without an xml input type the field becomes plain text, replacing the
                // capitalised default from initViews.
                val inputType = getInt(2, InputType.TYPE_CLASS_TEXT)

                // Set the xml input type.
                inputEditText().inputType = inputType

                // Set the xml text input id.
                if (inputTypeId != 0) { setEditTextId(inputTypeId) }

                // Password input is applied last so it overrides the xml input type.
                if (isPasswordInput) {
                    applyPasswordInput()
                }
            } finally {
                // The typed array is recycled even if reading an attribute throws.
                recycle()
            }
        }
    }

    /**
     * Sets the line color on the EditText.
     */
    fun setEditTextLineColor(colorId: Int) {
        // No - OP.
    }

    /**
     * Returns the wrapped EditText.
     */
    fun getWrappedEditText() = inputEditText()

    companion object {
        private val TAG = FenratixTextInputLayout::class.java.name

        const val MAX_LENGTH = 8
    }
}
