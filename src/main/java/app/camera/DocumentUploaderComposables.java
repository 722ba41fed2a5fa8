package app.camera;

import b3.d_2;

import functions.BinaryFunction;

import t2.k_2;

import tf.i0_2;

public final class DocumentUploaderComposables {
    public static final DocumentUploaderComposables INSTANCE = new DocumentUploaderComposables();

    /**
     * The integer key must match the one passed to n_2.U in DocumentUploaderLambda1.
     */
    public static BinaryFunction<k_2, Integer, i0_2> uploadIconLambda = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(1803697817, false, DocumentUploaderLambda1.INSTANCE);

    public final BinaryFunction<k_2, Integer, i0_2> getUploadIconLambda() {
        return uploadIconLambda;
    }
}
