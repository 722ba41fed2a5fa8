/*
 * Singleton callback for key 155640715: render either calls composer.L() or runs the n_2-guarded
 * body, and invoke adapts it for BinaryFunction callers.
 */
package app.camera;

import functions.BinaryFunction;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class MediaCameraLambda4  implements BinaryFunction {
    public static final MediaCameraLambda4 INSTANCE = new MediaCameraLambda4();

    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                // The first argument must stay equal to the key mediaLambda4 is built with in
                // MediaCameraComposables.
                n_2.U(155640715, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$MediaCameraActivityKt.lambda-4.<anonymous> (MediaCameraActivity.kt:265)");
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
