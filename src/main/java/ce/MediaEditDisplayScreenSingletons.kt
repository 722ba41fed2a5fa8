/*
 * Provides three prebuilt content blocks for the media edit display screen: a title, a back icon,
 * and a processing card that stacks an indicator, a 16 gap and a label in a column padded by 24.
 * The fields are built once, at object initialization, through d_2.c with each object's key. Each
 * invoke forwards to content and returns i0_2.a.
 */
package ce

import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.c_2
import androidx.compose.ui.e_2
import b3.d_2
import b5.h_2
import functions.p_2
import functions.q_2
import q2.c1_2
import t2.g4_2
import t2.k_2
import t2.n_2
import tf.i0_2
import v1.b_2
import v1.g_2
import v1.i_2
import v1.j_2
import v1.k0_2

/**
 * Composable lambdas shared by the media edit display screen.
 */
object MediaEditDisplayScreenSingletons {
    val editMediaTitle: p_2<k_2, Int, i0_2> =
        d_2.c(943267912, false, EditMediaTitle) as p_2<k_2, Int, i0_2>
    val backIcon: p_2<k_2, Int, i0_2> =
        d_2.c(-344226999, false, BackIcon) as p_2<k_2, Int, i0_2>
    val processingCard: q_2<i_2, k_2, Int, i0_2> =
        d_2.c(-559319966, false, ProcessingCardContent) as q_2<i_2, k_2, Int, i0_2>

    /** Top bar title text. */
    private object EditMediaTitle : p_2<k_2, Int, i0_2> {
        fun content(composer: k_2, changed: Int) {
            // Skip when nothing changed since the last composition
            if ((changed and 3) == 2 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    943267912, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$MediaEditDisplayScreenKt.lambda-1.<anonymous> (MediaEditDisplayScreen.kt:80)"
                )
            }
            // Color and size are left at 0L here, and the style comes from q2.f0_2.a.c(composer,
            // q2.f0_2.b).m(); the processing label below takes .b() from the same source.
            c1_2.b(
                "Edit Media", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                q2.f0_2.a.c(composer, q2.f0_2.b).m(), composer, 6, 0, 65534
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
    private object BackIcon : p_2<k_2, Int, i0_2> {
        fun content(composer: k_2, changed: Int) {
            if ((changed and 3) == 2 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    -344226999, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$MediaEditDisplayScreenKt.lambda-2.<anonymous> (MediaEditDisplayScreen.kt:92)"
                )
            }
            // The icon is m2.b_2.a(k2.b_2.a.a()), passed with 0L in the color slot rather than an
            // explicit color.
            q2.d0_2.b(m2.b_2.a(k2.b_2.a.a()), "Back", null, 0L, composer, 48, 12)
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(composer: k_2, changed: Int): i0_2 {
            content(composer, changed)
            return i0_2.a
        }
    }

    /** Card content shown while the video is processed: progress indicator and label. */
    private object ProcessingCardContent : q_2<i_2, k_2, Int, i0_2> {
        fun content(columnScope: i_2, composer: k_2, changed: Int) {
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return
            }
            if (n_2.M()) {
                n_2.U(
                    -559319966, changed, -1,
                    "net.example.android.alvomex.screen.ComposableSingletons\$MediaEditDisplayScreenKt.lambda-3.<anonymous> (MediaEditDisplayScreen.kt:140)"
                )
            }
            val modifier = e_2.a_5
            // The 24 padding applies only to the column; the spacer below starts again from the
            // bare modifier, so only r_2.h with 16 shapes it.
            val paddedModifier = o.i(modifier, h_2.g(24))
            val horizontalAlignment = h3.e_2.a.g()
            // Column layout node emitted inline: measure policy, locals, modifier
            val measurePolicy = g_2.a(b_2.a.f(), horizontalAlignment, composer, 48)
            val compositeKeyHash = t2.h_2.a(composer, 0)
            val localMap = composer.r()
            val materializedModifier = c_2.e(composer, paddedModifier)
            val nodeFactory = f4.g_2.h_4
            val constructor = nodeFactory.a()
            // From here to composer.x(), the node steps follow the same order as the Hide row:
            // null check, open, create or reuse, then write measure policy, locals, key hash and
            // modifier.
            if (composer.k() == null) {
                t2.h_2.c()
            }
            composer.I()
            if (composer.f()) {
                composer.u(constructor)
            } else {
                composer.s()
            }
            val updater = g4_2.a(composer)
            g4_2.b(updater, measurePolicy, nodeFactory.e())
            g4_2.b(updater, localMap, nodeFactory.g())
            val setCompositeKeyHash = nodeFactory.b()
            if (updater.f() || updater.D() != compositeKeyHash) {
                updater.v(compositeKeyHash)
                updater.o(compositeKeyHash, setCompositeKeyHash)
            }
            g4_2.b(updater, materializedModifier, nodeFactory.f())
            val columnScopeInstance = j_2.a
            // Children are emitted in this order: q2.j0_2.a with all default arguments, the 16
            // spacer, then the text; that is also their order inside the column.
            q2.j0_2.a(null, 0L, 0.0f, 0L, 0, composer, 0, 31)
            k0_2.a(r_2.h(modifier, h_2.g(16)), composer, 6)
            c1_2.b(
                "Processing video...", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                q2.f0_2.a.c(composer, q2.f0_2.b).b(), composer, 6, 0, 65534
            )
            // Closing the column here, before n_2.T, keeps the end trace outside the column node
            // while the start and end traces still enclose all of it.
            composer.x()
            if (n_2.M()) {
                n_2.T()
            }
        }

        override fun invoke(columnScope: i_2, composer: k_2, changed: Int): i0_2 {
            content(columnScope, composer, changed)
            return i0_2.a
        }
    }
}
