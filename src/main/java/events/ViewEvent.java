/*
 * Immutable holder that a row creates when tapped and its listener reads. The position is not
 * updated if the list changes after the tap.
 */
package events;

/**
 * A tap on a list row: the item the row shows and its adapter position at the time of the tap.
 */
public final class ViewEvent<T> {

    private final T item;
    private final int position;

    public ViewEvent(T item, int position) {
        this.item = item;
        this.position = position;
    }

    public T getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }
}
