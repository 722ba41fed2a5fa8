/*
 * Image target with no view for Universal Image Loader that only supplies a fixed size, a scale
 * type and an id, so an image can be loaded at a chosen size without being shown. Any image set on
 * it is accepted and discarded, and the target never reports itself as collected.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SizedTarget implements ImageAware {

    protected final String key;
    protected final ImageSize size;
    protected final ViewScaleType scaleType;

    public SizedTarget(String key, ImageSize size, ViewScaleType scaleType) {
        // Size and scale type are required, while key may be null or empty, which changes how
        // getId works.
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
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        // Reports success without keeping the drawable.
        return true;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }

    @Override
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public int getId() {
        // Targets with the same non-empty key share an id. Without a key, Object's identity hash
        // is used, so each such target is distinct.
        return TextUtils.isEmpty(this.key) ? super.hashCode() : this.key.hashCode();
    }

    @Override
    public int getWidth() {
        return size.getWidth();
    }
}
