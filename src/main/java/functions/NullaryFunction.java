package functions;

import kotlin.Function;

/**
 * A function with 0 parameters
 *
 */
public interface NullaryFunction<R> extends Function<R> {
	/**
	 * Takes no arguments, so the result depends only on captured state.
	 */
	public R invoke();
}
