/*
 * Gives new posts their default poll duration, read from CategoryRepository with the caller's
 * Context, as SignupPreferences also does.
 */
package net.fenratix.android.signup;

import android.content.Context;

/**
 * Values from the sign-up categories that new posts start from.
 */
public final class SignupUtils {

    private SignupUtils() {
    }

    public static String getDefaultPollDuration(Context context) {
        return CategoryRepository.getDefaultDuration(context);
    }
}
