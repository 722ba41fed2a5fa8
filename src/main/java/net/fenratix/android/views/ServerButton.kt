/*
 * Runs a spin animation over a button while it is marked as working, and swallows touches for that
 * time. setWorking only flips a flag. On each pass while the flag is set, onDraw draws the spinner
 * bitmap centred and rotated by an angle taken from the frame counter, advances the counter and
 * requests another draw, so the loop runs until the flag is cleared. Hiding the button clears the
 * flag. setText turns certain brace-wrapped icon tokens into drawable icons and empties the label.
 */
package net.fenratix.android.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import net.fenratix.android.R
import net.fenratix.android.StyleableAttrs
import net.fenratix.android.utils.Logger

/**
 * A MaterialButton decorated with a server style progress indicator, overlayed over the button's
 * text to indicate in-progress status of operations.
 */
@Suppress("LeakingThis", "MemberVisibilityCanBePrivate")
class ServerButton
@JvmOverloads
constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = R.attr.serverButtonStyle
) : MaterialButton(context, attributeSet, defStyle) {

    // Whether the button is in working state
    private var working = false

    // Spinner image drawn while working
    private lateinit var bitmap: Bitmap

    // Half the dimensions of the spinner bitmap
    private var halfWidth = 0
    private var halfHeight = 0

    // Only reported in the draw log
    private var spinnerPadding = 0

    // Frame counter; each frame turns the spinner a further 5 degrees
    private var frame = 0

    private var workingAlpha = 0x7A

    private var turn: Float = 0f

    init {

        init(context, attributeSet)


    }

    // In edit mode this returns before the bitmap is decoded, so bitmap stays unset in the layout
    // editor.
    private fun init(context: Context, attrs: AttributeSet?) {

        // We don't do anything here if we're in Layout Editor

        if (isInEditMode) return

        // Setup the paint with AA, dithering and bitmap filtering

        with(paint) {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true

        }

        attrs?.let {

            context.obtainStyledAttributes(attrs, StyleableAttrs.ServerButton, 0, 0)
                .also { typedArray ->

                    typedArray.recycle()

                }
        }


        // Decode the spinner bitmap
        bitmap = BitmapFactory.decodeResource(
            getContext().resources,
            R.drawable.progress_spinner
        )

        // Set default extent for throbber (5 degree turn for every iteration)
        frame = 0
        turn = ((frame % 360) * 5).toFloat()
        // onDraw subtracts these halves from the view's centre so that the bitmap's centre lands
        // on it.
        halfWidth = bitmap.width / 2
        halfHeight = bitmap.height / 2


    }


    val isWorking: Boolean
        get() = working

    // The angle comes from frame alone. Frame 3 gives 15 degrees and frame 72 gives 360, which
    // looks the same as 0; at frame 360 the modulo brings the angle back to 0.
    fun getTurn(): Float {
        return ((frame % 360) * 5).toFloat()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Any value other than VISIBLE, whether INVISIBLE or GONE, stops the spinner. Making the
        // view visible again does not restart it.
        if (isWorking && visibility != VISIBLE) setWorking(false)
    }

    @SuppressLint("SetTextI18n")
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Null or blank text passes straight through, which also lets the checks below call
        // contains on a non-null value. A token matches anywhere in the text, and the first branch
        // in this order wins. A matched token replaces the whole label with an empty one. The icon
        // is left as it was when blank or plain text is set.
        if (text.isNullOrBlank()) {
            super.setText(text, type)
        } else if (text.contains("{md-close}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_close)
            super.setText("", type)
        } else if (text.contains("{md-search}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_search)
            super.setText("", type)
        } else if (text.contains("{md-arrow-back}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_grey)
            super.setText("", type)
        } else if (text.contains("{md-chevron-left}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_chevron_left)
            super.setText("", type)
        } else if (text.contains("{fa-cog}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_options)
            super.setText("", type)
        } else if (text.contains("{fa-facebook}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.facebook_button_icon)
            super.setText("", type)
        } else if (text.contains("{fa-share-alt}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_share)
            super.setText("", type)
        } else if (text.contains("{md-mail}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_mail)
            super.setText("", type)
        } else if (text.contains("{md-sms}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_message)
            super.setText("", type)
        } else if (text.contains("{md-more-horiz}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_more_horiz)
            super.setText("", type)
        } else if (text.contains("{md-more-horiz}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_share)
            super.setText("", type)
        } else if (text.contains("{md-more-vert}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_more_vert)
            super.setText("", type)
        } else if (text.contains("{md-report-problem}")) {
            // This token clears any icon and shows a word in its place.
            icon = null
            super.setText("Report", type)
        } else if (text.contains("{md-delete}")) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_delete)
            super.setText("", type)
        } else {
            super.setText(text, type)
        }

    }

    // No redraw is requested here, so the spinner starts on the next draw of the view. It stops
    // because onDraw then skips invalidate.
    fun setWorking(working: Boolean) {
        this.working = working
    }

    fun setTurn(turn: Float) {
        this.turn = turn
    }

    fun setWorkingAlpha(workingAlpha: Int) {
        this.workingAlpha = workingAlpha
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {


        // Returning true while working consumes every touch, so no press or click reaches the
        // button. Otherwise MaterialButton handles the event.
        return isWorking || super.onTouchEvent(event);
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isWorking) {

            // For a view 200 pixels wide and a bitmap 24 pixels wide, halfWidth is 12 and the
            // offset is 88, so the bitmap spans 88 to 112 around the centre at 100.
            val spinnerOffsetWidth = width / 2 - halfWidth
            val spinnerOffsetHeight = height / 2 - halfHeight
            // Rotating about the same centre the bitmap sits on makes it spin in place.
            canvas.rotate(getTurn(), (width / 2).toFloat(), (height / 2).toFloat())
            canvas.drawBitmap(
                bitmap,
                spinnerOffsetWidth.toFloat(),
                spinnerOffsetHeight.toFloat(),
                paint
            )


            // Invalidating from inside onDraw schedules the next pass, so the counter keeps
            // advancing for as long as isWorking holds.
            frame++
            Logger.log("total width = ${canvas.width}, padding start = $paddingStart, padding end = $paddingEnd, spinner padding = $spinnerPadding, bitmap = ${bitmap.width}")
            invalidate()
        }
    }

}
