package functions;

import kotlin.Function;

/**
 * A function with 2 parameters
 *
 */
public interface BinaryFunction<P1, P2, R> extends Function<R> {
	/**
	 * Render lambdas here receive a composer and an int change mask.
	 */
	public R invoke(P1 p1, P2 p2);
}
