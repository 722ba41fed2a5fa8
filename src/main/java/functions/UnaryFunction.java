package functions;

import kotlin.Function;

/**
 * A function with 1 parameter
 *
 */
public interface UnaryFunction<P1, R> extends Function<R> {
	/**
	 * Single abstract call; implementations must accept one argument of type P1.
	 */
	public R invoke(P1 p1);
}
