/*
 * Sends one fixed analytics event (category, action and label) when the first sign-up step
 * appears; the private constructor means the class has no instances.
 */
package signupflow;

import net.fenratix.android.analytics.api.AnalyticsTracker;

/**
 * Analytics of the steps of the classic sign-up flow.
 */
public final class SignupFlowHelper {

    private SignupFlowHelper() {
    }

    /**
     * The first sign-up step, choosing who the user is, was shown.
     */
    public static void onSignupScreenShown() {
        AnalyticsTracker.trackEvent("Signup", "Screen shown", "Who are you");
    }
}
