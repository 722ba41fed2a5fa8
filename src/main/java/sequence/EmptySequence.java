/*
 * Single shared sequence with no elements: iterator always returns Kotlin's EmptyIterator, and
 * drop returns the same instance whatever the count.
 */
package sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public EmptySequence drop(int i) {
        return this.INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
