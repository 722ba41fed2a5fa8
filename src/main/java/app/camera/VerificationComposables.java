package app.camera;

import b3.d_2;

import functions.BinaryFunction;

import t2.k_2;

import tf.i0_2;

public final class VerificationComposables {
    public static final VerificationComposables INSTANCE = new VerificationComposables();
    /**
     * Key 245893724 must match the n_2.U key in VerificationLambda1.
     */
    public static BinaryFunction<k_2, Integer, i0_2> searchIconLambda = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(245893724, false, VerificationLambda1.INSTANCE);

    public final BinaryFunction<k_2, Integer, i0_2> getSearchIconLambda() {
        return searchIconLambda;
    }
}
