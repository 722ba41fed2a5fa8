package listeners;

/**
 * What a case card does when its content asks to leave the feed.
 */
public interface CaseInteractionListener {
    /**
     * Opens the profile of the given user id.
     */
    void openProfile(Object user);
}
