/*
 * The bar's clicks arrive through three callbacks. Both action callbacks must be implemented,
 * while the title callback defaults to doing nothing.
 */
package listeners;

import net.fenratix.android.views.ServerButton;

/**
 * Receives the clicks of a {@link net.fenratix.android.views.FenraTixActionBar}: the bar binds the
 * screen (activity or fragment) as its listener when the screen implements this interface.
 */
public interface ServerButtonListener {

    /**
     * The left text button or the left icon button was clicked; both report the text button.
     */
    void onLeftActionClick(ServerButton leftButton);

    /**
     * The right-hand counterpart of onLeftActionClick.
     */
    void onRightActionClick(ServerButton rightButton);

    /**
     * The title was tapped; most screens ignore it.
     */
    default void onTitleClick() {
    }
}
