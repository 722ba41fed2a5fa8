/*
 * Holds seven lambdas, each built once at object initialization by passing an integer key, false
 * and a body to d_2.c. Every body follows one pattern: it runs only when the changed bits or
 * composer.j() allow it and otherwise calls composer.L(), and its work sits between n_2.U and
 * n_2.T calls that run only when n_2.M() is true. Six bodies make a single c1_2.b or d0_2.b call
 * with a fixed string such as "Delete", "Cancel" or "Video". The seventh opens two nested nodes by
 * hand on the composer and places a d0_2.b and a c1_2.b call inside the inner one.
 */
package app.thumbnails

import androidx.compose.foundation.layout.r_2
import androidx.compose.ui.c_2
import androidx.compose.ui.e_2
import b3.d_2
import f4.g_2
import p4.v0_2
import q2.c1_2
import q2.d0_2
import q2.f0_2
import t2.g4_2
import t2.k_2
import t2.n_2
import t2.x_2
import v1.i_2
import v1.j_2

/**
 * Each member is a val, so d_2.c runs once per lambda when the object is first accessed, and every
 * later read returns that same value.
 */
object ThumbnailListSingletons {

    /**
     * The key 1273504560 passed to d_2.c is passed again as the first argument to n_2.U in the
     * body; each lambda in this object uses its own key in both places.
     */
    val `lambda-1`: (v1.i0_2, k_2, Int) -> Unit = d_2.c(1273504560, false) {
            _: v1.i0_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            // n_2.U here and n_2.T after the body sit behind the same n_2.M() check, so when M()
            // returns true the body's work is bracketed by an U call and a T call.
            if (n_2.M()) {
                n_2.U(
                    1273504560,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-1.<anonymous> (ThumbnailList.kt:155)"
                )
            }
            // After the string and the composer, the three trailing ints 6, 0 and 131070 stay the
            // same in every c1_2.b call in this object except the one in lambda-7.
            c1_2.b(
                "Delete", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer,
                6,
                0,
                131070
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            // composer.L() is the only call on the skip path, so nothing from the body runs on
            // that pass.
            composer.L()
        }
    }

    /**
     * Same shape as lambda-1, differing only in its key and the "Cancel" string.
     */
    val `lambda-2`: (v1.i0_2, k_2, Int) -> Unit = d_2.c(-451103762, false) {
            _: v1.i0_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -451103762,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-2.<anonymous> (ThumbnailList.kt:165)"
                )
            }
            c1_2.b(
                "Cancel", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer,
                6,
                0,
                131070
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }

    /**
     * Takes no leading scope parameter, so its changed check uses mask 3 and compares the result
     * with 2 instead of 17 and 16.
     */
    val `lambda-3`: (k_2, Int) -> Unit = d_2.c(320168265, false) {
            composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    320168265,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-3.<anonymous> (ThumbnailList.kt:141)"
                )
            }
            c1_2.b(
                "Delete Media", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer,
                6,
                0,
                131070
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }

    /**
     * Carries the longer confirmation sentence for deleting a media item, with the same trailing
     * arguments as the shorter strings above.
     */
    val `lambda-4`: (k_2, Int) -> Unit = d_2.c(-542135896, false) {
            composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -542135896,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-4.<anonymous> (ThumbnailList.kt:143)"
                )
            }
            c1_2.b(
                "Are you sure you want to delete this media item? This action cannot be undone.",
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer,
                6,
                0,
                131070
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }

    /**
     * The first parameter is ignored; only the composer and the changed bits are used.
     */
    val `lambda-5`: (i_2, k_2, Int) -> Unit = d_2.c(494079890, false) {
            _: i_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    494079890,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-5.<anonymous> (ThumbnailList.kt:258)"
                )
            }
            // The d0_2.b call takes a value built from k2.b_2, the label "Video", a modifier chain
            // starting at e_2.a_5 with a 2f dimension, and a value read through f0_2.a.a(composer,
            // f0_2.b).
            d0_2.b(
                m2.o.a(k2.b_2.a.a()),
                "Video",
                androidx.compose.foundation.layout.o.i(
                    r_2.e(e_2.a_5, 0f, 1, null),
                    b5.h_2.g(2f)
                ),
                f0_2.a.a(composer, f0_2.b).q(),
                composer,
                432,
                0
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }

    val `lambda-6`: (k_2, Int) -> Unit = d_2.c(606963838, false) {
            composer: k_2, changed: Int ->
        if ((changed and 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    606963838,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-6.<anonymous> (ThumbnailList.kt:285)"
                )
            }
            // Uses a fixed 12f dimension on e_2.a_5 and reads o() from f0_2.a.a, where lambda-5
            // read q().
            d0_2.b(
                m2.f_2.a(k2.b_2.a.a()),
                "Delete",
                r_2.o(
                    e_2.a_5,
                    b5.h_2.g(12f)
                ),
                f0_2.a.a(composer, f0_2.b).o(),
                composer,
                432,
                0
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }

    /**
     * Unlike the other six, this body emits nested nodes directly on the composer instead of
     * handing all its work to a single call.
     */
    val `lambda-7`: (i_2, k_2, Int) -> Unit = d_2.c(1360414993, false) {
            _: i_2, composer: k_2, changed: Int ->
        if ((changed and 17) != 16 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    1360414993,
                    changed,
                    -1,
                    "net.example.android.alvomex.composables.ComposableSingletons\$ThumbnailListKt.lambda-7.<anonymous> (ThumbnailList.kt:329)"
                )
            }
            // fillMaxSize, center and boxMeasurePolicy describe the outer node and are applied to
            // it through boxUpdater below.
            val fillMaxSize: e_2 = r_2.e(e_2.a_5, 0f, 1, null)
            val center: h3.e_2 = h3.e_2.a.e()
            val boxMeasurePolicy: d4.i0_2 = androidx.compose.foundation.layout.f_2.g(center, false)

            // The hash and the local map are read before composer.I() so they can be written into
            // the node once it exists.
            val currentCompositeKeyHash: Int = t2.h_2.a(composer, 0)
            val currentLocalMap: x_2 = composer.r()

            val composed: e_2 = c_2.e(composer, fillMaxSize)
            val layoutNode: g_2.a_2 = g_2.h_4
            val factory: () -> g_2 = layoutNode.a()
            // composer.k() is checked for null before a node is opened, and t2.h_2.c() is called
            // when it is null.
            if (composer.k() == null) {
                t2.h_2.c()
            }
            // composer.f() picks the branch: when true, u(factory) gets a new node from the
            // factory; otherwise s() is called.
            composer.I()
            if (composer.f()) {
                composer.u(factory)
            } else {
                composer.s()
            }
            // Each g4_2.b call takes the updater, a value and a member of layoutNode, pairing the
            // measure policy with e(), the local map with g() and the modifier with f().
            val boxUpdater: k_2 = g4_2.a(composer)

            g4_2.b(boxUpdater, boxMeasurePolicy, layoutNode.e())
            g4_2.b(boxUpdater, currentLocalMap, layoutNode.g())
            val setCompositeKeyHash: (g_2, Int) -> Unit = layoutNode.b()
            // v and o run only when f() is true or the hash stored in the updater differs from the
            // one read above, so an unchanged hash does not rerun setCompositeKeyHash.
            if (boxUpdater.f() || (boxUpdater.D() != currentCompositeKeyHash)) {
                boxUpdater.v(currentCompositeKeyHash)
                boxUpdater.o(currentCompositeKeyHash, setCompositeKeyHash)
            }

            g4_2.b(boxUpdater, composed, layoutNode.f())
            val mapped: androidx.compose.foundation.layout.h_2 = androidx.compose.foundation.layout.h_2.a
            val center1: h3.e_2.b_2 = h3.e_2.a.g()
            // scope is built from v1.b_2.a.f(), center1 and the composer, and the inner node
            // applies it through columnUpdater as its policy.
            val scope: d4.i0_2 = v1.g_2.a(v1.b_2.a.f(), center1, composer, 48)

            // The inner node repeats the read, open, update and hash steps of the outer one, using
            // plain e_2.a_5 as its modifier.
            val currentCompositeKeyHash1: Int = t2.h_2.a(composer, 0)
            val currentLocalMap1: x_2 = composer.r()
            val composed1: e_2 = c_2.e(composer, e_2.a_5)
            val factory1: () -> g_2 = layoutNode.a()
            if (composer.k() == null) {
                t2.h_2.c()
            }
            composer.I()
            if (composer.f()) {
                composer.u(factory1)
            } else {
                composer.s()
            }
            val columnUpdater: k_2 = g4_2.a(composer)
            g4_2.b(columnUpdater, scope, layoutNode.e())
            g4_2.b(columnUpdater, currentLocalMap1, layoutNode.g())
            val setCompositeKeyHash1: (g_2, Int) -> Unit = layoutNode.b()
            if (columnUpdater.f() || (columnUpdater.D() != currentCompositeKeyHash1)) {
                columnUpdater.v(currentCompositeKeyHash1)
                columnUpdater.o(currentCompositeKeyHash1, setCompositeKeyHash1)
            }
            g4_2.b(columnUpdater, composed1, layoutNode.f())
            val columnScope: j_2 = j_2.a
            // The d0_2.b and c1_2.b calls run after the inner node is set up and before the
            // closing x() calls, so they belong to the inner node.
            d0_2.b(
                m2.a_2.a(k2.b_2.a.a()),
                "Add Media",
                r_2.o(
                    e_2.a_5,
                    b5.h_2.g(24f)
                ),
                f0_2.a.a(composer, f0_2.b).r(),
                composer,
                432,
                0
            )
            val textStyle: v0_2 = f0_2.a.c(composer, f0_2.b).l()
            // Passes a color from f0_2.a.a(...).r(), the same one given to the d0_2.b call above,
            // plus textStyle, where other c1_2.b calls pass 0L and null; the last int is 65530
            // instead of 131070.
            c1_2.b(
                "Add", null, f0_2.a.a(composer, f0_2.b).r(), 0L, null, null, null, 0L, null, null, 0L, 0, false,
                0, 0, null, textStyle,
                composer,
                6,
                0,
                65530
            )
            // These two x() calls close the two nodes opened by composer.I() above, inner first;
            // dropping one would leave the outer node open.
            composer.x()
            composer.x()
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    }
}
