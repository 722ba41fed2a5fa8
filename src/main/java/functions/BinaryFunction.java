package functions;

import tf.i_2;

/**
 * A function with 2 parameters
 *
 */
public interface BinaryFunction<P1, P2, R> extends i_2<R> {
	/**
	 * Render lambdas here receive a composer and an int change mask.
	 */
	public R invoke(P1 p1, P2 p2);
}
