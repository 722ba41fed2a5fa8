package net.fenratix.android.signup;

/**
 * Marks an activity of the sign-up flow; screens shared with profile editing word and track
 * themselves as sign-up steps inside one.
 */
public interface SignupFlow {
}
