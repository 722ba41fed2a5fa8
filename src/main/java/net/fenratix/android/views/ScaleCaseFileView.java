/*
 * Turns touches into changes of one zoom rectangle. A pinch resizes it about its centre and a drag
 * shifts it. Each change then goes through applyZoom, which pushes the rect back over the surface,
 * hands a copy to the superclass and redraws. The touch listener feeds every event to both
 * detectors and consumes it.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Case file view whose video can be zoomed with two fingers and moved with one. The zoom is kept
 * as the rectangle the video quad is drawn into, in GL coordinates where (-1, -1, 1, 1) fills the
 * surface; it never gets smaller than the surface, so no edge of the frame shows.
 */
public class ScaleCaseFileView extends CaseFileView {

    private static final float MAX_SCALE = 4f;

    private final RectF zoomRect = new RectF(-1f, -1f, 1f, 1f);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public ScaleCaseFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float halfWidth = zoomRect.width() / 2f;
                // One half width serves both axes, so the rect stays square in GL units; clamping
                // it to 1..MAX_SCALE keeps the zoom between none and 4x. E.g. half width 1 and
                // factor 1.5 give (-1.5, -1.5, 1.5, 1.5).
                float newHalfWidth = Math.max(1f, Math.min(MAX_SCALE, halfWidth * detector.getScaleFactor()));
                float centerX = zoomRect.centerX();
                float centerY = zoomRect.centerY();
                zoomRect.set(centerX - newHalfWidth, centerY - newHalfWidth, centerX + newHalfWidth, centerY + newHalfWidth);
                applyZoom();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives the distance as the previous position minus the current
                // one, hence the negated x. E.g. a 100-pixel drag to the right on a 1000-pixel
                // surface gives distanceX -100 and moves the rect 0.2 units right. A zero surface
                // size would divide by zero below, so the drag is ignored.
                if (getSurfaceWidth() == 0 || getSurfaceHeight() == 0) {
                    return false;
                }
                // One surface width is 2 GL units; GL's y axis points up.
                zoomRect.offset(-distanceX * 2f / getSurfaceWidth(), distanceY * 2f / getSurfaceHeight());
                applyZoom();
                return true;
            }
        });
        setOnTouchListener((v, event) -> {
            scaleDetector.onTouchEvent(event);
            panDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * The rectangle the video is drawn into, in GL coordinates; (-1, -1, 1, 1) is unzoomed.
     */
    public RectF getZoomRect() {
        // Returns a copy, so callers cannot change the zoom without going through applyZoom.
        return new RectF(zoomRect);
    }

    // Keeps the surface covered: the rect may not end inside the (-1, 1) range on any side.
    private void applyZoom() {
        float dx = 0f;
        float dy = 0f;
        // The rect is always at least 2 units wide and high, so at most one side per axis can end
        // inside the surface. E.g. left -0.8 on a 4-wide rect gives dx -0.2 and leaves the rect at
        // -1..3.
        if (zoomRect.left > -1f) dx = -1f - zoomRect.left;
        if (zoomRect.right < 1f) dx = 1f - zoomRect.right;
        if (zoomRect.top > -1f) dy = -1f - zoomRect.top;
        if (zoomRect.bottom < 1f) dy = 1f - zoomRect.bottom;
        zoomRect.offset(dx, dy);
        setZoomRect(new RectF(zoomRect));
        redrawSurface();
    }
}
