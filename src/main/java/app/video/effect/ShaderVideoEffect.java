/*
 * Renders each video frame from an external OES texture through a GLSL program that adjusts
 * contrast and brightness everywhere and pixelates the area between topLeft and bottomRight. On
 * its first call, applyEffect calls start, which compiles the shaders and looks up every handle.
 * Each frame then fills vertexBuffer with cropped or default vertices, calls
 * eglUtil.drawFrameStart, sets uniforms and the position attribute in bindDrawState, and ends with
 * drawFrameFinish. The setters only store values, and bindDrawState reads them again on every
 * frame, so changes apply from the next frame.
 */
package app.video.effect;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.intel.inde.mp.IVideoEffect;
import com.intel.inde.mp.android.graphics.ShaderProgram;
import com.intel.inde.mp.domain.Pair;
import com.intel.inde.mp.domain.Resolution;
import com.intel.inde.mp.domain.graphics.IEglUtil;
import com.intel.inde.mp.domain.graphics.Program;
import com.intel.inde.mp.domain.graphics.TextureType;
import com.intel.inde.mp.domain.pipeline.TriangleVerticesCalculator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GlUtil;

import net.fenratix.android.utils.Logger;

public class ShaderVideoEffect implements IVideoEffect {
    protected IEglUtil eglUtil;

    protected boolean started;

    protected ShaderProgram shader;
    /**
     * The area to pixelate, in the same space as vTextureCoord. While both corners are (0,0), the
     * shader's strict greater and less tests never pass, so nothing is pixelated until the setters
     * or the PixelateFilter constructor supply real corners.
     */
    private PointF topLeft = new PointF(0, 0);
    private PointF bottomRight = new PointF(0, 0);
    /**
     * Divides the cell size in y: with the fixed fractional width of 0.05 and this 0.81, cells are
     * 0.05 wide and about 0.0617 tall in texture space.
     */
    private float aspectRatio = 0.81f;
    private float brightness = 0;
    private float contrast = 1f;
    /**
     * Inside the area, each fragment samples the centre of its cell: for x = 0.12 and a 0.05 cell,
     * 0.12 - mod(0.12, 0.05) + 0.025 gives 0.125. Both branches apply (rgb - 0.5) * contrast + 0.5
     * and then add brightness, so 0.8 with contrast 1.5 and brightness 0.1 becomes 1.05, while
     * contrast 1 and brightness 0 leave colours unchanged.
     */
    private String fragmentShaderSource = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform highp float fractionalWidthOfPixel\n" +
            ";uniform highp float aspectRatio;\n" +
            "uniform lowp float brightness;\n" +
            "uniform lowp float contrast;\n" +
            "uniform lowp vec2 topLeft;\n" +
            "uniform lowp vec2 bottomRight;\n" +
            "void main()\n" +
            "{\n" +
            "highp vec2 scaledOrigin = vec2(topLeft.x, topLeft.y);" +
            "highp vec2 scaledTerminus = vec2(bottomRight.x, bottomRight.y);" +
            "if (all(greaterThan(vTextureCoord, scaledOrigin)) && all(lessThan(vTextureCoord, scaledTerminus))) {\n" +
            "highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
            "highp vec2 samplePos = vTextureCoord - mod(vTextureCoord, sampleDivisor) + 0.5 * sampleDivisor;\n" +
            "lowp vec4 textureColor = texture2D(inputImageTexture, samplePos);\n" +
            "lowp vec4 textureColorPostContrast = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            "gl_FragColor = vec4((textureColorPostContrast.rgb + vec3(brightness)), textureColorPostContrast.w);\n" +
            "}\n" +
            "else { \n" +
            "lowp vec4 textureColor = texture2D(inputImageTexture, vTextureCoord);\n" +
            "lowp vec4 textureColorPostContrast = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            "gl_FragColor = vec4((textureColorPostContrast.rgb + vec3(brightness)), textureColorPostContrast.w);\n" +
            "\n}\n" +
            "}";
    private String vertexShaderSource = "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMVPMatrix * aPosition;\n"
                    + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                    + "}\n";
    /**
     * Allocated in start and refilled on every applyEffect call with either TextureCropper output
     * or the default triangle vertices.
     */
    private FloatBuffer vertexBuffer;
    /**
     * Holds 8 floats, four 2D positions, which bindDrawState rewrites from the crop rect or the
     * full rect on every frame.
     */
    private FloatBuffer cubeBuffer;

    /**
     * Stored and returned as given; nothing in the drawing path reads it.
     */
    private Pair<Long, Long> segment = new Pair<Long, Long>(0L, 0L);
    protected Program program = new Program();
    protected Resolution inputResolution = new Resolution(0, 0);
    protected float[] transformMatrix = new float[16];
    private int rotation;
    private boolean fitToSurface = true;
    private RectF cropRect;

    /**
     * Corner order is left-bottom, right-bottom, left-top, right-top; these values are only the
     * first contents of cubeBuffer and are overwritten at the first draw.
     */
    static final float QUAD_VERTICES[] = {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,
    };
    /**
     * Used for positions when cropRect is null. Because top is -1 and bottom is 1 here,
     * buildCubeCoordinates yields exactly the QUAD_VERTICES order.
     */
    private RectF fullRect = new RectF(-1, -1, 1, 1);

    public ShaderVideoEffect(int rotation, IEglUtil eglUtil) {
        this.rotation = rotation;
        this.eglUtil = eglUtil;

        Logger.i("Filter Rotation " + rotation);

        // initialize the quad position buffer
        cubeBuffer = java.nio.ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinds to 0 so that readers start at the first vertex.
        cubeBuffer.put(QUAD_VERTICES).position(0);
    }

    public ShaderVideoEffect(int rotation, IEglUtil eglUtil, PixelateFilter pixelateFilter) {
        this(rotation, eglUtil);

        // Copies the filter's settings once; the points and rects are stored as returned, without
        // a copy being made here.
        this.setBrightness(pixelateFilter.getBrightness());
        this.setContrast(pixelateFilter.getContrast());
        this.setAspectRatio(pixelateFilter.getAspectRatio());
        this.setTopLeft(pixelateFilter.getTopLeft());
        this.setBottomRight(pixelateFilter.getBottomRight());
        this.cropRect = pixelateFilter.getCropRect();
        // Replaces the default full rect, so when the crop rect is null the filter's default rect
        // decides the quad positions.
        this.fullRect = pixelateFilter.getDefaultRect();
    }

    /**
     * Orders corners left-top, right-top, left-bottom, right-bottom, which matches QUAD_VERTICES
     * when top holds the lower y value.
     */
    private float[] buildCubeCoordinates() {
        RectF ref = cropRect == null ? fullRect : cropRect;
        return new float[] {
                ref.left, ref.top, ref.right, ref.top,
                ref.left, ref.bottom, ref.right, ref.bottom

        };
    }

    /**
     * Runs between drawFrameStart and drawFrameFinish in applyEffect. The fractional pixel width
     * is always 0.05, whatever the filter's settings.
     */
    protected void bindDrawState() {
        setFloatUniform(fractionalWidthHandle, 0.05f);
        setPointUniform(bottomRightHandle, bottomRight);
        setFloatUniform(aspectRatioHandle, aspectRatio);
        setPointUniform(topLeftHandle, topLeft);
        setFloatUniform(contrastHandle, contrast);
        setFloatUniform(brightnessHandle, brightness);

        // Draw the rect.
        if (cubeBuffer != null) {
            cubeBuffer.position(0);
            // Positioned at 0 before the put so the 8 floats overwrite from the start, then
            // rewound so GL reads from the first float. This 2-component position attribute is set
            // after drawFrameStart has run.
            cubeBuffer.put(buildCubeCoordinates()).position(0);
            GLES20.glVertexAttribPointer(program.positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(program.positionHandle);
            GlUtil.checkGlError(getClass().getName() + "post cubeBuffer != null");
        }
    }

    private int fractionalWidthHandle;
    private int topLeftHandle;
    private int bottomRightHandle;
    private int aspectRatioHandle;
    private int brightnessHandle;
    private int contrastHandle;

    /**
     * Sizes vertexBuffer from the default triangle vertex data, so any vertex array written in
     * applyEffect must be no longer than that. createProgram has to run before the handle lookups
     * because it assigns shader, and started is set only after every handle is stored.
     */
    @Override
    public void start() {
        vertexBuffer = ByteBuffer.allocateDirect(TriangleVerticesCalculator.getDefaultTriangleVerticesData().length
                * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        createProgram(vertexShaderSource, fragmentShaderSource);

        program.programHandle = shader.getProgramHandle();
        program.positionHandle = shader.getAttributeLocation("aPosition");
        program.textureHandle = shader.getAttributeLocation("aTextureCoord");
        program.mvpMatrixHandle = shader.getAttributeLocation("uMVPMatrix");
        program.stMatrixHandle = shader.getAttributeLocation("uSTMatrix");
        fractionalWidthHandle = shader.getAttributeLocation("fractionalWidthOfPixel");
        aspectRatioHandle = shader.getAttributeLocation("aspectRatio");
        topLeftHandle = shader.getAttributeLocation("topLeft");
        bottomRightHandle = shader.getAttributeLocation("bottomRight");
        brightnessHandle = shader.getAttributeLocation("brightness");
        contrastHandle = shader.getAttributeLocation("contrast");

        started = true;
    }

    /**
     * Replaces shader with a new ShaderProgram on every call. start reads the program handle from
     * shader again rather than using this return value.
     */
    protected int createProgram(String vertexSource, String fragmentSource) {
        shader = new ShaderProgram(eglUtil);
        shader.create(vertexSource, fragmentSource);
        return shader.getProgramHandle();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setTopLeft(PointF point) {
        this.topLeft = point;
    }

    public void setBottomRight(PointF point) {
        this.bottomRight = point;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void applyEffect(int textureName, long timestampUs, float[] stmatrix) {
        if (!started)
            start();

        // clear resets position and limit so each frame writes from index 0. put throws
        // BufferOverflowException if the crop vertices are longer than the default data the buffer
        // was sized for.
        vertexBuffer.clear();
        if (cropRect != null) {
            // A new cropper is made for each frame, and its returned array is copied into
            // vertexBuffer at once.
            TextureCropper cropper = new TextureCropper();
            vertexBuffer.put(cropper.buildCropVertices(cropRect)).position(0);
        } else {
            vertexBuffer.put(TriangleVerticesCalculator.getDefaultTriangleVerticesData()).position(0);
        }

        // rotation, fitToSurface and inputResolution are passed on every frame, so
        // setInputResolution and fitToCurrentSurface take effect at the next draw.
        eglUtil.drawFrameStart(program, vertexBuffer, transformMatrix, stmatrix, rotation, TextureType.GL_TEXTURE_EXTERNAL_OES,
                textureName, inputResolution, fitToSurface);
        bindDrawState();
        eglUtil.drawFrameFinish();
    }

    /**
     * Determines whether the progress is allowed to rescale the input to fit a
     * size. {@flag fit} denotes whether rescaling to fit surface is allowed
     * (for surfaces with non-fixed size). {@return} previous flag level
     */
    @Override
    public boolean fitToCurrentSurface(boolean fit) {
        boolean was = fitToSurface;
        fitToSurface = fit;
        return was;
    }

    @Override
    public Pair<Long, Long> getSegment() {
        return segment;
    }

    @Override
    public void setSegment(Pair<Long, Long> segment) {
        this.segment = segment;
    }

    @Override
    public void setInputResolution(Resolution resolution) {
        inputResolution = resolution;
    }

    protected void setFloatUniform(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    /**
     * Sends one vec2 built from the point's x and y, allocating a new two-element array on every
     * call.
     */
    protected void setPointUniform(int location, PointF value) {
        GLES20.glUniform2fv(location, 1, new float[] {value.x, value.y}, 0);
    }
}
