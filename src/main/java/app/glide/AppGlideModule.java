/*
 * Glide module base that adds no builder options, keeps manifest parsing on and inherits an empty
 * component registration.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class AppGlideModule extends ComponentGlideModule {

    public void applyOptions(Context context, GlideBuilder builder) {
    }

    public boolean isManifestParsingEnabled() {
        return true;
    }
}
