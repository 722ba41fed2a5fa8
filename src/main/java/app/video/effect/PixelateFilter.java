/*
 * Shades frames from an external texture, pixelating a rectangular region and applying contrast
 * and brightness to every fragment. The vertex shader transforms positions by uMVPMatrix and
 * texture coordinates by uSTMatrix. The fragment shader samples from the center of a grid cell
 * inside the region and directly elsewhere. onInit looks up the uniform locations, then
 * onInitialized passes the stored field values on. Values given to a constructor therefore take
 * effect only after initialisation, while each setter stores its value and hands it to setFloat or
 * setPoint at once.
 */
package app.video.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

@SuppressWarnings("all")
public class PixelateFilter extends RotationFilter
{
	private int bottomRightLocation;
	private PointF bottomRight = new PointF(0.0f, 0.0f);

	private int contrastLocation;
	private float contrast;

	private int brightnessLocation;
	private float brightness;

	private int topLeftLocation;
	/**
	 * topLeft and bottomRight both start at (0,0). The shader's strict greaterThan/lessThan test
	 * then matches no coordinate, so nothing is pixelated until the corners are set.
	 */
	private PointF topLeft = new PointF(0.0f, 0.0f);

	/**
	 * The cell width in texture coordinates is fixed at 0.05 in onInit, giving about 20 cells
	 * across; no field or setter holds it.
	 */
	private int fractionalWidthLocation;
	private int aspectRatioLocation;
	/**
	 * Cell height is the cell width divided by this: 0.05 / 0.81 is about 0.0617.
	 */
	private float aspectRatio = 0.81f;

	public static final String VERTEX_SHADER = "" +
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uSTMatrix;\n" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			" \n" +
			"varying vec2 textureCoordinate;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"gl_Position = uMVPMatrix * position;\n" +
			"textureCoordinate = (uSTMatrix * inputTextureCoordinate).xy;\n" +
			"}";

	/**
	 * Snapping example with a cell width of 0.05 and x = 0.123: mod gives 0.023, so samplePos.x =
	 * 0.123 - 0.023 + 0.025 = 0.125, the center of cell [0.10, 0.15). Color is then (c - 0.5) *
	 * contrast + 0.5 + brightness. Contrast 2 maps 0.7 to 0.9, and the defaults 1 and 0 leave the
	 * color unchanged.
	 */
	public static final String FRAGMENT_SHADER = "" +
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform samplerExternalOES inputImageTexture;\n" +
			"uniform highp float fractionalWidthOfPixel\n;" +
			"uniform highp float aspectRatio;\n" +
			"uniform lowp float brightness;\n" +
			"uniform lowp float contrast;\n" +
			"uniform lowp vec2 topLeft;\n" +
			"uniform lowp vec2 bottomRight;\n" +
			"void main()\n" +
			"{\n" +
			"highp vec2 scaledOrigin = vec2(topLeft.x, topLeft.y);" +
			"highp vec2 scaledTerminus = vec2(bottomRight.x, bottomRight.y);" +
			"if (all(greaterThan(textureCoordinate, scaledOrigin)) && all(lessThan(textureCoordinate, scaledTerminus))) {\n" +
			"highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
			"highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
			"lowp vec4 textureColor = texture2D(inputImageTexture, samplePos);\n" +
			"lowp vec4 textureColorPostContrast = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
			"gl_FragColor = vec4((textureColorPostContrast.rgb + vec3(brightness)), textureColorPostContrast.w);\n" +
			"}\n" +
			"else { \n" +
			"lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
			"lowp vec4 textureColorPostContrast = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
			"gl_FragColor = vec4((textureColorPostContrast.rgb + vec3(brightness)), textureColorPostContrast.w);\n" +
			"\n" +
			"}\n" +

			"}";

	/**
	 * Defaults give unchanged colors and an empty pixelation region.
	 */
	public PixelateFilter()
	{
		super(VERTEX_SHADER, FRAGMENT_SHADER);
		bottomRight = new PointF(0.0f, 0.0f);
		aspectRatio = 0.81f;
		brightness = 0.00f;
		contrast = 1.00f;
	}

	public float getContrast() {
		return contrast;
	}

	@Override
	public void onInit() {
		super.onInit();
		fractionalWidthLocation = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
		aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
		topLeftLocation = GLES20.glGetUniformLocation(getProgram(), "topLeft");
		bottomRightLocation = GLES20.glGetUniformLocation(getProgram(), "bottomRight");
		brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
		contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
		setFloat(fractionalWidthLocation, 0.05F);
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		// Re-sends every stored field now that the uniform locations exist.
		setBrightness(brightness);
		setContrast(contrast);
		setTopLeft(topLeft);
		setBottomRight(bottomRight);
		setAspectRatio(aspectRatio);
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		setFloat(brightnessLocation, brightness);
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
		setFloat(contrastLocation, contrast);
	}

	public PointF getBottomRight() {
		return bottomRight;
	}

	public float getBrightness() {
		return brightness;
	}

	public PointF getTopLeft() {
		return topLeft;
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		setFloat(aspectRatioLocation, this.aspectRatio);
	}

	/**
	 * The setter keeps the caller's PointF itself. Later changes to that object reach the shader
	 * only when a setter or onInitialized runs again.
	 */
	public void setBottomRight(PointF bottomRight) {
		this.bottomRight = bottomRight;
		setPoint(bottomRightLocation, this.bottomRight);
	}

	public void setTopLeft(PointF topLeft) {
		this.topLeft = topLeft;
		setPoint(topLeftLocation, this.topLeft);
	}

	/**
	 * Only stores the values; they reach the shader in onInitialized. aspectRatio keeps 0.81 from
	 * its field initializer.
	 */
	public PixelateFilter(float brightness, float contrast, PointF topLeft, PointF bottomRight)
	{
		super(VERTEX_SHADER, FRAGMENT_SHADER);
		this.brightness = brightness;
		this.contrast = contrast;
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
	}
}
