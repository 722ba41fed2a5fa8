/*
 * Holds two boolean flags that Gson fills from the JSON keys named in SerializedName. equals,
 * hashCode and toString all compare or print both flags, and only confirmPublishOfPublicPost has a
 * getter.
 */
package net.fenratix.android.api;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public final class ActivityFlags {

    public static final int $stable = 0;

    @SerializedName("confirm_publish_of_public_post")
    private boolean confirmPublishOfPublicPost;

    @SerializedName("prompt_review")
    private boolean promptReview;

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityFlags)) return false;
        ActivityFlags that = (ActivityFlags) o;
        return confirmPublishOfPublicPost == that.confirmPublishOfPublicPost && promptReview == that.promptReview;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flags (true, false) hash to
        // 1231 * 31 + 1237 = 39398.
        return Boolean.hashCode(confirmPublishOfPublicPost) * 31 + Boolean.hashCode(promptReview);
    }

    @Override
    public String toString() {
        return "ActivityFlags(confirmPublishOfPublicPost=" + confirmPublishOfPublicPost + ", promptReview=" + promptReview + ")";
    }

    public final boolean getConfirmPublishOfPublicPost() {
        return this.confirmPublishOfPublicPost;
    }
}
