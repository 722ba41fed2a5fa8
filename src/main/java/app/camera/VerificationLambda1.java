package app.camera;

import functions.BinaryFunction;

import j2.b1_2;

import k2.b_2;

import o3.p1_2;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class VerificationLambda1 implements BinaryFunction {
    public static final VerificationLambda1 INSTANCE = new VerificationLambda1();

    /**
     * The low two bits of changed decide whether the body may be skipped.
     */
    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(245893724, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$VerificationBottomSheetKt.lambda-1.<anonymous> (VerificationBottomSheet.kt:65)");
            }
            // Unlike the signup icon, this one passes an explicit colour from p1_2.b.
            b1_2.b(m2.q_2.a(b_2.a.a()), "Search", null, p1_2.b.a(), composer, 3120, 4);
            if (n_2.M()) {
                n_2.T();
            }
        } else {
            composer.L();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The second argument arrives boxed, so it is unwrapped through Number.
        render((k_2) obj, ((Number) obj2).intValue());
        return i0_2.a;
    }
}
