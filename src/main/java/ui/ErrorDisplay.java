/*
 * Three calls that the implementing screen turns into something the user sees. showErrorMessage
 * and showError take only text, while showMessage also takes a title, an icon and extras for a
 * tap.
 */
package ui;

import android.os.Bundle;

/**
 * Something that can show the app's messages and errors to the user: a banner on the FenraTix
 * activities, a dialog or banner of the host activity for fragments.
 */
public interface ErrorDisplay {

    void showErrorMessage(String errorMessage);

    /**
     * Shows a message with an optional title and icon; extras, when given, are passed to the screen
     * a tap on the message opens.
     */
    void showMessage(String title, String message, String icon, Bundle extras);

    void showError(String errorMessage);
}
