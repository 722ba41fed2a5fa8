/*
 * Holds one function value, built once at class initialization by passing key 1775850769, false
 * and the SignupLambda1 singleton to d_2.c, and returned by the getter.
 */
package app.camera;

import b3.d_2;

import functions.BinaryFunction;

import t2.k_2;

import tf.i0_2;

public final class SignupComposables {
    public static final SignupComposables INSTANCE = new SignupComposables();
    public static BinaryFunction<k_2, Integer, i0_2> signupIconLambda = (BinaryFunction<k_2, Integer, i0_2>) (BinaryFunction) d_2.c(1775850769, false, SignupLambda1.INSTANCE);

    public final BinaryFunction<k_2, Integer, i0_2> getSignupIconLambda() {
        return signupIconLambda;
    }
}
