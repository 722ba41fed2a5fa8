package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Relative layout that can be slid by a fraction of its own size.
 *
 * The fraction is applied as a view translation of xFraction * getWidth()
 * (and yFraction * getHeight()).
 * 0.5f = translated 50% to the right. 1.0f = 100% to the right etc.
 */
public class SlidingRelativeLayout extends RelativeLayout {

    /**
     * Constructor.
     * @param context The context.
     */
    public SlidingRelativeLayout(final Context context) {
        super(context);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attrs.
     */
    public SlidingRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     * @param context The context.
     * @param attrs The attrs.
     * @param defStyle The def style.
     */
    public SlidingRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fraction of the width to translate by; 0 means no horizontal shift, negative moves left and
     * turns on clipping and dimming.
     */
    private float xFraction = 0;

    private float yFraction = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Clips the canvas to the visible area when the view is translated in a negative direction.
     * @param c The canvas to clip.
     */
    private void clipToTranslation(final Canvas c) {

        float x = getTranslationX();
        float y = getTranslationY();

        // Only a negative translation pulls content past the left or top edge, so only then is the
        // drawn area cut down to what stays inside the original bounds.
        if (x < 0 || y < 0) {
            c.clipRect(0, 0, x + getWidth(), y + getHeight());
        }

        // Unless we're moving in the negative direction, don't mess with
        // the sizes or clipping.
    }

    /**
     * Draws a dimming overlay that grows with a negative fraction.
     * @param c The canvas to draw to.
     */
    private void drawDimming(final Canvas c) {
        if (xFraction < 0 || yFraction < 0) {
            // Dimming grows with the more negative fraction: -1.0 gives alpha 125, -0.5 gives 62,
            // on a black overlay.
            int alphaValue = (int) (-Math.min(xFraction, yFraction) * 125);
            c.drawColor(alphaValue << 24)
            ;
        }
    }

    @Override
    protected void dispatchDraw(final Canvas c) {
        // Clipping runs in all three draw paths; dimming runs only here, once per frame, so the
        // overlay sits over the children.
        clipToTranslation(c);
        super.dispatchDraw(c);
        drawDimming(c);
    }

    @Override
    public void draw(final Canvas c) {
        clipToTranslation(c);
        super.draw(c);
    }

    @Override
    protected void onDraw(final Canvas c) {
        clipToTranslation(c);
        super.onDraw(c);
    }

    /**
     * Set the x fraction.
     * @param xFraction Horizontal fraction.
     */
    public void setXFraction(final float xFraction) {
        this.xFraction = xFraction;

        // Before layout the width is 0 and the translation would be 0, so the fraction is kept and
        // applied again on the next pre-draw.
        if (getWidth() == 0) {
            // Only one listener is registered even if both setters are called before layout.
            if (preDrawListener == null) {
                preDrawListener = new ReapplyFractionsListener();
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationX(xFraction * getWidth());
            invalidate();
        }
    }

    /**
     * Set the y fraction.
     * @param yFraction Vertical fraction.
     */
    public void setYFraction(final float yFraction) {
        this.yFraction = yFraction;

        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ReapplyFractionsListener();
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            setTranslationY(yFraction * getHeight());
            invalidate();
        }
    }

    /**
     * Re-applies the fractions once the view is about to be drawn and has a size.
     */
    private class ReapplyFractionsListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            // The listener removes itself first so re-applying fractions does not run on every
            // frame; if the size is still 0, the setters register it again.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
            setXFraction(xFraction);
            setYFraction(yFraction);
            // Returning true lets the current frame draw with the new translation.
            return true;
        }
    }
}
