package functions;

import kotlin.Function;

/**
 * A function with 5 parameters
 *
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends Function<R> {
}
