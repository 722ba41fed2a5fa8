/*
 * Gives screens one view of the signed-in user. Static calls pass straight to UserRepository's
 * cached user, network calls and page URLs. Instances wrap the user that was cached when they were
 * made. An instance keeps that User object, so it does not see a later saveCachedUser that
 * replaces the cached user; get a new instance after signing in or out.
 */
package net.fenratix.android.api;

import android.content.Context;

import io.reactivex.Observable;

import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.profile.UserTargetResponse;
import net.fenratix.android.signup.ContactMessage;

/**
 * The signed-in user's session: the cached user and what the screens derive from it (profession,
 * student sub-profession, ...), plus the session calls the older screens make. It works on the same
 * cached user and token as UserRepository.
 */
public class UserSession {

    /**
     * The User object that getInstance read from the cache. It is never null, since getCachedUser
     * never returns null.
     */
    private final User user;

    private UserSession(User user) {
        this.user = user;
    }

    /**
     * The session of the cached user, as it is now.
     */
    public static UserSession getInstance(Context context) {
        // With nobody signed in this wraps an empty user without an id, so getId returns no id.
        return new UserSession(UserRepository.getCachedUser(context));
    }

    public static UserSession from(Context context) {
        return getInstance(context);
    }

    // The cached user; never null

    public static User getCachedUser(Context context) {
        // All five static getters make the same call. Each reads the cache and, with nobody signed
        // in, returns a new empty User every time.
        return UserRepository.getCachedUser(context);
    }

    public static User getCurrentUser(Context context) {
        return UserRepository.getCachedUser(context);
    }

    public static User getCurrentAccount(Context context) {
        return UserRepository.getCachedUser(context);
    }

    public static User currentUser(Context context) {
        return UserRepository.getCachedUser(context);
    }

    public static User current(Context context) {
        return UserRepository.getCachedUser(context);
    }

    // Calls

    /**
     * Loads the user from the server and caches it.
     */
    public static Observable<User> getLoggedInUser(Context context) {
        // Unlike the static getters above, this goes to the server. The result arrives on the main
        // thread and is cached.
        return UserRepository.getCurrentUser(context);
    }

    public static Observable<User> googleSignIn(Context context, String idToken) {
        return UserRepository.loginWithGoogle(context, idToken);
    }

    public static Observable<Reply> sendContactMessage(ContactMessage message) {
        return UserRepository.sendContactMessage(message);
    }

    /**
     * A user's profile: the user with their counts and connections.
     */
    public static Observable<ResponseReply<UserTargetResponse>> getUserTargets(String userId) {
        return UserRepository.getUserTargetResponse(userId);
    }

    public static String getTermsUrl() {
        return UserRepository.getTermsPageUrl();
    }

    public static String getPrivacyUrl() {
        return UserRepository.getPrivacyPageUrl();
    }

    public static String getPrivacyPolicyUrl() {
        return UserRepository.getPrivacyPageUrl();
    }

    // The user of this session

    public String getId() {
        return user.getId();
    }

    public String getUserId() {
        return user.getId();
    }

    public String getFirstName() {
        return user.getFirstName();
    }

    public String getEmail() {
        return user.getEmail();
    }

    public String getAvatarUrl() {
        return user.getAvatarUrl();
    }

    /**
     * The kind of user as the server names it (doctor, nurse, medical_student, ...).
     */
    public String getProfession() {
        // getProfession and getProfessionName both return the user's kind unchanged.
        return user.getKind();
    }

    public String getProfessionName() {
        return user.getKind();
    }

    /**
     * For students, what they study, as the name of their seniority ("Dental student", ...).
     */
    public String getSubProfession() {
        // getSubProfession and getSpecialty both return the seniority name, for students and for
        // everyone else.
        return user.getSeniorityName();
    }

    public String getSpecialty() {
        return user.getSeniorityName();
    }

    public boolean isStudent() {
        return user.isMedicalStudent();
    }
}
