/*
 * Downscales a bitmap by the sampling factor, blurs the smaller copy in place with RenderScript
 * and returns it; radius and sampling are checked at construction, and both feed the cache key.
 */
package blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import coil.size.Size
import coil.transform.Transformation

/**
 * A blur transformation implemented with a [RenderScript] [ScriptIntrinsicBlur].
 *
 * @param radius The radius of the blur in px. Must be >= 0 and <= 25.
 * @param sampling The degree of downsampling when capturing the image to blur.
 */
data class BlurTransformation(
        private val context: Context,
        private val radius: Float = 10f,
        private val sampling: Float = 1f
) : Transformation {

    init {
        require(radius in 0f..25f) { "radius must be in [0, 25]." }
        require(sampling > 0f) { "sampling must be > 0." }
    }

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val toTransform = input
        val paint  = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Output size is the input size divided by sampling and then truncated, so a 400x300 input
        // with sampling 2 gives 200x150; a null config falls back to ARGB_8888.
        val output = Bitmap.createBitmap((toTransform.width / sampling).toInt(), (toTransform.height / sampling).toInt(), toTransform.config ?: Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)
        // Scaling by the inverse factor makes the full-size input fit the smaller output when
        // drawn at the origin.
        canvas.scale(1f / sampling, 1f / sampling)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        var rs: RenderScript? = null
        var ip: Allocation?   = null
        var op: Allocation?   = null
        var sb: ScriptIntrinsicBlur? = null
        // Everything created here is released in finally, even if a step throws, and the null
        // checks skip whatever was never created.
        try {
            rs = RenderScript.create(context)

            ip = Allocation.createFromBitmap(rs, output, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT)
            op = Allocation.createTyped(rs, ip.type)
            sb = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            sb.setRadius(radius)
            sb.setInput(ip)
            sb.forEach(op)
            // The blurred result is copied back over the downscaled bitmap, which then becomes the
            // return value.
            op.copyTo(output)
        } finally {
            rs?.destroy()
            ip?.destroy()
            op?.destroy()
            sb?.destroy()
        }

        return output
    }

    override val cacheKey = "${BlurTransformation::class.java.name}-$radius-$sampling"

    private companion object
}
