/*
 * Renders each video frame through a SurfaceTexture bound to an external OES texture, and keeps a
 * second, ordinary texture attached to a framebuffer as the 512 by 512 mask. onSurfaceCreated
 * builds the programs, textures, framebuffer and the Surface handed to the player. onDrawFrame
 * draws one quad that samples both textures, and applyTouch draws brush circles into the mask
 * framebuffer. Edit values are plain fields read on the next frame, and a mask path requested
 * before the textures exist waits in pendingMaskPath.
 */
package effects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.media3.exoplayer.ExoPlayer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import net.fenratix.android.utils.AppLog

/**
 * Draws the player's video with brightness, contrast and rotation applied, and a mask on top that
 * hides the painted parts of the picture. The mask lives in its own framebuffer in video
 * coordinates, so it turns with the video; touches paint into it and a saved mask image can be
 * loaded into it. Every method except setPlayer runs on the GL thread (queueEvent).
 */
class VideoPaintRenderer : GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Pixel size of the mask canvas.
     */
    val maskSize: Size = Size(MASK_SIZE, MASK_SIZE)

    /**
     * The framebuffer the mask is painted into; 0 until the surface exists.
     */
    var maskFramebuffer: Int = 0
        /**
         * Matches the srcFbo argument of MaskExporter.exportMask, just as maskSize matches its
         * canvasSize.
         */
        private set

    /**
     * 0 until onSurfaceCreated; loadMaskImage uses this to tell whether the mask can be filled
     * yet.
     */
    private var maskTexture = 0
    private var videoTexture = 0
    private var videoProgram = 0
    private var brushProgram = 0
    /**
     * Replaced together with surface whenever the GL surface is recreated; the old pair is
     * released only after the player has moved to the new one.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var player: ExoPlayer? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private var brightness = 0f
    private var contrast = 0f
    private var rotation = 0f
    /**
     * Holds a path requested before the mask texture exists, until onSurfaceCreated loads it.
     */
    private var pendingMaskPath: String? = null
    /**
     * The screen viewport, restored after applyTouch has drawn into the smaller mask canvas.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Overwritten on each frame by the SurfaceTexture's transform, which maps the quad's 0..1
     * coordinates onto the video texture.
     */
    private val stMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val mvpMatrix = FloatArray(16)
    /**
     * A full-screen square as a triangle strip: bottom left, bottom right, top left, top right.
     * quadUv gives the same corners in 0..1.
     */
    private val quad: FloatBuffer = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val quadUv: FloatBuffer = floatBuffer(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
    /**
     * Eight floats, rewritten on every touch with the corners of the brush square.
     */
    private val brushQuad: FloatBuffer = floatBuffer(FloatArray(8))

    /**
     * Called on the main thread; the player gets the video surface once the GL surface exists.
     */
    fun setPlayer(player: ExoPlayer) {
        // If the GL surface already exists, the player gets it now; otherwise onSurfaceCreated
        // hands it over later.
        this.player = player
        surface?.let { player.setVideoSurface(it) }
    }

    fun setBrightness(value: Float) {
        brightness = value
    }

    fun setContrast(value: Float) {
        contrast = value
    }

    fun setRotation(degrees: Float) {
        rotation = degrees
    }

    /**
     * Paints a round spot of the mask at the given point, in 0..1 video coordinates with y up.
     */
    fun applyTouch(x: Float, y: Float) {
        if (maskFramebuffer == 0) return
        val r = BRUSH_RADIUS
        // Maps 0..1 to clip space -1..1, so a touch at (0.5, 0.5) paints around (0, 0), the canvas
        // centre.
        val cx = x * 2f - 1f
        val cy = y * 2f - 1f
        brushQuad.clear()
        // The vertex order matches quad, so the strip covers the square around the centre; the
        // brush shader discards the corners outside the circle.
        brushQuad.put(floatArrayOf(cx - r, cy - r, cx + r, cy - r, cx - r, cy + r, cx + r, cy + r)).position(0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, maskFramebuffer)
        // The viewport must match the mask canvas while drawing into it, otherwise the clip
        // coordinates would land on the wrong pixels.
        GLES20.glViewport(0, 0, maskSize.width, maskSize.height)
        GLES20.glUseProgram(brushProgram)
        val position = GLES20.glGetAttribLocation(brushProgram, "aPosition")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, brushQuad)
        GLES20.glUniform2f(GLES20.glGetUniformLocation(brushProgram, "uCenter"), cx, cy)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(brushProgram, "uRadius"), r)
        // No blending is enabled here, so covered pixels become opaque black with alpha 1, which
        // the video shader reads as fully masked.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // onDrawFrame does not set the viewport, so without this reset the next frame would be
        // drawn into a 512 by 512 corner of the view.
        GLES20.glViewport(0, 0, viewWidth, viewHeight)
    }

    /**
     * Replaces the mask with the image saved at the path; before the surface exists the path is
     * kept and loaded when it is created.
     */
    fun loadMaskImage(path: String) {
        if (maskTexture == 0) {
            pendingMaskPath = path
            return
        }
        // An unreadable file leaves the current mask as it is.
        val image = BitmapFactory.decodeFile(path) ?: return
        // Saved masks have their top row first, while GL textures start at the bottom.
        val bitmap = Bitmap.createBitmap(image, 0, 0, image.width, image.height,
            android.graphics.Matrix().apply { preScale(1f, -1f) }, false)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        // texImage2D gives the texture the bitmap's own pixel size and content, replacing the
        // whole mask.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        image.recycle()
        bitmap.recycle()
        AppLog.log("VideoPaintRenderer: Loaded mask image $path")
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Runs again each time the GL context is recreated, so every GL object here is made anew
        // and the old ids are overwritten.
        videoProgram = createProgram(VIDEO_VERTEX_SHADER, VIDEO_FRAGMENT_SHADER)
        brushProgram = createProgram(BRUSH_VERTEX_SHADER, BRUSH_FRAGMENT_SHADER)

        // Texture 0 receives video frames from the SurfaceTexture, and texture 1 holds the mask.
        val textures = IntArray(2)
        GLES20.glGenTextures(2, textures, 0)
        videoTexture = textures[0]
        maskTexture = textures[1]

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // An empty, fully transparent mask canvas
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        // Allocates 512 by 512 RGBA storage with no data; the framebuffer clear below makes it
        // transparent.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, maskSize.width, maskSize.height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        // Linear filtering without mipmaps keeps the texture complete, since the default minifying
        // filter expects mipmap levels. Clamping keeps edge samples from wrapping across.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

        val framebuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffers, 0)
        maskFramebuffer = framebuffers[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, maskFramebuffer)
        // With the mask texture attached as the colour target, whatever is drawn into this
        // framebuffer lands in the mask.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, maskTexture, 0)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        // Loaded after the clear above, which would otherwise wipe the restored mask.
        pendingMaskPath?.let {
            pendingMaskPath = null
            loadMaskImage(it)
        }

        // The previous pair, if any, is kept so it can be released once the player has switched to
        // the new Surface.
        val oldTexture = surfaceTexture
        val oldSurface = surface
        val texture = SurfaceTexture(videoTexture)
        texture.setOnFrameAvailableListener(this)
        surfaceTexture = texture
        val videoSurface = Surface(texture)
        surface = videoSurface
        // The player may only be touched on its own (main) thread.
        mainHandler.post {
            player?.setVideoSurface(videoSurface)
            // Released after setVideoSurface, so the player is not left holding a released
            // Surface.
            oldSurface?.release()
            oldTexture?.release()
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Nothing is drawn before onSurfaceCreated has made the SurfaceTexture.
        val texture = surfaceTexture ?: return
        // Latches the newest decoded frame into the video texture; the transform matrix belongs to
        // that frame, so it is read right after.
        texture.updateTexImage()
        texture.getTransformMatrix(stMatrix)

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Only the quad's positions are rotated; the texture and mask coordinates stay fixed to
        // its corners.
        Matrix.setIdentityM(mvpMatrix, 0)
        // Clockwise turn, as RotationManager counts it
        Matrix.rotateM(mvpMatrix, 0, -rotation, 0f, 0f, 1f)

        GLES20.glUseProgram(videoProgram)
        val position = GLES20.glGetAttribLocation(videoProgram, "aPosition")
        val uv = GLES20.glGetAttribLocation(videoProgram, "aTextureCoord")
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad)
        GLES20.glEnableVertexAttribArray(uv)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, quadUv)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(videoProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(videoProgram, "uSTMatrix"), 1, false, stMatrix, 0)
        // For example, a channel at 0.8 with contrast 0.5 and brightness 0.1 gives 0.3 × 1.5 + 0.6
        // = 1.05, which is clamped to 1; a mask alpha of 1 then turns the pixel black.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(videoProgram, "uBrightness"), brightness)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(videoProgram, "uContrast"), contrast)

        // The video goes on unit 0 and the mask on unit 1, matching the uVideo and uMask sampler
        // values set right after.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(videoProgram, "uVideo"), 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(videoProgram, "uMask"), 1)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(uv)
        // Leaves unit 0 active again for the texture binds done in the other methods.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        // The view renders continuously, so a new frame is picked up on the next draw.
    }

    /**
     * A failed compile or link is only logged; the program id is still returned and used.
     */
    private fun createProgram(vertexSource: String, fragmentSource: String): Int {
        val vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
        val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            AppLog.log("VideoPaintRenderer: Program link failed: " + GLES20.glGetProgramInfoLog(program))
        }
        return program
    }

    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            AppLog.log("VideoPaintRenderer: Shader compile failed: " + GLES20.glGetShaderInfoLog(shader))
        }
        return shader
    }

    companion object {
        /**
         * Side of the mask canvas in pixels, used for the texture, the brush viewport and the
         * export.
         */
        private const val MASK_SIZE = 512
        /**
         * In clip units, where the canvas spans 2, so 0.06 is 3 percent of the width, about 15 of
         * 512 pixels.
         */
        private const val BRUSH_RADIUS = 0.06f

        /**
         * GL reads vertex data from direct buffers in native byte order; the position is reset to
         * 0 so drawing starts at the first vertex.
         */
        private fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .apply { put(values).position(0) }

        /**
         * vMaskCoord takes the raw quad coordinates while the video uses the SurfaceTexture
         * transform, so the mask keeps its own 0..1 space.
         */
        private const val VIDEO_VERTEX_SHADER = """
            uniform mat4 uMVPMatrix;
            uniform mat4 uSTMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            varying vec2 vMaskCoord;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTextureCoord = (uSTMatrix * aTextureCoord).xy;
                vMaskCoord = aTextureCoord.xy;
            }
        """

        // Contrast and brightness run from -1 to 1 with 0 leaving the picture as it is; painted
        // mask pixels are drawn black.
        private const val VIDEO_FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTextureCoord;
            varying vec2 vMaskCoord;
            uniform samplerExternalOES uVideo;
            uniform sampler2D uMask;
            uniform float uBrightness;
            uniform float uContrast;
            void main() {
                vec4 color = texture2D(uVideo, vTextureCoord);
                vec3 rgb = (color.rgb - 0.5) * (1.0 + uContrast) + 0.5 + uBrightness;
                float mask = texture2D(uMask, vMaskCoord).a;
                gl_FragColor = vec4(mix(clamp(rgb, 0.0, 1.0), vec3(0.0), mask), 1.0);
            }
        """

        /**
         * Passes clip positions on, so the fragment shader can measure each pixel's distance from
         * the brush centre in the same units.
         */
        private const val BRUSH_VERTEX_SHADER = """
            attribute vec4 aPosition;
            varying vec2 vPosition;
            void main() {
                gl_Position = aPosition;
                vPosition = aPosition.xy;
            }
        """

        /**
         * Pixels outside the radius are discarded and keep whatever was painted before; pixels
         * inside become opaque black.
         */
        private const val BRUSH_FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vPosition;
            uniform vec2 uCenter;
            uniform float uRadius;
            void main() {
                if (distance(vPosition, uCenter) > uRadius) discard;
                gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
            }
        """
    }
}
