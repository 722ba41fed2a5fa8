package listeners;

/**
 * A fragment that wants the back press before its FenraTix activity does.
 */
public interface BackPressListener {

    /**
     * @return true if the back press was used up and the activity must not handle it
     */
    boolean onBackPressed();
}
