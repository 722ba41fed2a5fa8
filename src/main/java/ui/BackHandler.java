package ui;

/**
 * A fragment that wants the back press before its activity does.
 */
public interface BackHandler {

    /**
     * @return true if the back press was used up and the activity must not handle it
     */
    boolean onBackPressed();
}
