package compose

import b3.d_2

import functions.q_2

import j2.j3_2

import t2.n_2

/**
 * Holds the dismiss-button label as one shared composable lambda, built once so every
 * recomposition reuses the same instance.
 */
object DismissLabelSingletons {

    // Composable lambda used as the label of the dismiss button
    @JvmField
    var dismissLabelSingletons: q_2<v1.i0_2, t2.k_2, Int, tf.i0_2> =
        d_2.c(1149114096, false, DismissLabelLambda) as q_2<v1.i0_2, t2.k_2, Int, tf.i0_2>

    fun getLambda1App_debug(): q_2<v1.i0_2, t2.k_2, Int, tf.i0_2> {
        return dismissLabelSingletons
    }

    private object DismissLabelLambda : q_2<v1.i0_2, t2.k_2, Int, tf.i0_2> {

        fun drawLabel(buttonScope: v1.i0_2, composer: t2.k_2, changed: Int) {
            // Skip when the inputs did not change
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(1149114096, changed, -1,
                    "net.fenratix.android.compose.ComposableSingletons\$InfoAlertKt.lambda-1.<anonymous> (InfoAlert.kt:37)")
            }
            // The trailing 131070 marks every text parameter except the first as defaulted, so
            // only the literal label is supplied.
            j3_2.b("Dismiss", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0,
                131070)
            if (n_2.M()) {
                n_2.T()
            }
        }

        /**
         * Adapts the three-argument lambda interface to drawLabel and returns the unit value.
         */
        override fun invoke(p1: v1.i0_2, p2: t2.k_2, p3: Int): tf.i0_2 {
            drawLabel(p1, p2, p3)
            return tf.i0_2.a
        }
    }
}
