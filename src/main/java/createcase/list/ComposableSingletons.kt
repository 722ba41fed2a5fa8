/*
 * Holds three lambdas as fields of one object, each built once by d_2.c with its own integer key
 * and a false flag. The first passes the string "Back" and l2.a_2.a(k2.a_2.a) to d0_2.b. The
 * second and third pass an uppercased string resource, the same fixed arguments and a style built
 * by v0_2.c to c1_2.b. All three share one guard that either runs the body or calls only
 * composer.L().
 */
package createcase.list

import b3.d_2
import b5.w_2
import k4.g_2
import net.fenratix.android.R
import o3.p1_2
import o3.r1_2
import p4.v0_2
import q2.c1_2
import q2.d0_2
import q2.f0_2
import t2.k_2
import t2.n_2
import v1.i0_2

object `ComposableSingletons$CreateCaseListActivityKt` {
    /**
     * The body runs unless the low two bits of changed equal 2 and composer.j() returns true, in
     * which case only composer.L() is called. For example, changed = 6 gives 6 and 3 = 2, so the
     * body is skipped when j() is true, while changed = 0 always runs it.
     */
    val lambda1: (k_2, Int) -> Unit = d_2.c(-2041745895, false, { composer: k_2, changed: Int ->
        if (((changed and 3) != 2) || !composer.j()) {
            // n_2.U and the closing n_2.T run only when n_2.M() returns true; n_2.U gets the same
            // key as d_2.c, then changed, -1 and a text naming the lambda.
            if (n_2.M()) {
                n_2.U(
                    -2041745895,
                    changed,
                    -1,
                    "net.fenratix.android.createcase.list.ComposableSingletons\$CreateCaseListActivityKt.lambda-1.<anonymous> (CreateCaseListActivity.kt:384)"
                )
            }
            // p1_2.b.l() is evaluated on every run of the body, not once when the lambda is built.
            d0_2.b(
                l2.a_2.a(k2.a_2.a),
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
        } else {
            // Reached only when the guard's mask matches and composer.j() is true; neither the n_2
            // calls nor the body run.
            composer.L()
        }
    })
    /**
     * Masks changed with 17 instead of 3 and skips the body only when the result is 16 and
     * composer.j() is true; for example, changed = 48 gives 48 and 17 = 16.
     */
    val lambda2: (i0_2, k_2, Int) -> Unit = d_2.c(-1487093856, false, { scope: i0_2, composer: k_2, changed: Int ->
        if (((changed and 17) != 16) || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -1487093856,
                    changed,
                    -1,
                    "net.fenratix.android.createcase.list.ComposableSingletons\$CreateCaseListActivityKt.lambda-2.<anonymous> (CreateCaseListActivity.kt:472)"
                )
            }
            // The resource text is fetched through g_2.a on each run and uppercased with Kotlin's
            // locale-independent uppercase(), so it does not vary with the device language.
            c1_2.b(
                g_2.a(R.string.create_a_new_poll, composer, 6)
                    .uppercase(),
                null,
                r1_2.d(4280391411L),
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
                v0_2.c(
                    f0_2.a.c(composer, f0_2.b).j(),
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    w_2.g(1.25),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16777087,
                    null
                ),
                composer,
                384,
                0,
                65530
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    })
    /**
     * Built the same way as lambda2, differing only in its key and in reading create_a_new_case
     * instead of create_a_new_poll, so both copies of the c1_2.b and v0_2.c arguments must be
     * edited together to keep the two texts alike.
     */
    val lambda3: (i0_2, k_2, Int) -> Unit = d_2.c(-2104974459, false, { scope: i0_2, composer: k_2, changed: Int ->
        if (((changed and 17) != 16) || !composer.j()) {
            if (n_2.M()) {
                n_2.U(
                    -2104974459,
                    changed,
                    -1,
                    "net.fenratix.android.createcase.list.ComposableSingletons\$CreateCaseListActivityKt.lambda-3.<anonymous> (CreateCaseListActivity.kt:487)"
                )
            }
            c1_2.b(
                g_2.a(R.string.create_a_new_case, composer, 6)
                    .uppercase(),
                null,
                r1_2.d(4280391411L),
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
                v0_2.c(
                    f0_2.a.c(composer, f0_2.b).j(),
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    w_2.g(1.25),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16777087,
                    null
                ),
                composer,
                384,
                0,
                65530
            )
            if (n_2.M()) {
                n_2.T()
            }
        } else {
            composer.L()
        }
    })
}
