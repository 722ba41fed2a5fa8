/*
 * Wraps each contrast lambda object through d_2.c with its own fixed key and false, and exposes
 * the results as typed, reusable properties.
 */
package app.adjust

import b3.d_2

import functions.p_2
import functions.q_2

import t2.k_2

import v1.i0_2

// Composable lambda singletons used by the contrast screen.
object ContrastComposables {
    val titleLambda: p_2<k_2, Int, tf.i0_2> = d_2.c(-20040967, false, ContrastTitleLambda) as p_2<k_2, Int, tf.i0_2>

    val backIconLambda: p_2<k_2, Int, tf.i0_2> = d_2.c(308154264, false, ContrastBackIconLambda) as p_2<k_2, Int, tf.i0_2>

    val topBarLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(-1201811676, false, ContrastTopBarLambda) as q_2<i0_2, k_2, Int, tf.i0_2>

    val cancelLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(-467539308, false, ContrastCancelLambda) as q_2<i0_2, k_2, Int, tf.i0_2>

    /**
     * Kotlin initialises these properties in order on the object's first access, so all five
     * wrappers exist once any one of them is read.
     */
    val doneLambda: q_2<i0_2, k_2, Int, tf.i0_2> = d_2.c(1089612939, false, ContrastDoneLambda) as q_2<i0_2, k_2, Int, tf.i0_2>
}
