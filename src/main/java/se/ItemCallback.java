package se;

import io.reactivex.functions.Consumer;

/**
 * Receives the item posted on an event-bus slot.
 */
public interface ItemCallback extends Consumer<Object> {
}
