/*
 * Makes one k0_2.a call with r_2.t(e_2.a_5, h_2.g(48)), the same as BrightnessTopBarLambda apart
 * from the key and the trace string.
 */
package app.adjust

import androidx.compose.foundation.layout.r_2

import b5.h_2

import functions.q_2

import t2.k_2
import t2.n_2

import v1.i0_2
import v1.k0_2

object ContrastTopBarLambda : q_2<i0_2, k_2, Int, tf.i0_2> {
    override fun invoke(`$this$TopAppBar`: i0_2, composer: k_2, key2: Int): tf.i0_2 {
        // Nothing changed: skip to the end of the group
        if ((key2 and 0x11) == 16 && composer.j()) {
            composer.L()
            return tf.i0_2.a
        }
        if (n_2.M()) {
            n_2.U(-1201811676, key2, -1, "net.fenratix.android.alvomex.screen.ComposableSingletons\$ContrastScreenKt.lambda-3.<anonymous> (ContrastScreen.kt:167)")
        }
        k0_2.a(r_2.t(androidx.compose.ui.e_2.a_5, h_2.g(48)), composer, 6)
        if (n_2.M()) {
            n_2.T()
        }
        return tf.i0_2.a
    }
}
