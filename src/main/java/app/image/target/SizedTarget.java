package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import app.image.sizing.Dimensions;
import app.image.sizing.ResizeMode;

/**
 * Target with a fixed size and no view. It accepts any bitmap or drawable.
 */
public class SizedTarget implements SizedSource {

    protected final String key;
    protected final Dimensions size;
    protected final ResizeMode scaleType;

    /**
     * The key may be null or empty. The size and scale type may not, because the getters
     * dereference them without checks.
     */
    public SizedTarget(String key, Dimensions size, ResizeMode scaleType) {
        if (size == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        }
        if (scaleType == null) {
            throw new IllegalArgumentException("scaleType must not be null");
        }

        this.key = key;
        this.size = size;
        this.scaleType = scaleType;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean acceptsDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public boolean isImmediate() {
        return false;
    }

    @Override
    public ResizeMode getScaleType() {
        return scaleType;
    }

    @Override
    public boolean acceptsBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public int getId() {
        // Targets sharing a non-empty key share an id. Without a key, the identity hash keeps each
        // instance distinct.
        return TextUtils.isEmpty(this.key) ? super.hashCode() : this.key.hashCode();
    }

    @Override
    public int getWidth() {
        return size.getWidth();
    }
}
