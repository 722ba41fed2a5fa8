/*
 * Static shortcut that hands the context, drawable and colour resource to
 * DrawableUtils.tintDrawable and returns its result.
 */
package net.fenratix.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Tints a drawable with a colour resource (see DrawableUtils).
 */
public final class DrawableTinter {
    private DrawableTinter() {
    }

    public static Drawable tint(Context context, Drawable drawable, int colorRes) {
        return DrawableUtils.tintDrawable(context, drawable, colorRes);
    }
}
