/*
 * Builds five function values once, at class initialization, each by passing a fixed integer key,
 * false and one MediaCameraLambda singleton to d_2.c. Each key equals the key that lambda's render
 * passes to n_2.U, so the two must change together. The fields are public, static and not final,
 * so getters return whatever was last assigned.
 */
package app.camera;

import b3.d_2;

import functions.BinaryFunction;

import t2.k_2;

import tf.i0_2;

public final  class MediaCameraComposables {
    public static final MediaCameraComposables INSTANCE = new MediaCameraComposables();
    /**
     * The double cast through raw BinaryFunction is unchecked, so a d_2.c result of another shape
     * is not caught here.
     */
    public static BinaryFunction<k_2, Integer, i0_2> mediaLambda1 = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(-331082749, false, MediaCameraLambda1.INSTANCE);
    public static BinaryFunction<k_2, Integer, i0_2> mediaLambda2 = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(1626345474, false, MediaCameraLambda2.INSTANCE);
    /**
     * mediaLambda3 has no getter; it is read through this field.
     */
    public static BinaryFunction<k_2, Integer, i0_2> mediaLambda3 = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(-1549071012, false, MediaCameraLambda3.INSTANCE);
    public static BinaryFunction<k_2, Integer, i0_2> mediaLambda4 = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(155640715, false, MediaCameraLambda4.INSTANCE);
    public static BinaryFunction<k_2, Integer, i0_2> mediaLambda5 = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(-2070165180, false, MediaCameraLambda5.INSTANCE);

    public final BinaryFunction<k_2, Integer, i0_2> getMediaLambda1() {
        return mediaLambda1;
    }
    public final BinaryFunction<k_2, Integer, i0_2> getMediaLambda2() {
        return mediaLambda2;
    }
    public final BinaryFunction<k_2, Integer, i0_2> getMediaLambda4() {
        return mediaLambda4;
    }

    public final BinaryFunction<k_2, Integer, i0_2> getMediaLambda5() {
        return mediaLambda5;
    }
}
