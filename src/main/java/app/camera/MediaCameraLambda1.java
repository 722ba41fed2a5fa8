/*
 * Singleton callback whose invoke unboxes a k_2 and an int, runs render for key -331082749, then
 * returns i0_2.a.
 */
package app.camera;

import functions.BinaryFunction;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class MediaCameraLambda1 implements BinaryFunction {
    public static final MediaCameraLambda1 INSTANCE = new MediaCameraLambda1();

    /**
     * Only the low two bits of changed are tested: changed=6 gives 6&3=2, so composer.j() decides,
     * while changed=1 gives 1 and the body runs without calling j().
     */
    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                n_2.U(-331082749, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$MediaCameraActivityKt.lambda-1.<anonymous> (MediaCameraActivity.kt:150)");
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
