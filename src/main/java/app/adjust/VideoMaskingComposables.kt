package app.adjust

import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.e_2

import b3.d_2

import b5.w_2

import k2.a_2

import a5.j_2

import o3.p1_2

import q2.c1_2
import q2.d0_2

import t2.k_2
import t2.n_2

import v1.i0_2
import v1.k0_2

// Composable lambda singletons used by the video masking screen.
internal object VideoMaskingComposables {

    /**
     * Held as a single shared lambda so every recomposition passes the same instance. The key
     * -968076478 must stay unique among these singletons because the composer uses it to match
     * this group across recompositions.
     */
    val concealLabelLambda: (k_2, Int) -> Unit =
        d_2.c(
            -968076478,
            false,
            { composer: k_2, changed: Int ->
                // Skip when the inputs are unchanged and the composer allows skipping
                if ((changed and 0x3) == 2 && composer.j()) {
                    // Skipping still has to tell the composer to jump past this group's stored
                    // slots, otherwise the slot table and the group stack fall out of step.
                    composer.L()
                    return@c
                }
                // Trace markers are only emitted while tracing is enabled, and every start below
                // is paired with the end at the close of the lambda.
                if (n_2.M()) {
                    n_2.U(-968076478, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoMaskingScreenKt.lambda-1.<anonymous> (VideoMaskingScreen.kt:101)")
                }
                // The trailing 200118, 0, 130512 are the changed and default bitmasks for this
                // call. If an argument is added, removed or reordered, these masks no longer line
                // up with the parameters and must change with them.
                c1_2.b(
                    "Conceal Identity",
                    r_2.g(
                        e_2.a_5,
                        0f,
                        1,
                        null
                    ),
                    p1_2.b.l(),
                    w_2.i(18),
                    null,
                    t4.b0_2.d.b(),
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
                    null,
                    composer,
                    200118,
                    0,
                    130512
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (k_2, Int) -> Unit

    /**
     * Same skip and trace pattern as above, under its own group key -1622226847.
     */
    val backIconLambda: (k_2, Int) -> Unit =
        d_2.c(
            -1622226847,
            false,
            { composer: k_2, changed: Int ->
                if ((changed and 0x3) == 2 && composer.j()) {
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(-1622226847, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoMaskingScreenKt.lambda-2.<anonymous> (VideoMaskingScreen.kt:112)")
                }
                // The string "Back" is passed as the icon's description so accessibility services
                // have text to read for it. 3120 and 4 are the changed and default masks for this
                // argument list.
                d0_2.b(
                    l2.a_2.a(a_2.a),
                    "Back",
                    null,
                    p1_2.b.l(),
                    composer,
                    3120,
                    4
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (k_2, Int) -> Unit

    /**
     * This one is a receiver lambda, so the skip test masks 0x11 instead of 0x3. That covers the
     * receiver's bits as well as the composer-change bits, and the group is skipped only when the
     * combined value equals 16.
     */
    val topBarActionLambda: i0_2.(k_2, Int) -> Unit =
        d_2.c(
            -1190403603,
            false,
            { _: i0_2, composer: k_2, changed: Int ->
                if ((changed and 0x11) == 16 && composer.j()) {
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(-1190403603, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoMaskingScreenKt.lambda-3.<anonymous> (VideoMaskingScreen.kt:125)")
                }
                // The 48 passed to the size modifier is in density-independent units, so the space
                // it reserves scales with screen density and not with raw pixels.
                k0_2.a(r_2.t(e_2.a_5, b5.h_2.g(48)), composer, 6)
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as i0_2.(k_2, Int) -> Unit

    /**
     * The receiver is ignored, so a skip decision depends only on the 0x11 bits of changed.
     */
    val cancelButtonLambda: (i0_2, k_2, Int) -> Unit =
        d_2.c(
            -445332131,
            false,
            { _: i0_2, composer: k_2, changed: Int ->
                if ((changed and 0x11) == 16 && composer.j()) {
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(-445332131, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoMaskingScreenKt.lambda-4.<anonymous> (VideoMaskingScreen.kt:228)")
                }
                // Compared with the title label, this call passes null for the modifier and leaves
                // the alignment at its default. 3462 and 131058 describe exactly this choice of
                // set and defaulted arguments.
                c1_2.b(
                    "Cancel",
                    null,
                    p1_2.b.l(),
                    w_2.i(18),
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
                    null,
                    composer,
                    3462,
                    0,
                    131058
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (i0_2, k_2, Int) -> Unit

    /**
     * Same layout and masks as the cancel label, under its own key. Keeping the two separate keeps
     * their slot groups distinct.
     */
    val doneButtonLambda: (i0_2, k_2, Int) -> Unit =
        d_2.c(
            -69913644,
            false,
            { _: i0_2, composer: k_2, changed: Int ->
                if ((changed and 0x11) == 16 && composer.j()) {
                    composer.L()
                    return@c
                }
                if (n_2.M()) {
                    n_2.U(-69913644, changed, -1,
                        "net.fenratix.android.alvomex.screen.ComposableSingletons\$VideoMaskingScreenKt.lambda-5.<anonymous> (VideoMaskingScreen.kt:246)")
                }
                c1_2.b(
                    "Done",
                    null,
                    p1_2.b.l(),
                    w_2.i(18),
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
                    null,
                    composer,
                    3462,
                    0,
                    131058
                )
                if (n_2.M()) {
                    n_2.T()
                }
            }
        ) as (i0_2, k_2, Int) -> Unit
}
