/*
 * WebView that enables JavaScript and sizes its height to its content.
 */
package net.fenratix.android.learning

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class WrapContentWebVew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    init {
        settings.javaScriptEnabled = true
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Integer.MAX_VALUE shr 2 is 536870911, which fits the size bits of a MeasureSpec. AT_MOST
        // with this size lets the page take its full height.
        val heightSpec = MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE shr 2,
            MeasureSpec.AT_MOST
        )
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
