/*
 * Names the server's image variants and puts them into image URLs. applySizeToUrl replaces the
 * {image_size} placeholder with the variant's suffix plus a screen-density tag.
 * getDensityMultiplier sorts the system display density into 1, 1.5, 2 or 3, and getTargetSize
 * scales a fixed pixel size by that multiplier into an ImageSize for the image loader.
 */
package net.fenratix.android.api;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public enum ImageUrlSizer {
    PROFILE_THUMB("m-profile-thumb"),
    PROFILE_LARGE("m-profile-large"),
    CASE_THUMB("m-case-thumb"),
    CASE_LARGE("m-case-large"),
    GROUP_LARGE("m-group-large"),
    FEED_IMAGE("m-feed-image"),

    FEED_CARD("m-feed-card"),

    FEED_CARD_SQUARE("m-feed-card-square"),

    PROMO_LINK("promo-link"),

    ORIGINAL("original");

    private String urlSuffix;

    ImageUrlSizer(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    /**
     * Reads the system display metrics rather than an activity's; for example, density 2.625 is
     * past 2.0 and yields 3.0, and 0.75 yields 1.0.
     */
    public static float getDensityMultiplier() {
        float density = Resources.getSystem().getDisplayMetrics().density;

        if (density <= 1.0f) {
            return 1.0f;
        } else if (density <= 1.5f) {
            return 1.5f;
        } else if (density <= 2.0f) {
            return 2.0f;
        } else {
            return 3.0f;
        }
    }

    /**
     * A null url or a null sizer returns the url unchanged, and a url without the placeholder is
     * also returned as it is.
     */
    public static String applySizeToUrl(String url, @Nullable ImageUrlSizer sizer) {
        if (url != null && sizer != null) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            String densitySuffix;

            // Uses the same thresholds as getDensityMultiplier; for example, CASE_THUMB at density
            // 2.0 fills the placeholder with m-case-thumb@2x.
            if (density <= 1.0f) {
                densitySuffix = "";
            } else if (density <= 1.5f) {
                densitySuffix = "@1.5x";
            } else if (density <= 2.0f) {
                densitySuffix = "@2x";
            } else {
                densitySuffix = "@3x";
            }

            url = url.replace("{image_size}", sizer.urlSuffix + densitySuffix);
        }

        return url;
    }

    /**
     * Every constant is listed in the switch, so the starting value of -1 is never scaled. For
     * example, PROFILE_THUMB at density 2.0 gives 50 * 2.0 = 100, a 100x100 ImageSize, and at
     * density 1.3 it gives 50 * 1.5 = 75.
     */
    public ImageSize getTargetSize() {
        float size = -1;

        switch(this) {
            case PROFILE_LARGE:
            case FEED_IMAGE:
                size = 320;
                break;
            case PROFILE_THUMB:
                size = 50;
                break;
            case CASE_THUMB:
                size = 70;
                break;
            case CASE_LARGE:
                size = 1024;
                break;
            case PROMO_LINK:
            case FEED_CARD:
            case FEED_CARD_SQUARE:
            case ORIGINAL:
            case GROUP_LARGE:
                return null;
        }

        // GROUP_LARGE has no fixed target in the switch, so it returns null like the other unsized variants.
        float multiplier = getDensityMultiplier();
        return new ImageSize((int) (size * multiplier), (int) (size * multiplier));
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }
}
