/*
 * Singleton callback for key -1549071012 whose render calls n_2.U and n_2.T, each behind its own
 * n_2.M() check, unless the composer.L() branch is taken.
 */
package app.camera;

import functions.BinaryFunction;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class MediaCameraLambda3 implements BinaryFunction {
    public static final MediaCameraLambda3 INSTANCE = new MediaCameraLambda3();

    /**
     * Because || short-circuits, composer.j() is consulted only when the low two bits equal 2; for
     * example changed=3 gives 3&3=3 and runs the body directly.
     */
    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(-1549071012, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$MediaCameraActivityKt.lambda-3.<anonymous> (MediaCameraActivity.kt:242)");
            }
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
