/*
 * Wraps a text field for one lettered poll answer. The letter comes from a styled attribute and
 * serves as the field's hint and as its accessibility description. Input is capped at 80
 * characters. enable and disable switch the field between an editable state and a dimmed one, and
 * isInputEnabled reports which state it is in.
 */
package net.fenratix.android.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import net.fenratix.android.R
import net.fenratix.android.StyleableAttrs

class PollEditAnswerView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs) {

    /**
     * This is the layout around the field, and its prefix colour follows enable and disable.
     */
    lateinit var lblLetter: TextInputLayout

    private val maxLength: Int = 80
    var letter: CharSequence


    init {

        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_poll_edit_answer, this)
        lblLetter = findViewById(R.id.etPollAnswerLayout)
        val typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.PollEditAnswerView)
        // letter must be set before updateHint runs, because updateHint reads it for the hint.
        letter = typedArray.getText(0)
        typedArray.recycle()
        updateHint()
        val text = findViewById<TextInputEditText>(R.id.etPollAnswer)
        text.contentDescription = "Poll answer $letter"

        // Adding to the existing filters keeps any that are already installed and adds the length
        // cap alongside them.
        text.editableText.filters += InputFilter.LengthFilter(maxLength)
    }

    fun disable() {
        val editText = findViewById<TextInputEditText>(R.id.etPollAnswer)

        editText.isEnabled = false
        // Both flags are cleared here because isInputEnabled reports true only when the field is
        // enabled and focusable together.
        editText.isFocusable = false
        editText.alpha = 0.5f
        lblLetter.setPrefixTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fenratix_color_light_grey_2)))
    }

    fun getEditText(): EditText {
        // Throws if the layout has no answer field.
        val editText = findViewById<TextInputEditText>(R.id.etPollAnswer)!!
        return editText
    }

    fun enable() {
        val editText = findViewById<TextInputEditText>(R.id.etPollAnswer)
        editText.isEnabled = true
        editText.isFocusable = true
        editText.alpha = 1f
        lblLetter.setPrefixTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fenratix_color_secondary)))
    }

    fun isInputEnabled(): Boolean {
        val editText = findViewById<TextInputEditText>(R.id.etPollAnswer)
        return editText.isEnabled && editText.isFocusable
    }

 fun updateHint() {
        val lblLetter = findViewById<TextInputLayout>(R.id.etPollAnswerLayout)
        lblLetter.hint = letter
    }

    fun setText(text: String?) {
        val edit_poll_answer = findViewById<TextInputEditText>(R.id.etPollAnswer)
        edit_poll_answer.setText(text)
    }
}
