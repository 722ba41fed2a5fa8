/*
 * Exposes R.styleable.ServerButton again; it is the same array as StyleableAttrs.ServerButton.
 */
package net.fenratix.android;

/**
 * The attribute set of the old ServerButton (index 0 spinner padding, 1 spinner graphic).
 */
public final class Styleables {
    private Styleables() {
    }

    public static final int[] ServerButton = R.styleable.ServerButton;
}
