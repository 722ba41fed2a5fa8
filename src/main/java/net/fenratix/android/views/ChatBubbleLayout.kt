/*
 * Hosts chat message content and clips whatever its children draw to a nine-patch bubble shape,
 * which can be mirrored horizontally. The mask is loaded at construction, stretched to the view
 * size in onSizeChanged, and drawn over the children in dispatchDraw with a DST_IN transfer mode
 * on a hardware layer. A context menu entry copies the text of a TextView first child to the
 * clipboard.
 */
package net.fenratix.android.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.BitmapFactory
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import net.fenratix.android.R
import net.fenratix.android.utils.App

class ChatBubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), View.OnCreateContextMenuListener {

    private var maskDrawable: NinePatchDrawable? = null
    private var bubbleDrawable: NinePatchDrawable? = null
    private var circleDrawable: NinePatchDrawable? = null
    private var mirrored = false
    private var isOutgoing = true
    /**
     * Both branches return true, so the click counts as handled even when the first child is not a
     * TextView.
     */
    private val copyListener = MenuItem.OnMenuItemClickListener { item ->
        val textView = getChildAt(0) as? TextView

        if (textView != null) {
            val clipboard = App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", textView.text)
            clipboard.setPrimaryClip(clip)
            true
        } else true
    }
    private val paint: Paint

    init {
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG)

        initBubbles()
    }

    private fun loadBubble(drawable: Int): NinePatchDrawable {
        val bitmap = BitmapFactory.decodeResource(resources, drawable)
        val ninePatch = NinePatch(bitmap, bitmap.ninePatchChunk, "BubbleMask")
        return NinePatchDrawable(resources, ninePatch)
    }

    private fun initBubbles() {
        setWillNotDraw(false)
        // Drawing on its own layer keeps DST_IN limited to this view's pixels rather than whatever
        // lies behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint)

        maskDrawable = loadBubble(R.drawable.ic_mess_bubble_right)
        // This is the same object as the mask, so the bounds set in onSizeChanged size the mask
        // too.
        bubbleDrawable = maskDrawable
        circleDrawable = loadBubble(R.drawable.ic_mess_bubble_circle)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Clip the drawn children to the bubble shape
        maskDrawable!!.paint.xfermode = xfermode

        // Scaling by -1 and then shifting by the width maps x to width - x, flipping the bubble to
        // the other side.
        if (mirrored && isOutgoing) {
            canvas.save()
            canvas.scale(-1f, 1f)
            canvas.translate((-measuredWidth).toFloat(), 0f)
        }

        maskDrawable!!.draw(canvas)

        if (mirrored && isOutgoing) {
            canvas.restore()
        }

        // Resetting keeps the shared mode from applying to any other use of this drawable's paint.
        maskDrawable!!.paint.xfermode = null
    }

    override fun getSuggestedMinimumHeight(): Int {
        // Keeps the view at least as large as the nine-patch's minimum size.
        return Math.max(maskDrawable!!.minimumHeight, super.getSuggestedMinimumHeight())
    }

    override fun getSuggestedMinimumWidth(): Int {
        return Math.max(maskDrawable!!.minimumWidth, super.getSuggestedMinimumWidth())
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu?.add(Menu.NONE, 1, 1, "Copy text")?.setOnMenuItemClickListener(copyListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Bounds are reset only on a real size change; both drawables stretch to fill the whole
        // view.
        if (w == oldw && h == oldh) {
            return
        }

        bubbleDrawable!!.setBounds(0, 0, w, h)
        circleDrawable!!.setBounds(0, 0, w, h)
    }

    companion object {
        private val xfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
}
