package functions;

import tf.i_2;

/**
 * A function with 9 parameters
 *
 */
public interface Function9<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> extends i_2<R> {
}
