/*
 * Holds eight prebuilt content blocks for the effect selection screen: a title, a back icon, a
 * top-bar action, and labels for five buttons, one of which also shows an icon. Each public field
 * is computed once, when the object initializes, by passing a numeric key, false and one of the
 * private objects to d_2.c and casting the result to the matching function type. Every private
 * object's invoke forwards to its content method and returns i0_2.a. Each content method runs in
 * the same order: skip check, optional start trace, emitted UI, then the matching end trace.
 */
package ce

import a5.j_2
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.c_2
import androidx.compose.ui.e_2
import b3.d_2
import b5.h_2
import b5.w_2
import f4.g_2
import functions.p_2
import functions.q_2
import o3.p1_2
import q2.c1_2
import t2.g4_2
import t2.k_2
import t2.n_2
import tf.i0_2
import v1.b_2
import v1.j0_2
import v1.k0_2

/**
 * Composable lambdas shared by the effect selection screen.
 */
object EffectSelectionScreenSingletons {
    /**
     * The key 1604752899 is also the first argument EditVideoTitle passes to n_2.U, and every
     * field below pairs with its own object's key the same way, so the two numbers change
     * together.
     */
    val editVideoTitle: p_2<k_2, Int, i0_2> =
        d_2.c(1604752899, false, EditVideoTitle) as p_2<k_2, Int, i0_2>
    val backArrowIcon: p_2<k_2, Int, i0_2> =
        d_2.c(-343117726, false, BackArrowIcon) as p_2<k_2, Int, i0_2>
    /**
     * The five fields from here on take a v1.i0_2 receiver as an extra first argument, unlike the
     * two above, which take only the k_2 and the Int.
     */
    val topBarActions: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(2140146414, false, TopBarActions) as q_2<v1.i0_2, k_2, Int, i0_2>
    val hideButtonContent: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(1376086037, false, HideButtonContent) as q_2<v1.i0_2, k_2, Int, i0_2>
    val adjustButtonContent: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(1376969526, false, AdjustButtonContent) as q_2<v1.i0_2, k_2, Int, i0_2>
    val brightnessButtonContent: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(-895101331, false, BrightnessButtonContent) as q_2<v1.i0_2, k_2, Int, i0_2>
    val contrastButtonContent: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(1908626606, false, ContrastButtonContent) as q_2<v1.i0_2, k_2, Int, i0_2>
    val doneButtonContent: q_2<v1.i0_2, k_2, Int, i0_2> =
        d_2.c(-1083771051, false, DoneButtonContent) as q_2<v1.i0_2, k_2, Int, i0_2>

    /** Top bar title text. */
    private object EditVideoTitle : p_2<k_2, Int, i0_2> {
        // Worked check: changed = 2 or 6 gives (changed and 3) == 2, so the body is skipped if
        // composer.j() is also true; changed = 0, 1 or 3 never skips.
        fun content(composer: k_2, changed: Int) {
            // Skip when nothing changed since the last composition
            if ((changed and 3) == 2 && composer.j()) {
                composer.L()
                return
            }
            // n_2.U runs only when n_2.M() is true, and the same test guards n_2.T at the end, so
            // start and end traces are either both emitted or both left out.
            if (n_2.M()) {
                n_2.U(
                    1604752899, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-1.<anonymous> (EffectSelectionScreen.kt:134)"
                )
            }
            // Alignment, color, size 18 and weight are prepared first and passed to c1_2.b by
            // position, together with j_2.h(textAlign) and the modifier r_2.g(e_2.a_5, 0.0f, 1,
            // null), which no other label in this file gets.
            val textAlign = j_2.b.a()
            val color = p1_2.b.l()
            val fontSize = w_2.i(18)
            val fontWeight = t4.b0_2.d.b()
            c1_2.b(
                "Edit Video", r_2.g(e_2.a_5, 0.0f, 1, null), color, fontSize, null, fontWeight, null, 0L, null,
                j_2.h(textAlign), 0L, 0, false, 0, 0, null, null, composer, 200118, 0, 130512
            )
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(composer: k_2, changed: Int): i0_2 {
            content(composer, changed)
            return i0_2.a
        }
    }

    /** Back navigation icon. */
    private object BackArrowIcon : p_2<k_2, Int, i0_2> {
        fun content(composer: k_2, changed: Int) {
            if ((changed and 3) == 2 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    -343117726, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-2.<anonymous> (EffectSelectionScreen.kt:145)"
                )
            }
            // The icon is built from l2.a_2.a(k2.a_2.a), labelled "Back", and colored with
            // p1_2.b.l(), the same color the title uses.
            q2.d0_2.b(l2.a_2.a(k2.a_2.a), "Back", null, p1_2.b.l(), composer, 3120, 4)
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(composer: k_2, changed: Int): i0_2 {
            content(composer, changed)
            return i0_2.a
        }
    }

    /** Top bar actions: a fixed-size spacer. */
    private object TopBarActions : q_2<v1.i0_2, k_2, Int, i0_2> {
        /**
         * Receiver-taking blocks use a different mask: (changed and 0x11) == 16 holds for changed
         * = 16 or 18 but not for 0 or 17, so bit 0x10 must be set and bit 0x01 clear before a skip
         * is possible.
         */
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    2140146414, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-3.<anonymous> (EffectSelectionScreen.kt:158)"
                )
            }
            // The only child is k0_2.a with e_2.a_5 passed through r_2.t and h_2.g(48); nothing
            // else is drawn.
            k0_2.a(r_2.t(e_2.a_5, h_2.g(48)), composer, 6)
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }

    /** "Hide" button content: icon and label in a row. */
    private object HideButtonContent : q_2<v1.i0_2, k_2, Int, i0_2> {
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    1376086037, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-4.<anonymous> (EffectSelectionScreen.kt:233)"
                )
            }
            // Alignment and arrangement feed v1.g0_2.b below to build the measure policy; modifier
            // is the bare e_2.a_5, which the icon also starts from later.
            val verticalAlignment = h3.e_2.a.i()
            val horizontalArrangement = b_2.a.b()
            val modifier = e_2.a_5
            // Row layout node emitted inline: measure policy, locals, modifier
            val measurePolicy = v1.g0_2.b(horizontalArrangement, verticalAlignment, composer, 54)
            val compositeKeyHash = t2.h_2.a(composer, 0)
            val localMap = composer.r()
            val materializedModifier = c_2.e(composer, modifier)
            val nodeFactory = g_2.h_4
            val constructor = nodeFactory.a()
            // t2.h_2.c() is called only when composer.k() is null; emission carries on afterwards
            // either way, since nothing here returns.
            if (composer.k() == null) {
                t2.h_2.c()
            }
            // composer.I() here and composer.x() after the text bracket the row, so the icon and
            // text emitted in between belong inside it.
            composer.I()
            // The factory's constructor reaches the composer only on the composer.f() branch;
            // otherwise composer.s() is called and the constructor goes unused.
            if (composer.f()) {
                composer.u(constructor)
            } else {
                composer.s()
            }
            val updater = g4_2.a(composer)
            // Measure policy, local map and modifier are written with the setters nodeFactory.e(),
            // g() and f(); the modifier write comes last, after the key hash check.
            g4_2.b(updater, measurePolicy, nodeFactory.e())
            g4_2.b(updater, localMap, nodeFactory.g())
            val setCompositeKeyHash = nodeFactory.b()
            // The hash is rewritten when updater.f() is true or the stored updater.D() differs;
            // for example, stored 7 and computed 7 with f() false skips both updater.v and
            // updater.o.
            if (updater.f() || updater.D() != compositeKeyHash) {
                updater.v(compositeKeyHash)
                updater.o(compositeKeyHash, setCompositeKeyHash)
            }
            g4_2.b(updater, materializedModifier, nodeFactory.f())
            val rowScopeInstance = j0_2.a
            // The icon comes from k4.d_2.c(qk.b_2.a, composer, 0) and receives colors.l(), the
            // same color passed to the Hide text, so icon and label match.
            val hideIcon = k4.d_2.c(qk.b_2.a, composer, 0)
            val colors = p1_2.b
            val contentColor = colors.l()
            // Only the third spacing value, h_2.g(4), is non-zero in o.m, and it is applied to the
            // bare modifier rather than to the row's.
            q2.d0_2.a(hideIcon, "Hide", o.m(modifier, 0.0f, 0.0f, h_2.g(4), 0.0f, 11, null), contentColor, composer, 3504, 0)
            c1_2.b(
                "Hide", null, colors.l(), w_2.i(14), null, t4.b0_2.d.c(), null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, composer, 200070, 0, 131026
            )
            // This closes what composer.I() opened before the end trace runs, so n_2.U and n_2.T
            // still enclose the whole row.
            composer.x()
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }

    /** "Adjust" button label. */
    private object AdjustButtonContent : q_2<v1.i0_2, k_2, Int, i0_2> {
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    1376969526, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-5.<anonymous> (EffectSelectionScreen.kt:292)"
                )
            }
            // Adjust, Brightness and Contrast pass identical arguments apart from the text: size
            // w_2.i(14) and weight t4.b0_2.d.c(), the same as the Hide label, while Done uses 16
            // and d.d().
            c1_2.b(
                "Adjust", null, p1_2.b.l(), w_2.i(14), null, t4.b0_2.d.c(), null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composer, 200070, 0, 131026
            )
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }

    /** "Brightness" button label. */
    private object BrightnessButtonContent : q_2<v1.i0_2, k_2, Int, i0_2> {
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    -895101331, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-6.<anonymous> (EffectSelectionScreen.kt:315)"
                )
            }
            c1_2.b(
                "Brightness", null, p1_2.b.l(), w_2.i(14), null, t4.b0_2.d.c(), null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composer, 200070, 0, 131026
            )
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }

    /** "Contrast" button label. */
    private object ContrastButtonContent : q_2<v1.i0_2, k_2, Int, i0_2> {
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    1908626606, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-7.<anonymous> (EffectSelectionScreen.kt:338)"
                )
            }
            c1_2.b(
                "Contrast", null, p1_2.b.l(), w_2.i(14), null, t4.b0_2.d.c(), null, 0L, null, null, 0L, 0, false, 0, 0,
                null, null, composer, 200070, 0, 131026
            )
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }

    /** "Done" button label. */
    private object DoneButtonContent : q_2<v1.i0_2, k_2, Int, i0_2> {
        fun content(rowScope: v1.i0_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    -1083771051, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$EffectSelectionScreenKt.lambda-8.<anonymous> (EffectSelectionScreen.kt:367)"
                )
            }
            c1_2.b(
                "Done", null, p1_2.b.l(), w_2.i(16), null, t4.b0_2.d.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null,
                null, composer, 200070, 0, 131026
            )
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(rowScope: v1.i0_2, composer: k_2, changed: Int): i0_2 {
            content(rowScope, composer, changed)
            return i0_2.a
        }
    }
}
