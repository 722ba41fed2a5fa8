/*
 * Builds four-vertex arrays of five floats each (x, y, z and two texture coordinates). x and y
 * come from a crop rectangle, while z and the texture coordinates keep their default values.
 * ShaderVideoEffect copies the result into its vertex buffer on each frame.
 */
package app.video.effect;

import android.graphics.RectF;

/**
 * Builds quad vertex data whose positions are cropped to a given rectangle.
 */

public class TextureCropper {

    /**
     * Floats per vertex: vertex n's x is at stride * n and its y directly after it.
     */
    static int stride = 5;

    /** DEFAULT_VERTICES
     x, y, z, i, j
     -1.0f, -1.0f, 0f, 0f, 0f, // 0. left-bottom
     1.0f, -1.0f, 0f, 1f, 0f, // 1. right-bottom
     -1.0f, 1.0f, 0f, 0f, 1f, // 2. left-top
     1.0f, 1.0f, 0f, 1f, 1f, // 3. right-top
     */
    private final static float[] DEFAULT_VERTICES = new float[] {
        -1.0f, -1.0f, 0f, 0f, 0f,
        1.0f, -1.0f, 0f, 1f, 0f,
        -1.0f, 1.0f, 0f, 0f, 1f,
        1.0f, 1.0f, 0f, 1f, 1f};

    public static float[] defaultVertices() {
        // Returns a copy so callers cannot change the shared table.
        return DEFAULT_VERTICES.clone();
    }

    private final float[] unitScale = new float[] {1.0f, 1.0f};
    private final float[] baseVertices = defaultVertices();
    /**
     * Returned directly by buildCropVertices, so each call overwrites the array that the previous
     * call returned.
     */
    private final float[] vertices = defaultVertices();


    public TextureCropper() {

    }
    public float[] buildCropVertices(RectF cropRect) {
        // Resets vertices from baseVertices so nothing from an earlier crop remains; only x and y
        // are replaced afterwards.
        System.arraycopy(baseVertices, 0, vertices, 0, baseVertices.length);
        float[] coords = new float[] {
                cropRect.left,
                cropRect.bottom,
                cropRect.right,
                cropRect.top
        };

        // For RectF(-0.5, 0.5, 0.5, -0.5) (left, top, right, bottom), the vertices become
        // (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5) and (0.5,0.5), bottom edge first as in
        // DEFAULT_VERTICES.
        vertices[0] = coords[0]; // x1
        vertices[1] = coords[1]; // y1
        vertices[stride] = coords[2]; // x2
        vertices[stride + 1] = coords[1]; // y2
        vertices[stride * 2] = coords[0]; // x3
        vertices[stride * 2 + 1] = coords[3]; // y3
        vertices[stride * 3] = coords[2]; // x4
        vertices[stride * 3 + 1] = coords[3]; // y4
        return vertices;
    }
}
