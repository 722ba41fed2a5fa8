package functions;

import kotlin.Function;

/**
 * A function with 3 parameters
 *
 */
public interface TernaryFunction<P1, P2, P3, R> extends Function<R> {
	/**
	 * Arguments are passed in declared order P1, P2, P3.
	 */
	public R invoke(P1 p1, P2 p2, P3 p3);
}
