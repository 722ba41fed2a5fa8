package app.camera;

import functions.BinaryFunction;

import k4.d_2;

import p1.y_2;

import t2.k_2;
import t2.n_2;

import tf.i0_2;

final class DocumentUploaderLambda1 implements BinaryFunction {
    public static final DocumentUploaderLambda1 INSTANCE = new DocumentUploaderLambda1();

    /**
     * The low two bits of changed decide whether the body may be skipped.
     */
    public final void render(k_2 composer, int changed) {
        // Draw unless nothing changed and the composer allows skipping
        if ((changed & 3) != 2 || !composer.j()) {
            if (n_2.M()) {
                // Trace key 1803697817 must stay equal to the key registered in
                // DocumentUploaderComposables.
                n_2.U(1803697817, changed, -1, "net.fenratix.android.launch.verification.composable.element.ComposableSingletons$DocumentUploaderKt.lambda-1.<anonymous> (DocumentUploader.kt:60)");
            }
            // The text is the icon's content description; 48 and 124 are flag arguments passed
            // through unchanged.
            y_2.a(d_2.c(net.fenratix.android.R.drawable.ic_add_circle, composer, 6), "Upload supporting document", null, null, null, 0.0f, null, composer, 48, 124);
            if (n_2.M()) {
                n_2.T();
            }
        } else {
            // Skipping path: nothing is drawn on this pass.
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
