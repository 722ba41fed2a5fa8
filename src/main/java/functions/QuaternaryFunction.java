package functions;

import kotlin.Function;

/**
 * A function with 4 parameters
 *
 */
public interface QuaternaryFunction<P1, P2, P3, P4, R> extends Function<R> {
	/**
	 * Arguments are passed in declared order P1 through P4.
	 */
	public R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
