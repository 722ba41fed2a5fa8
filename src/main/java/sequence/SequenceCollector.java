/*
 * Base for pushing a Sequence's elements through Kotlin suspending calls made from Java, with the
 * Continuation passed explicitly. collect hands the sequence's iterator to the subclass's emitAll.
 */
package sequence;

import java.util.Iterator;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public abstract class SequenceCollector<T> {
    public final Object collect(Sequence<? extends T> sequence, Continuation<? super Unit> continuation) {
        Object obj = emitAll(sequence.iterator(), continuation);
        // pass the suspension marker through, otherwise report completion
        return obj == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? obj : Unit.INSTANCE;
    }

    public abstract Object emit(T obj, Continuation<? super Unit> continuation);

    public abstract Object emitAll(Iterator<? extends T> it, Continuation<? super Unit> continuation);
}
