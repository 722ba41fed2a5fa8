/*
 * Wraps each brightness lambda object once through d_2.c with its own fixed key and false, and
 * exposes the results as typed properties.
 */
package app.adjust

import b3.d_2

import functions.p_2
import functions.q_2

import t2.k_2

import v1.i0_2

// Composable lambda singletons used by the brightness screen.
object BrightnessComposables {
    /**
     * Each key matches the one its lambda passes to n_2.U. Because generics are erased, the cast
     * checks only the raw interface type.
     */
    val titleLambda: p_2<k_2, Int, tf.i0_2> = d_2.c(-500348327, false, BrightnessTitleLambda) as p_2<k_2, Int, tf.i0_2>

    val backIconLambda: p_2<k_2, Int, tf.i0_2> = d_2.c(-1154498696, false, BrightnessBackIconLambda) as p_2<k_2, Int, tf.i0_2>

    val topBarLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(-722675452, false, BrightnessTopBarLambda) as q_2<i0_2, k_2, Int, tf.i0_2>

    val cancelLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(22396020, false, BrightnessCancelLambda) as q_2<i0_2, k_2, Int, tf.i0_2>

    val doneLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(397814507, false, BrightnessDoneLambda) as q_2<i0_2, k_2, Int, tf.i0_2>
}
