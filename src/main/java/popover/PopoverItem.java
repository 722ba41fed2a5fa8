package popover;

/**
 * Something a popover can point the user to.
 */
public interface PopoverItem {
}
