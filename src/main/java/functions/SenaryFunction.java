/*
 * Six-argument typed function whose only method is apply, not invoke.
 */
package functions;

import kotlin.Function;

/**
 * A function with 6 parameters
 *
 */
public interface SenaryFunction<P1, P2, P3, P4, P5, P6, R> extends Function<R> {
	public R apply(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5, P6 p6);
}
