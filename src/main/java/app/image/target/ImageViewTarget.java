/*
 * Adapts an ImageView as a Universal Image Loader target. Images go straight into the view and
 * frame animations are started. When the view has no measured size yet, the ImageView's private
 * max width or height is read by reflection so the loader still has a size to decode to. The view
 * is held through the inherited reference, so the size and scale methods check that it is still
 * there.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.lang.reflect.Field;

import com.nostra13.universalimageloader.utils.L;

public class ImageViewTarget extends ViewAware {
    public ImageViewTarget(ImageView view) {
        super(view);
    }

    // Reads one of ImageView's private max size fields through reflection
    private static int readMaxDimension(Object imageView, String fieldName) {
        try {
            Field dimensionField = ImageView.class.getDeclaredField(fieldName);
            dimensionField.setAccessible(true);
            int maxDimension = (int) dimensionField.get(imageView);
            // Only values strictly between 0 and Integer.MAX_VALUE are returned, and anything else
            // gives 0.
            if (maxDimension > 0 && maxDimension < Integer.MAX_VALUE)
                return maxDimension;
        } catch (Exception e) {
            // If the field cannot be found or read, the error is logged and the result is 0.
            L.e(e);
        }
        return 0;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView view = (ImageView) viewRef.get();
        // Uses the view's own scale type while the view is alive, otherwise the base class
        // default.
        return view != null ? ViewScaleType.fromImageView(view) : super.getScaleType();
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View target) {
        ImageView imageView = (ImageView) target;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View target) {
        ImageView imageView = (ImageView) target;
        imageView.setImageDrawable(drawable);
        // An AnimationDrawable does not run until start is called, so it is started here once it
        // is set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // A height of 0 or less means not yet measured, so a view of height 0 with a max height of
        // 300 reports 300.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null)
                height = readMaxDimension(imageView, "mMaxHeight");
        }

        return height;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null)
                width = readMaxDimension(imageView, "mMaxWidth");
        }

        return width;
    }

    @Override
    public ImageView getWrappedView() {
        return (ImageView) super.getWrappedView();
    }
}
