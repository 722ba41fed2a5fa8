/*
 * Paints a bitmap through a BitmapShader as a filled oval and can stroke a ring around it.
 * onBoundsChange computes the square rects, updateShaderMatrix fits the shader to mBorderRect, and
 * draw uses both. The matrix is recomputed whenever the bitmap or the bounds change.
 */
package net.fenratix.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle, with an optional ring around it. The bitmap is centred and
 * scaled to fill mBorderRect, the largest square in the bounds; the circle drawn is mDrawableRect,
 * which subclasses may change between draws to show only part of the image.
 */
public class CircleBitmapDrawable extends Drawable {

    protected final RectF mBorderRect = new RectF();
    protected final RectF mDrawableRect = new RectF();
    protected final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix mShaderMatrix = new Matrix();
    private Bitmap mBitmap;

    public CircleBitmapDrawable(Bitmap bitmap) {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Width 0 means no ring. The width also sets how far mBorderRect is inset, but only from
        // the next bounds change.
        mBorderPaint.setStrokeWidth(0f);
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // With no bitmap the shader is cleared, and draw paints only the ring, if there is
            // one.
            mBitmapPaint.setShader(null);
        }
        updateShaderMatrix();
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float size = Math.min(bounds.width(), bounds.height());
        float inset = mBorderPaint.getStrokeWidth() / 2;
        float left = bounds.left + (bounds.width() - size) / 2;
        float top = bounds.top + (bounds.height() - size) / 2;
        // Example: bounds of 200x100 at the origin give size 100 and left 50. A 4 px stroke insets
        // by 2, so mBorderRect is (52, 2, 148, 98) and the ring stays inside the bounds.
        mBorderRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // mDrawableRect is reset to the full square on every bounds change.
        mDrawableRect.set(mBorderRect);
        updateShaderMatrix();
    }

    // Scales the bitmap to cover the border square (centre crop); it does not follow mDrawableRect.
    private void updateShaderMatrix() {
        // Before the first bounds change mBorderRect is empty, so a bitmap set in the constructor
        // is fitted later by onBoundsChange.
        if (mBitmap == null || mBitmapPaint.getShader() == null || mBorderRect.isEmpty()) {
            return;
        }
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        // Taking the larger ratio makes the shorter side fill the square. A 400x200 bitmap in a 96
        // px square scales by 0.48 to 192x96, and dx = 52 + (96 - 192) / 2 = 4 centres it.
        float scale = Math.max(mBorderRect.width() / bitmapWidth, mBorderRect.height() / bitmapHeight);
        float dx = mBorderRect.left + (mBorderRect.width() - bitmapWidth * scale) / 2;
        float dy = mBorderRect.top + (mBorderRect.height() - bitmapHeight * scale) / 2;
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx, dy);
        mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawOval(mDrawableRect, mBitmapPaint);
        }
        if (mBorderPaint.getStrokeWidth() > 0) {
            canvas.drawOval(mBorderRect, mBorderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells callers the drawable has no intrinsic size.
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the bitmap paint takes the alpha; the ring keeps its own.
        mBitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, since everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
