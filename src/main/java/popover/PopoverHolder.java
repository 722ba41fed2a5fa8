package popover;

import net.fenratix.android.signup.PopoverInfo;

/**
 * A server reply that may carry a popover to show to the user.
 */
public interface PopoverHolder {
    /**
     * The popover to show, or null when there is none.
     */
    PopoverInfo getPopover();
}
