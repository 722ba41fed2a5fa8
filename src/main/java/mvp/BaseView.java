/*
 * Implementers must provide showProgress, showError, onTimeout and onUnknownError. The default
 * methods funnel the other error kinds into the last two: showTimeout reaches onTimeout through
 * showTimeoutError, and the network, generic and unknown errors all reach onUnknownError.
 */
package mvp;

/**
 * What a presenter-driven screen shows while a request runs and when it fails. FenraTixBaseActivity
 * and FenraTixBaseFragment implement it, so most screens only add their own callbacks.
 */
public interface BaseView {

    void showProgress();

    default void hideProgress() {
    }

    void showError(String message);

    /**
     * A request timed out.
     */
    default void showTimeout() {
        // Goes through showTimeoutError, so overriding that method changes what showTimeout does
        // too.
        showTimeoutError();
    }

    default void showTimeoutError() {
        onTimeout();
    }

    /**
     * A request failed without reaching the server.
     */
    default void showNetworkError() {
        onUnknownError();
    }

    /**
     * A request failed for a reason the screen has no message of its own for.
     */
    default void showGenericError() {
        onUnknownError();
    }

    default void showUnknownError() {
        onUnknownError();
    }

    /**
     * Removes error messages shown on the screen's inputs.
     */
    default void clearErrors() {
    }

    void onTimeout();

    void onUnknownError();

    /**
     * The error the screen showed was dismissed.
     */
    default void onDismiss() {
    }

    /**
     * The user asked to send the failed request again.
     */
    default void onRetry() {
    }
}
