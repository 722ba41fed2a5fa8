/*
 * Calls q2.d0_2.b with the "Back" string, just as BrightnessBackIconLambda does, apart from the
 * key 308154264 and the trace string.
 */
package app.adjust

import functions.p_2

import k2.a_2

import o3.p1_2

import t2.k_2
import t2.n_2

import tf.i0_2

object ContrastBackIconLambda : p_2<k_2, Int, i0_2> {
    override fun invoke(composer: k_2, key2: Int): i0_2 {
        // Nothing changed: skip to the end of the group
        if ((key2 and 0x3) == 2 && composer.j()) {
            composer.L()
            return i0_2.a
        }
        if (n_2.M()) {
            n_2.U(308154264, key2, -1, "net.fenratix.android.alvomex.screen.ComposableSingletons\$ContrastScreenKt.lambda-2.<anonymous> (ContrastScreen.kt:154)")
        }
        q2.d0_2.b(l2.a_2.a(a_2.a), "Back", null, p1_2.b.l(), composer, 3120, 4)
        if (n_2.M()) {
            n_2.T()
        }
        return i0_2.a
    }
}
