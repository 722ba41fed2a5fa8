/*
 * Groups the generated attribute arrays of the enhanced text and password views in a nested
 * Styleable class; both fields reference the R.styleable arrays directly.
 */
package net.fenratix.android;

/**
 * The attribute sets of the enhanced text views (see res/values/attrs_core_shell.xml for the index
 * of each attribute).
 */
public final class ViewAttrs {
    private ViewAttrs() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] TextViewEnhanced = R.styleable.TextViewEnhanced;
        public static final int[] PasswordEditTextEnhanced = R.styleable.PasswordEditTextEnhanced;
    }
}
