/*
 * Singleton callback for key 1775850769 that, on its non-skipped branch, makes one b1_2.b call
 * labelled "Plus icon"; invoke then returns i0_2.a.
 */
package app.camera;

import functions.BinaryFunction;

import j2.b1_2;

import k2.b_2;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class SignupLambda1 implements BinaryFunction {
    public static final SignupLambda1 INSTANCE = new SignupLambda1();

    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(1775850769, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$SignupMultipleOptionItemKt.lambda-1.<anonymous> (SignupMultipleOptionItem.kt:99)");
            }
            // Sits between the two n_2.M() checks and passes the value of m2.k_2.a(b_2.a.a()), the
            // label, null, 0L, the same composer and the constants 48 and 12.
            b1_2.b(m2.k_2.a(b_2.a.a()), "Plus icon", null, 0L, composer, 48, 12);
            if (n_2.M()) {
                n_2.T();
            }
        } else {
            composer.L();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        render((k_2) obj, ((Number) obj2).intValue());
        return i0_2.a;
    }
}
