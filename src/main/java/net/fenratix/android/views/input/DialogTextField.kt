/*
 * Builds a Material outlined text field that owns its own TextInputEditText and inserts it as the
 * first child during construction. Each constructor runs initViews, which adds the input, sets the
 * text colour, sentence-capitalised text input and a transparent outlined box, then requests a
 * redraw and layout. The setters for length and id act on whatever inputEditText returns, so a
 * subclass that overrides it redirects all of them.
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
 * View representation of a text field.
 */
open class DialogTextField : TextInputLayout, Clearable {
    /**
     * Created in the property initializer, which runs before any constructor body, so it exists
     * when initViews adds it.
     */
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
        // Setting empty text fires the attached text watchers like any other edit.
        inputEditText().setText("")
    }

    /**
     * Applies a listener to the added view.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // TextInputLayout routes an EditText child into its internal frame; the watcher below is
        // attached to every EditText added this way, including the one from initViews.
        super.addView(child, index, params)
        (child as? EditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (isCounterEnabled && s != null) {
                    if (s.length > counterMaxLength) {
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
     * Initializes style and behaviour of this view.
     */
    fun initViews() {
        // ViewGroup.addView(child, index) builds default layout params and reaches the
        // three-argument override above.
        addView(inputEditText(), 0)
        inputEditText().setTextColor(ContextCompat.getColor(context, R.color.fenratix_color_text_primary))
        inputEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        setBoxBackgroundColorResource(android.R.color.transparent)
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
        // Appends a LengthFilter to any existing filters instead of replacing them; after calls
        // with 20 and then 10, both apply and input stops at 10 characters.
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
        if (isCounterEnabled) {
            val value = inputEditText().text!!.length
            if (value >= counterMaxLength) {
            }
        }
        if (inputEditText().isNotNull && error == null) {
        }
    }

    /**
     * Enables or disables all error events propagated to this view.
     */
    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)
        if (inputEditText().isNotNull && enabled) {
        }
    }
}
