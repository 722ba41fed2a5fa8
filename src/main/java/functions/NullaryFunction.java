package functions;

import tf.i_2;

/**
 * A function with 0 parameters
 *
 */
public interface NullaryFunction<R> extends i_2<R> {
	/**
	 * Takes no arguments, so the result depends only on captured state.
	 */
	public R invoke();
}
