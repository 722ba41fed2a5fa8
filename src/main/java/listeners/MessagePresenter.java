/*
 * Implementers show either a titled message, which a tap can make reopen the root screen, or a
 * bare error text.
 */
package listeners;

import android.os.Bundle;

/**
 * Shows server messages and errors; FenraTix activities show them in their banner.
 */
public interface MessagePresenter {

    /**
     * @param icon   the icon text of the banner, or null for none
     * @param extras when not null, a tap on the message reopens the root screen with these extras
     */
    void showMessage(String title, String message, String icon, Bundle extras);

    /**
     * Takes only the text: no title, icon or extras.
     */
    void showError(String message);
}
