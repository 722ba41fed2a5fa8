/*
 * Progress and failure are separate callbacks, and only a server error carries a message string.
 */
package errors;

/**
 * Told about the progress and the failures of a server request.
 */
public interface RequestErrorListener {

    void showProgress();

    void hideProgress();

    void onServerError(String message);

    void onTimeout();

    void onUnknownError();
}
