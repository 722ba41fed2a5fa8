/*
 * Copies the mask framebuffer from the GPU into a Bitmap, flips it upright and writes it as PNG,
 * which keeps the alpha channel that marks painted pixels.
 */
package effects

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import net.fenratix.android.utils.AppLog

/**
 * Saves the painted mask of the renderer as a PNG image, so it can be loaded again and applied
 * when the video is exported. Must run on the GL thread that owns the framebuffer.
 */
object MaskExporter {

    fun exportMask(ctx: Context, srcFbo: Int, canvasSize: Size, outFile: File) {
        val width = canvasSize.width
        val height = canvasSize.height
        // Four bytes per pixel, RGBA as glReadPixels writes them; a 512 by 512 canvas needs
        // 1,048,576 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, srcFbo)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
        // Binding 0 again sends later drawing back to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // copyPixelsFromBuffer reads from the buffer's position, so the position is set back to
        // the start.
        pixels.rewind()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(pixels)
        // GL rows start at the bottom; the image is flipped so its top row comes first.
        val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height,
            android.graphics.Matrix().apply { preScale(1f, -1f) }, false)
        // Missing parent folders are created first. PNG is lossless, so the quality value has no
        // effect.
        outFile.parentFile?.mkdirs()
        FileOutputStream(outFile).use { flipped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        flipped.recycle()
        AppLog.log("MaskExporter: Saved mask to ${outFile.absolutePath}")
    }
}
