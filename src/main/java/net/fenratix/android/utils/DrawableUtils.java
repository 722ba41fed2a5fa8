package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * Loads a drawable resource and tints it.
     *
     * @param context we're in
     * @param original drawable resource to tint
     * @param colorAttr color resource to tint with
     * @return tinted drawable to display
     */
    public static Drawable getTintedDrawable(final Context context, int original, int colorAttr) {
        // Throws if the resource resolves to null, because tintDrawable wraps it without a null
        // check.
        Drawable backImg = ResourcesCompat.getDrawable(context.getResources(), original, null);
        return tintDrawable(context, backImg, colorAttr);
    }

    /**
     * Wraps the drawable and tints a mutated copy of it.
     *
     * @param context we're in
     * @param backImg drawable to tint
     * @param colorAttr color resource to tint with
     * @return tinted drawable to display
     */
    public static Drawable tintDrawable(final Context context, Drawable backImg, int colorAttr) {
        // mutate keeps the tint from spreading to other users of the same drawable's shared state.
        backImg = DrawableCompat.wrap(backImg);
        DrawableCompat.setTint(backImg.mutate(), ContextCompat.getColor(context, colorAttr));
        return backImg;
    }

    /**
     * Tint a Vector Drawable with the given color
     * @param context we're in
     * @param backImg to tint
     * @param colorAttr color resource to tint with
     * @return the tinted drawable
     */
    public static Drawable tintVectorDrawable(final Context context, VectorDrawableCompat backImg, int colorAttr) {
        // Tints in place without mutating, so other users of the same drawable state can also see
        // the tint.
        int color = ContextCompat.getColor(context, colorAttr);
        backImg.setTint(color);
        return backImg;
    }
}
