/*
 * Calls c1_2.b with the "Brightness" string. Unlike the Cancel and Done calls, it also passes
 * r_2.g(...), t4.b0_2.d.b() and j_2.h(...), with the flags 200118 and 130512.
 */
package app.adjust

import a5.j_2

import androidx.compose.foundation.layout.r_2

import b5.w_2

import functions.p_2

import o3.p1_2

import q2.c1_2

import t2.k_2
import t2.n_2

import tf.i0_2

object BrightnessTitleLambda : p_2<k_2, Int, i0_2> {
    override fun invoke(composer: k_2, key2: Int): i0_2 {
        // Nothing changed: skip to the end of the group
        if ((key2 and 0x3) == 2 && composer.j()) {
            composer.L()
            return i0_2.a
        }
        if (n_2.M()) {
            n_2.U(-500348327, key2, -1, "net.fenratix.android.alvomex.screen.ComposableSingletons\$BrightnessScreenKt.lambda-1.<anonymous> (BrightnessScreen.kt:141)")
        }
        c1_2.b("Brightness", r_2.g(androidx.compose.ui.e_2.a_5, 0.0f, 1, null), p1_2.b.l(), w_2.i(18), null, t4.b0_2.d.b(), null, 0L, null, j_2.h(j_2.b.a()), 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 130512)
        if (n_2.M()) {
            n_2.T()
        }
        return i0_2.a
    }
}
