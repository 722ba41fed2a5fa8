/*
 * A Sequence that also offers drop, which returns another Sequence.
 */
package sequence;

public interface DroppableSequence<T> extends Sequence<T> {
    public Sequence<T> drop(int i);
}
