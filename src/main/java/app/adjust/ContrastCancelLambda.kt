/*
 * Calls c1_2.b with the "Cancel" string using the same arguments as BrightnessCancelLambda,
 * differing only in the key and the trace string.
 */
package app.adjust

import b5.w_2

import functions.q_2

import o3.p1_2

import q2.c1_2

import t2.k_2
import t2.n_2

import v1.i0_2

object ContrastCancelLambda : q_2<i0_2, k_2, Int, tf.i0_2> {
    override fun invoke(`$this$Button`: i0_2, composer: k_2, key2: Int): tf.i0_2 {
        // Nothing changed: skip to the end of the group
        if ((key2 and 0x11) == 16 && composer.j()) {
            composer.L()
            return tf.i0_2.a
        }
        if (n_2.M()) {
            // The key -467539308 equals the one that ContrastComposables passes to d_2.c for this
            // object.
            n_2.U(-467539308, key2, -1, "net.fenratix.android.alvomex.screen.ComposableSingletons\$ContrastScreenKt.lambda-4.<anonymous> (ContrastScreen.kt:270)")
        }
        c1_2.b("Cancel", null, p1_2.b.l(), w_2.i(18), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0, 131058)
        if (n_2.M()) {
            n_2.T()
        }
        return tf.i0_2.a
    }
}
