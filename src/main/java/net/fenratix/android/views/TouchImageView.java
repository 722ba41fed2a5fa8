/*
 * Draws the image through one matrix built from two. A base matrix fits the drawable to the view
 * by the chosen scale type, and a zoom matrix is changed by the gestures and by setZoom. Any
 * change of drawable, size or scale type rebuilds the base. Every change ends in applyMatrix,
 * which concatenates both matrices, shifts the result so the image cannot drift off the view, and
 * installs it. zoom mirrors the zoom matrix's scale, so pinches stay between 1 and MAX_ZOOM.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be zoomed with two fingers and panned with one. The scale type set on it
 * (for example CENTER_CROP or FIT_CENTER) places the image at zoom 1; getZoomedRect() tells which
 * part of the image is visible, as fractions of its width and height.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    // Set from XML during construction, before field initializers run, so it has no initializer.
    private ScaleType fitType;
    /**
     * Tracks the scale held in zoomMatrix; the pan offsets that applyMatrix adds don't change it,
     * so it stays the true zoom level.
     */
    private float zoom = 1f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping the total and applying only the ratio keeps the product in range. E.g.
                // zoom 3.5 with factor 1.5 clamps to 4, and the matrix is scaled by 4 / 3.5, about
                // 1.14, around the fingers' focus.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its matrix; the requested type only places the image.
        if (scaleType != ScaleType.MATRIX) {
            fitType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        // The ImageView constructor can call this while it reads XML attributes, before this
        // class's fields are initialized, so baseMatrix is still null at that point.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of each gesture coming
        // to this view after the down event.
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Zooms around the middle of the view; 1 shows the image as its scale type places it.
     */
    public void setZoom(float scale) {
        // Resetting the matrix drops any pan; applyMatrix then centres the result or clamps it to
        // the view.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        zoomMatrix.reset();
        zoomMatrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    /**
     * The visible part of the image, as fractions (0 to 1) of its width and height.
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Inverting the draw matrix maps the view's rectangle back into image pixels. E.g. a
        // 1000x500 image fitted into a 500x250 view at zoom 2 shows pixels 250..750 by 125..375,
        // so the result is (0.25, 0.25, 0.75, 0.75).
        Matrix inverse = new Matrix();
        drawMatrix.invert(inverse);
        RectF visible = new RectF(0f, 0f, getWidth(), getHeight());
        inverse.mapRect(visible);
        // The intersection trims the parts of the view that lie off the image; when there is no
        // overlap, the whole image is returned.
        if (!visible.intersect(0f, 0f, width, height)) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        return new RectF(visible.left / width, visible.top / height, visible.right / width, visible.bottom / height);
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Without a drawable with a size, or before the view is measured, the base stays the
        // identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float scaleX = getWidth() / width;
            float scaleY = getHeight() / height;
            // CENTER_CROP covers the view using the larger ratio; any other type, or none, fits
            // the image inside using the smaller. E.g. a 500x500 image in a 1000x500 view is
            // scaled by 2 and shifted up 250 when cropped, or scaled by 1 and shifted right 250
            // when fitted.
            float scale = ScaleType.CENTER_CROP.equals(fitType) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        }
        applyMatrix();
    }

    // Combines the fit and the user's zoom, keeping the image over the view where it is larger
    // than the view and centred where it is smaller.
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = clampOffset(bounds.left, bounds.right, getWidth());
            float dy = clampOffset(bounds.top, bounds.bottom, getHeight());
            // The correction goes into zoomMatrix too, so the next gesture starts from the clamped
            // position instead of the unclamped one.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float clampOffset(float start, float end, float viewSize) {
        float size = end - start;
        // An axis smaller than the view is centred; a larger one may not leave a gap at either
        // edge. E.g. in a 1000-wide view, bounds 100..700 move by 100 to 200..800, bounds
        // 200..2000 move by -200, and bounds -300..1500 stay put.
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
