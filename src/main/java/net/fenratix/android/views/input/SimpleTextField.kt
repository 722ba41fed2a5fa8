/*
 * Builds a text field whose inner TextInputEditText draws its own background drawable, while the
 * Material box is made transparent with zero stroke width. Errors are shown by swapping that
 * drawable. The text watcher switches to the error background when the counter limit is exceeded,
 * setError picks the normal or error background from the error text and the counter, and
 * setErrorEnabled(true) forces the error background. applyPasswordInput replaces the whole input
 * type rather than adding a flag.
 */
package net.fenratix.android.views.input

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import forms.Clearable
import net.fenratix.android.R
import net.fenratix.android.utils.isNotNull

/**
 * View representation of a simple text field.
 */
open class SimpleTextField : TextInputLayout, Clearable {

    private val inputField = TextInputEditText(context)

    var passwordWidget = false

    constructor(context: Context) : super(context) { initViews() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initViews() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initViews() }

    /**
     * Refreshes this layout.
     */
    private fun refresh() {
        invalidate()
        requestLayout()
    }

    /**
     * Clears the value in this field.
     */
    override fun clear() {
        inputEditText().setText("")
    }

    /**
     * Applies a listener to the added view.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        (child as? EditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only switches to the error background; nothing in the watcher switches back,
                // which is left to setError. With a counter max of 10, typing an 11th character
                // triggers it.
                if (isCounterEnabled&& s != null) {
                    if (s.length > counterMaxLength) {
                        inputEditText().setBackgroundResource(R.drawable.text_field_background_error)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Applies password input properties.
     */
    fun applyPasswordInput() {
        // This drops the sentence capitalisation flag set in initViews.
        inputEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        refresh()
    }

    /**
     * Initializes style and behaviour of this view.
     */
    fun initViews() {
        addView(inputEditText(), 0)
        inputEditText().setTextColor(ContextCompat.getColor(context, R.color.fenratix_color_text_primary))
        inputEditText().setBackgroundResource(R.drawable.text_field_background)
        inputEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        setBoxBackgroundColorResource(android.R.color.transparent)
        // Zero stroke widths hide the outline, leaving the drawable set above as the field's only
        // background.
        boxStrokeWidth = 0
        boxStrokeWidthFocused = 0
        refresh()
    }

    /**
     * Returns the text input view.
     */
    open fun inputEditText() = inputField

    /**
     * Sets the maximum length of this field.
     */
    fun setCharacterLength(maxLength: Int) {
        inputEditText().run { filters = filters + InputFilter.LengthFilter(maxLength) }
        refresh()
    }

    /**
     * Sets the id of this text field.
     */
    fun setEditTextId(id: Int) {
        inputEditText().id = id
        refresh()
    }

    /**
     * Sets an error on this field.
     */
    override fun setError(error: CharSequence?) {
        super.setError(error)
        // The counter check uses >=, unlike the > in the text watcher, so with a max of 10 a text
        // of exactly 10 characters keeps the error background even when error is null.
        val shouldContinue = if (isCounterEnabled) {
            val value = inputEditText().text!!.length
            if (value >= counterMaxLength) {
                false
            } else {
                true
            }
        } else {
            true
        }

        // The normal background returns only when error is null and the counter limit is not
        // reached; any non-null error, even empty text, selects the error drawable.
        if (inputEditText().isNotNull && error == null && shouldContinue) {
            inputEditText().setBackgroundResource(R.drawable.text_field_background)
        } else {
            inputEditText().setBackgroundResource(R.drawable.text_field_background_error)
        }
    }

    /**
     * Enables or disables all error events propagated to this view.
     */
    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)
        // Disabling leaves the current background as it is; only setError restores the normal one.
        if (inputEditText().isNotNull && enabled) {
            inputEditText().setBackgroundResource(R.drawable.text_field_background_error)
        }
    }
}
