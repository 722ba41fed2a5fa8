/*
 * Image-loader displayer that sets bitmaps from the disc or memory cache directly. For any other
 * source it first computes a Palette asynchronously, then decodes a placeholder sized to the view
 * and shows a WaveDrawable. That drawable animates waveScale from 0 to 2, with an ink circle in
 * the palette's dominant color spreading from a hotspot. The placeholder shows until waveScale
 * reaches 1, then the loaded bitmap takes over. When the animation ends, the loaded bitmap stays
 * and the placeholder is recycled.
 */
package net.fenratix.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;

import androidx.palette.graphics.Palette;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.views.CircleBitmapDrawable;

@ProguardKeep
public class UserViewDisplayer implements BitmapDisplayer {

    /*
     * Default Ink pattern blue.
     */
    private final int INK_DEFAULT = Color.parseColor("#1d6ebf");
    /**
     * Placeholder drawables, chosen in display by the view's scaled size: thumb up to 50, large up
     * to 320, original above that.
     */
    private int originalResource;
    private int thumbResource;
    private int largeResource;

    public UserViewDisplayer() {
        this(R.drawable.placeholder_user_original, R.drawable.placeholder_user_thumb,
                R.drawable.placeholder_user_large);
    }

    /**
     * Uses one drawable for all three sizes.
     */
    public UserViewDisplayer(int bothResource) {
        this(bothResource, bothResource, bothResource);
    }

    /**
     * @param originalResource The original resource to use.
     * @param thumbResource    The thumb resource to use.
     * @param largeResource    The large resource to use.
     */
    public UserViewDisplayer(int originalResource, int thumbResource, int largeResource) {
        this.originalResource = originalResource;
        this.thumbResource = thumbResource;
        this.largeResource = largeResource;
    }

    @Override
    public void display(final Bitmap bitmap, final ImageAware imageAware, LoadedFrom loadedFrom) {
        // A null bitmap, or a view that is gone or has no context, leaves the target untouched.
        if (bitmap != null && imageAware.getWrappedView() != null && imageAware.getWrappedView().getContext() != null) {
            if (loadedFrom == LoadedFrom.DISC_CACHE || loadedFrom == LoadedFrom.MEMORY_CACHE) {
                imageAware.setImageBitmap(bitmap);
            } else {
                // Try to use Palette, but bail if methods are missing
                try {
                    // generate runs the listener later, so the view is checked again inside it
                    // before anything is set.
                    Palette.from(bitmap).maximumColorCount(28).generate(palette -> {
                        if (imageAware.getWrappedView() != null && imageAware.getWrappedView().getContext() != null) {
                            try {
                                int w = imageAware.getWidth();
                                int h = imageAware.getHeight();
                                // Density times the larger side, e.g. 40x40 at density 1.0 gives
                                // 40 and picks thumb, at 3.0 gives 120 and picks large, and 200 at
                                // 2.0 gives 400 and keeps original.
                                int worstCaseScalePx = (int) (Resources.getSystem().getDisplayMetrics().density * Math.max(w, h));
                                int res = originalResource;
                                if (worstCaseScalePx <= 50) {
                                    res = thumbResource;
                                } else if (worstCaseScalePx <= 320) {
                                    res = largeResource;
                                }

                                Bitmap fromBitmap = BitmapFactory.decodeResource(imageAware.getWrappedView().getContext().getResources(), res);
                                // Falls back to INK_DEFAULT when the palette finds no dominant
                                // color.
                                int color = palette.getDominantColor(INK_DEFAULT);
                                WaveDrawable waveDrawable = new WaveDrawable(fromBitmap, bitmap, color);
                                imageAware.setImageDrawable(waveDrawable);
                                // The interpolator must be set before start, because
                                // createWaveAnimator reads it only when the animator is built.
                                waveDrawable.setWaveInterpolator(new AccelerateInterpolator());
                                waveDrawable.start();
                            } catch (Exception ex) {
                                // Any failure while decoding or animating still shows the loaded
                                // bitmap without the effect.
                                imageAware.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (NoSuchMethodError e) {
                    // A NoSuchMethodError from Palette at runtime is logged, and the plain bitmap
                    // is shown.
                    Logger.error("Palette missing method, Fabric #876", e);
                    imageAware.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * This is a special kind of drawable that has the look and feel of an ink
     * drawable. Create one with a from and to bitmap and color.
     */
    @ProguardKeep
    public static class WaveDrawable extends CircleBitmapDrawable implements
            Animator.AnimatorListener {

        /**
         * Placeholder shown first; set to null after the animation ends.
         */
        private Bitmap fromBitmap;
        private Bitmap toBitmap;

        // waveScale animates from 0 to 2
        protected float waveScale;
        protected int alpha;
        private int color;
        /**
         * Anti-aliased paint for the ink oval, reused on every frame.
         */
        private Paint inkPaint;

        private Interpolator waveInterpolator;
        /**
         * Set only by startWithDelay; draw reads it only while the animator runs, so it is never
         * read before being set.
         */
        private PointF hotspot;
        private Animator animator;

        private long animationTime;

        /**
         * Tracks which bitmap is current, so setBitmap is called only when the half of the
         * animation changes.
         */
        private boolean bitmapToggle = false;

        // This constructor sets the default animation time.
        public WaveDrawable(Bitmap fromBitmap, Bitmap toBitmap, int waveColor) {
            this(fromBitmap, toBitmap, waveColor, 1000);
        }

        public WaveDrawable(Bitmap fromBitmap, Bitmap toBitmap, int color, long animationTime) {
            // Passing the placeholder to super makes it the first image drawn.
            super(fromBitmap);
            this.fromBitmap = fromBitmap;
            this.toBitmap = toBitmap;
            this.waveScale = 0;
            this.alpha = 255;
            this.color = color;
            this.animationTime = animationTime;

            inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        /**
         * @return a wave animator
         */
        private Animator createWaveAnimator() {
            // ObjectAnimator finds setWaveScale by this property name, which is why that setter
            // carries @Keep.
            ObjectAnimator wave = ObjectAnimator.ofFloat(this, "waveScale",
                    new float[]{0.0F, 2.0F});
            wave.setDuration(animationTime);
            if (waveInterpolator != null) {
                wave.setInterpolator(waveInterpolator);
            }
            // Registers this drawable so onAnimationEnd can swap bitmaps.
            wave.addListener(this);
            return wave;
        }

        /**
         * @param bounds     the bounding rectangle of the drawable
         * @param percentage the percentage of animation in [0,1] within which to
         *                   calculate the size of the bounds
         * @param maxScale   the absolute maximum scale factor at which to allow
         *                   bounds to grow
         * @return the bounds that corresponds to the given percentage, bounded to
         * a square (maximum |bounds| of bounding rectangle) or a max scale
         * of bounds.
         */
        private RectF computeWaveBounds(RectF bounds, float percentage,
                                        float maxScale) {
            RectF result = new RectF();

            // Worked case: 100x100 bounds, hotspot 0.75, maxScale 2 give a center of 75,75 and xR
            // of 200. The radius is max(75p, 125p) = 125p, so at p = 1 the rect spans -50 to 200.
            float centerX = bounds.width() * hotspot.x;
            float centerY = bounds.height() * hotspot.y;

            float xR = bounds.width() * maxScale;
            float yR = bounds.height() * maxScale;

            float radius = Math.max(
                    Math.max(centerX * percentage, (xR - centerX) * percentage),
                    Math.max(centerY * percentage, (yR - centerY) * percentage));

            result.left = centerX - radius;
            result.right = centerX + radius;

            result.top = centerY - radius;
            result.bottom = centerY + radius;

            // If rounding leaves width and height unequal, extend the shorter
            // side so the rectangle stays square.
            if ((int) result.width() != (int) result.height()) {
                float bigDimen = Math
                        .max(result.width(), result.height());
                if (bigDimen == result.width()) {
                    result.bottom = result.top + bigDimen;
                } else {
                    result.right = result.left + bigDimen;
                }
            }

            return result;
        }

        private void switchBitmap(boolean to) {
            // Skips setBitmap when the requested bitmap is already current.
            if (bitmapToggle == to) return;
            bitmapToggle = to;
            if (bitmapToggle) {
                setBitmap(toBitmap);
            } else {
                setBitmap(fromBitmap);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Before start and after the end this is a plain circle-bitmap draw: placeholder
            // first, the loaded bitmap once onAnimationEnd has swapped it in.
            if (this.animator == null || !this.animator.isRunning()) {
                super.draw(canvas);
                return;
            }

            // Below 1 the placeholder is drawn under the ink. From 1 on, the loaded bitmap is
            // drawn only by the later super.draw, on top of the ink.
            if (waveScale < 1.0F) {
                switchBitmap(false);
                super.draw(canvas);
            } else {
                switchBitmap(true);
            }

            RectF border = mBorderRect;

            // draw our ink
            // - compute percentage of result
            float percentage = (Math.max(1.0F, Math.min(2.0F, waveScale)) - 1.0F);
            float percentageBg = Math.min(1.0F, waveScale);

            inkPaint.setColor(color);
            inkPaint.setAlpha((int) (255 * Math.min(1.0F, waveScale)));

            RectF b = computeWaveBounds(border, percentage, 2.0F);
            // The second super.draw uses this wave rect, which is only a point while percentage is
            // 0 and grows through the second half.
            mDrawableRect.set(b);

            Path p = new Path();
            RectF borderSpace = new RectF();
            borderSpace.set(border);

            // Half the stroke width is added on each side, so the clip oval reaches the outer edge
            // of a stroke centered on the border rect.
            float adjustBy = mBorderPaint.getStrokeWidth() / 2;
            borderSpace.left -= adjustBy;
            borderSpace.right += adjustBy;
            borderSpace.top -= adjustBy;
            borderSpace.bottom += adjustBy;

            p.addOval(borderSpace, Path.Direction.CW);
            canvas.clipPath(p);
            // The ink oval grows with percentageBg, so it is full size by the midpoint and stays
            // so while the bitmap rect grows.
            b = computeWaveBounds(border, percentageBg, 2.0F);
            canvas.drawOval(b, inkPaint);

            // call CircleBitmapDrawable's original code
            super.draw(canvas);

            // Restores the border rect so the next frame, and draws after the animation, start
            // from normal bounds.
            mDrawableRect.set(border);
        }

        protected float getWaveScale() {
            return waveScale;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // empty
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Keeps the loaded bitmap, then recycles the placeholder and drops it; it must not be
            // drawn again after this point.
            setBitmap(toBitmap);
            fromBitmap.recycle();
            fromBitmap = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // empty
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // empty
        }

        public void start() {
            startWithDelay(0L);
        }

        public void setWaveInterpolator(Interpolator waveInterpolator) {
            this.waveInterpolator = waveInterpolator;
        }

        /**
         * Keeps this setter after shrinking, since ObjectAnimator reaches it only by name.
         */
        @Keep
        protected void setWaveScale(float waveScale) {
            this.waveScale = waveScale;
            // Asks for a redraw on each animation frame so draw sees the new scale.
            invalidateSelf();
        }

        public void startWithDelay(long delay) {
            // Each start builds a new animator, reading the current interpolator and
            // animationTime.
            animator = createWaveAnimator();
            // The wave spreads from three quarters of the way across and down the bounds.
            hotspot = new PointF(0.75f, 0.75f);

            // A delay of zero or less keeps the animator's default start delay.
            if (delay > 0) {
                animator.setStartDelay(delay);
            }

            animator.start();
        }
    }
}
