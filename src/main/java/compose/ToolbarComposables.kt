/*
 * Holds fourteen fixed function values, each built once when the object initializes by passing an
 * integer key, false and a lambda to d_2.c. Every lambda follows one shape: it may return early
 * after composer.L() based on bits of changed and composer.j(); it calls n_2.U and n_2.T around
 * its body, both only when n_2.M() is true; then it draws its content. Some feed others:
 * toolbarLambda10 passes toolbarLambda9 to a1_2.a, and toolbarLambda13 passes toolbarLambda11 and
 * toolbarLambda12 to g_2.b. Those references are read when a body runs, not when the fields are
 * built.
 */
package compose

import b3.d_2
import j2.a1_2
import j2.b1_2
import j2.g_2
import j2.j3_2
import k2.b_2
import m2.c_2
import m2.h_2
import m2.m_2
import m2.p_2
import androidx.compose.foundation.layout.o
import androidx.compose.ui.e_2
import t2.k_2
import t2.n_2
import v1.a0_2
import v1.i0_2
import v1.i_2

/**
 * Shared composable lambda instances used by the toolbar.
 */
object ToolbarComposables {

    /**
     * The same key goes to d_2.c and to n_2.U below, so a changed key must be changed in both
     * places. The cast checks only that the result is a two-argument function, because parameter
     * types are erased.
     */
    @JvmField
    val toolbarLambda1: (k_2, Int) -> Unit = d_2.c(-776961042, false) { composer: k_2, changed: Int ->
        if ((changed and 3) == 2 && composer.j()) {
            // Reached when the low two bits of changed equal 2 and composer.j() is true. For
            // example changed = 6 gives 6 and 3 = 2. The return skips the U call, the body and the
            // T call.
            composer.L()
            return@c
        }
        // n_2.U gets the lambda's key, changed, -1 and a label string. The n_2.T call after the
        // body is guarded by the same n_2.M() check.
        if (n_2.M()) {
            n_2.U(
                -776961042,
                changed,
                -1,
                "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-1.<anonymous> (FenraTixToolbar.kt:34)"
            )
        }
        // The only content in this lambda. It passes 0 as AppLogo's integer argument rather than
        // forwarding changed.
        AppLogo(composer, 0)
        if (n_2.M()) {
            n_2.T()
        }
    } as (k_2, Int) -> Unit

    /**
     * Has no content between its U and T calls, so running it draws nothing.
     */
    @JvmField
    val toolbarLambda2: (k_2, Int) -> Unit = d_2.c(-676114209, false) { composer: k_2, changed: Int ->
        if ((changed and 3) == 2 && composer.j()) {
            composer.L()
            return@c
        }
        if (n_2.M()) {
            n_2.U(
                -676114209,
                changed,
                -1,
                "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-2.<anonymous> (FenraTixToolbar.kt:35)"
            )
        }
        if (n_2.M()) {
            n_2.T()
        }
    } as (k_2, Int) -> Unit

    /**
     * Takes an unused i0_2 scope first and tests mask 0x11 against 16 instead of mask 3 against 2.
     */
    @JvmField
    val toolbarLambda3: (i0_2, k_2, Int) -> Unit =
        d_2.c(-1373029905, false) { scope: i0_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                // Reached for changed = 0x12, since 0x12 and 0x11 = 0x10 = 16. With changed = 0x11
                // the result is 0x11, and the body runs.
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -1373029905,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-3.<anonymous> (FenraTixToolbar.kt:36)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } as (i0_2, k_2, Int) -> Unit

    /**
     * Same empty shape as toolbarLambda3, but its first parameter is an i_2.
     */
    @JvmField
    val toolbarLambda4: (i_2, k_2, Int) -> Unit =
        d_2.c(-373226891, false) { scope: i_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -373226891,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-4.<anonymous> (FenraTixToolbar.kt:37)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } as (i_2, k_2, Int) -> Unit

    /**
     * Another empty body with its own key.
     */
    @JvmField
    val toolbarLambda5: (i0_2, k_2, Int) -> Unit =
        d_2.c(-617121099, false) { scope: i0_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -617121099,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-5.<anonymous> (FenraTixToolbar.kt:78)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } as (i0_2, k_2, Int) -> Unit

    /**
     * Empty body taking an i_2 scope, with its own key.
     */
    @JvmField
    val toolbarLambda6: (i_2, k_2, Int) -> Unit =
        d_2.c(-1683613585, false) { scope: i_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -1683613585,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-6.<anonymous> (FenraTixToolbar.kt:79)"
                )
            }
            if (n_2.M()) {
                n_2.T()
            }
        } as (i_2, k_2, Int) -> Unit

    /**
     * Draws through b1_2.b using an argument built by m_2.a. toolbarLambda9 differs only in
     * building that argument with h_2.a.
     */
    @JvmField
    val toolbarLambda7: (k_2, Int) -> Unit = d_2.c(-1728422478, false) { composer: k_2, changed: Int ->
        if ((changed and 3) == 2 && composer.j()) {
            composer.L()
            return@c
        }
        if (n_2.M()) {
            n_2.U(
                -1728422478,
                changed,
                -1,
                "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-7.<anonymous> (FenraTixToolbar.kt:99)"
            )
        }
        // Passes the text "Menu", null, the value of o3.p1_2.b.l(), the composer and two fixed
        // integers, 0xC30 and 4.
        b1_2.b(
            m_2.a(b_2.a.a()),
            "Menu",
            null,
            o3.p1_2.b.l(),
            composer,
            0x00000C30,
            0x00000004
        )
        if (n_2.M()) {
            n_2.T()
        }
    } as (k_2, Int) -> Unit

    /**
     * Draws the fixed text "blah" through j3_2.b.
     */
    @JvmField
    val toolbarLambda8: (k_2, Int) -> Unit = d_2.c(764264153, false) { composer: k_2, changed: Int ->
        if ((changed and 3) == 2 && composer.j()) {
            composer.L()
            return@c
        }
        if (n_2.M()) {
            n_2.U(
                764264153,
                changed,
                -1,
                "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-8.<anonymous> (FenraTixToolbar.kt:137)"
            )
        }
        // Differs from the call in toolbarLambda14 in three places: the text, the second argument
        // (null here), and the last integer (0x1FFFE here, 0x1FFFC there). The two integers differ
        // only in bit 0x2.
        j3_2.b(
            "blah",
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
            null,
            composer,
            0x00000006,
            0,
            0x0001FFFE
        )
        if (n_2.M()) {
            n_2.T()
        }
    } as (k_2, Int) -> Unit

    /**
     * Serves as the content argument for a1_2.a inside toolbarLambda10.
     */
    @JvmField
    val toolbarLambda9: (k_2, Int) -> Unit = d_2.c(-1190354368, false) { composer: k_2, changed: Int ->
        if ((changed and 3) == 2 && composer.j()) {
            composer.L()
            return@c
        }
        if (n_2.M()) {
            n_2.U(
                -1190354368,
                changed,
                -1,
                "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-9.<anonymous> (FenraTixToolbar.kt:140)"
            )
        }
        b1_2.b(
            h_2.a(b_2.a.a()),
            "Menu",
            null,
            o3.p1_2.b.l(),
            composer,
            0x00000C30,
            0x00000004
        )
        if (n_2.M()) {
            n_2.T()
        }
    } as (k_2, Int) -> Unit

    /**
     * Builds one click target by calling a1_2.a with a stored handler and toolbarLambda9 as
     * content.
     */
    @JvmField
    val toolbarLambda10: (i0_2, k_2, Int) -> Unit =
        d_2.c(-804812636, false) { scope: i0_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -804812636,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-10.<anonymous> (FenraTixToolbar.kt:139)"
                )
            }
            // Remembered no-op click handler
            composer.W(1347658605)
            // composer.D() returns the stored value. A new no-op lambda is made and stored with
            // composer.v only when that value is identical (===) to k_2.a.a(). On later runs the
            // stored lambda is reused, so a1_2.a keeps getting the same instance.
            var onClick = composer.D()
            if (onClick === k_2.a.a()) {
                onClick = { Unit }
                composer.v(onClick)
            }
            composer.P()
            // The handler does nothing when invoked. Real behaviour must be put in the lambda
            // created above, not added here.
            a1_2.a(onClick as () -> Unit, null, false, null, toolbarLambda9, composer, 0x00006006, 0x0000000E)
            if (n_2.M()) {
                n_2.T()
            }
        } as (i0_2, k_2, Int) -> Unit

    /**
     * Draws through b1_2.b using p_2.a(b_2.a_2.a), passing 0L where toolbarLambda7 passes
     * o3.p1_2.b.l(). The flag integers are 0x30 and 0xC.
     */
    @JvmField
    val toolbarLambda11: (i0_2, k_2, Int) -> Unit =
        d_2.c(-490199081, false) { scope: i0_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    -490199081,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-11.<anonymous> (FenraTixToolbar.kt:149)"
                )
            }
            // toolbarLambda12 repeats this call, swapping p_2.a for c_2.a.
            b1_2.b(p_2.a(b_2.a_2.a), "Menu", null, 0L, composer, 0x00000030, 0x0000000C)
            if (n_2.M()) {
                n_2.T()
            }
        } as (i0_2, k_2, Int) -> Unit

    /**
     * The second item content used by toolbarLambda13.
     */
    @JvmField
    val toolbarLambda12: (i0_2, k_2, Int) -> Unit =
        d_2.c(844663872, false) { scope: i0_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    844663872,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-12.<anonymous> (FenraTixToolbar.kt:152)"
                )
            }
            b1_2.b(c_2.a(b_2.a_2.a), "Menu", null, 0L, composer, 0x00000030, 0x0000000C)
            if (n_2.M()) {
                n_2.T()
            }
        } as (i0_2, k_2, Int) -> Unit

    /**
     * Emits two entries through g_2.b. The first uses toolbarLambda11 as content and the second
     * uses toolbarLambda12, and each has its own stored handler.
     */
    @JvmField
    val toolbarLambda13: (i_2, k_2, Int) -> Unit =
        d_2.c(628806836, false) { scope: i_2, composer: k_2, changed: Int ->
            if ((changed and 0x11) == 16 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    628806836,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-13.<anonymous> (FenraTixToolbar.kt:148)"
                )
            }
            // Remembered no-op click handlers, one per menu item
            composer.W(1575356592)
            // Each handler read sits between its own composer.W call and composer.P call. The keys
            // differ (1575356592 and 1575360816), so the two stored handlers stay separate.
            var firstOnClick = composer.D()
            if (firstOnClick === k_2.a.a()) {
                firstOnClick = { Unit }
                composer.v(firstOnClick)
            }
            composer.P()
            g_2.b(
                firstOnClick as () -> Unit,
                null,
                false,
                null,
                null,
                toolbarLambda11,
                composer,
                0x00030006,
                0x0000001E
            )
            // Same create-once step as the first handler, under the second key.
            composer.W(1575360816)
            var secondOnClick = composer.D()
            if (secondOnClick === k_2.a.a()) {
                secondOnClick = { Unit }
                composer.v(secondOnClick)
            }
            composer.P()
            // Identical arguments to the first g_2.b call apart from the handler and the content
            // lambda.
            g_2.b(
                secondOnClick as () -> Unit,
                null,
                false,
                null,
                null,
                toolbarLambda12,
                composer,
                0x00030006,
                0x0000001E
            )
            if (n_2.M()) {
                n_2.T()
            }
        } as (i_2, k_2, Int) -> Unit

    /**
     * The only lambda here that uses its argument. The padding value reaches the modifier passed
     * to j3_2.b.
     */
    @JvmField
    val toolbarLambda14: (a0_2, k_2, Int) -> Unit =
        d_2.c(914509269, false) { padding: a0_2, composer: k_2, changed: Int ->
            var changed = changed
            // Works on a local copy of changed so bits can be added. When bits 0x6 are clear, it
            // adds 4 if composer.V(padding) is true and 2 otherwise. For example, changed = 0x10
            // becomes 0x14 or 0x12.
            if ((changed and 0x00000006) == 0) {
                changed = changed or (if (composer.V(padding)) 0x00000004 else 0x00000002)
            }
            // Uses the updated bits. 0x12 and 0x13 = 0x12, so it may return early. 0x14 and 0x13 =
            // 0x10, so the body runs.
            if ((changed and 0x00000013) == 0x00000012 && composer.j()) {
                composer.L()
                return@c
            }
            if (n_2.M()) {
                n_2.U(
                    914509269,
                    changed,
                    -1,
                    "net.fenratix.android.compose.ComposableSingletons\$FenraTixToolbarKt.lambda-14.<anonymous> (FenraTixToolbar.kt:157)"
                )
            }
            // Draws "Hello World!" with o.h(e_2.a_5, padding) as the second argument, so the
            // padding value shapes the text's placement.
            j3_2.b(
                "Hello World!",
                o.h(e_2.a_5, padding),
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
                null,
                composer,
                0x00000006,
                0,
                0x0001FFFC
            )
            if (n_2.M()) {
                n_2.T()
            }
        } as (a0_2, k_2, Int) -> Unit
}
