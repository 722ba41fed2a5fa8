/*
 * Each of the three properties holds the result of d_2.c called with an integer key, false and a
 * block. Each block takes a k_2 value named composer and an Int named changed. It first tests bits
 * of changed together with composer.j() and may return early. Otherwise it passes one label string
 * to c1_2.b between paired n_2 calls. The first block takes only composer and changed, while the
 * other two also take an i0_2 value they ignore.
 */
package app.adjust

import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2

import b3.d_2

import a5.j_2

import q2.c1_2
import q2.f0_2

import t2.k_2
import t2.n_2

import v1.i0_2

// Composable lambda singletons used by the video player screen.
internal object VideoPlayerComposables {

    /**
     * The skip test keeps only the low two bits of changed: 2 or 6 both mask to 2 and may return
     * early, while 1 or 3 always run the body.
     */
    val processingLabelLambda: (k_2, Int) -> Unit =
        d_2.c(
            -314377028,
            false,
            { composer: k_2, changed: Int ->
                // Skip when the inputs are unchanged and the composer allows skipping
                if ((changed and 0x3) == 2 && composer.j()) {
                    // After composer.L() the block returns at once, so the text call and both n_2
                    // calls below are all left out together.
                    composer.L()
                    return@c
                }
                // The same n_2.M() test guards n_2.T() at the end, so n_2.U and n_2.T are either
                // both called or both left out; the first integer matches the key passed to d_2.c.
                if (n_2.M()) {
                    n_2.U(-314377028, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoPlayerScreenKt.lambda-1.<anonymous> (VideoPlayerScreen.kt:79)")
                }
                // Unlike the two button labels, this call fills the second slot from r_2.g and a
                // later slot from j_2.h, and takes its style from .n() rather than .j().
                c1_2.b(
                    "Processing Video",
                    r_2.g(
                        e_2.a_5,
                        0f,
                        1,
                        null
                    ),
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    j_2.h(j_2.b.a()),
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    f0_2.a.c(composer, f0_2.b).n(),
                    composer,
                    54,
                    0,
                    65020
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (k_2, Int) -> Unit

    /**
     * The block's first parameter is the i0_2 receiver, and the underscore leaves it unused.
     */
    val goBackButtonLambda: i0_2.(k_2, Int) -> Unit =
        d_2.c(
            1254342349,
            false,
            { _: i0_2, composer: k_2, changed: Int ->
                if ((changed and 0x11) == 16 && composer.j()) {
                    // Only changed values whose mask with 0x11 gives 16 reach here: 16 and 18
                    // qualify, while 17 gives 17 and 0 gives 0, so those run the body.
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(1254342349, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoPlayerScreenKt.lambda-2.<anonymous> (VideoPlayerScreen.kt:199)")
                }
                c1_2.b(
                    "Go Back",
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    f0_2.a.c(composer, f0_2.b).j(),
                    composer,
                    6,
                    0,
                    65534
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as i0_2.(k_2, Int) -> Unit

    /**
     * This has the same body as goBackButtonLambda apart from its key and label, but its type
     * takes i0_2 as a plain first parameter instead of a receiver.
     */
    val okButtonLambda: (v1.i0_2, k_2, Int) -> Unit =
        d_2.c(
            94821743,
            false,
            { _: i0_2, composer: k_2, changed: Int ->
                if ((changed and 0x11) == 16 && composer.j()) {
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(94821743, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoPlayerScreenKt.lambda-3.<anonymous> (VideoPlayerScreen.kt:177)")
                }
                c1_2.b(
                    "OK",
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    f0_2.a.c(composer, f0_2.b).j(),
                    composer,
                    6,
                    0,
                    65534
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (v1.i0_2, k_2, Int) -> Unit
}
