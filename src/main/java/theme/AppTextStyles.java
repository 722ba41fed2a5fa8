/*
 * Builds one shared i1_2 value at class load from fifteen v0_2 values and hands it out through
 * getTextStyles. The fifteen constructor calls differ only in a few arguments: the two w_2.i sizes
 * that give each local its name, the fontWeights method called, and the eighth argument. A new
 * entry is therefore made by copying a call and changing just those.
 */
package theme;

import b5.w_2;

import p4.v0_2;

import q2.i1_2;

import t4.b0_2;
import t4.l_2;

public final class AppTextStyles {
    /**
     * Final and set only in the static block, so every getTextStyles call returns the same
     * instance.
     */
    private static final i1_2 textStyles;

    public static final i1_2 getTextStyles() {
        return textStyles;
    }

    static {
        // fontFamilies and fontWeights are read once here and used by every constructor call
        // below.
        l_2.a_2 fontFamilies = l_2.d;
        b0_2.a_2 fontWeights = b0_2.d;
        // The two w_2.i values give the name, here 57 and 64. The eighth argument, w_2.g(-0.25),
        // is the only negative one. Only this entry and the 45/52 entry take their weight from
        // fontWeights.c().
        v0_2 style57x64 = new v0_2(0L, w_2.i(57), fontWeights.c(),
                null, null, fontFamilies.d(), null, w_2.g(-0.25),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(64),
                null, null, null, 0, 0, null, 16645977, null);
        // From here through the 20/28 entry the eighth argument is the whole-number form w_2.i(0);
        // the other entries use w_2.g with a fraction.
        v0_2 style45x52 = new v0_2(0L, w_2.i(45), fontWeights.c(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(52),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style34x44 = new v0_2(0L, w_2.i(34), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(44),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style32x40 = new v0_2(0L, w_2.i(32), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(40),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style28x36 = new v0_2(0L, w_2.i(28), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(36),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style24x32 = new v0_2(0L, w_2.i(24), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(32),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style20x28 = new v0_2(0L, w_2.i(20), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.i(0),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(28),
                null, null, null, 0, 0, null, 16645977, null);
        // fontWeights.d() starts here. It is used by the 18/24, 16/20, 14/20 Narrow, 12/16 Wide
        // and inline 10/16 entries; the rest use c or e.
        v0_2 style18x24 = new v0_2(0L, w_2.i(18), fontWeights.d(),
                null, null, fontFamilies.d(), null, w_2.g(0.15),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(24),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style16x20 = new v0_2(0L, w_2.i(16), fontWeights.d(),
                null, null, fontFamilies.d(), null, w_2.g(0.1),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(20),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style16x24 = new v0_2(0L, w_2.i(16), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.g(0.5),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(24),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style14x20 = new v0_2(0L, w_2.i(14), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.g(0.25),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(20),
                null, null, null, 0, 0, null, 16645977, null);
        v0_2 style12x16 = new v0_2(0L, w_2.i(12), fontWeights.e(),
                null, null, fontFamilies.d(), null, w_2.g(0.4),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(16),
                null, null, null, 0, 0, null, 16645977, null);
        // Same sizes as the 14/20 entry above, but with fontWeights.d() and w_2.g(0.1) instead of
        // e and w_2.g(0.25).
        v0_2 style14x20Narrow = new v0_2(0L, w_2.i(14), fontWeights.d(),
                null, null, fontFamilies.d(), null, w_2.g(0.1),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(20),
                null, null, null, 0, 0, null, 16645977, null);
        // Differs from the 12/16 entry only in using fontWeights.d() and w_2.g(0.5) instead of e
        // and w_2.g(0.4).
        v0_2 style12x16Wide = new v0_2(0L, w_2.i(12), fontWeights.d(),
                null, null, fontFamilies.d(), null, w_2.g(0.5),
                null, null, null, 0L, null, null, null, 0, 0, w_2.i(16),
                null, null, null, 0, 0, null, 16645977, null);
        // The i1_2 constructor takes these by position, so their order here fixes which slot each
        // fills. The fifteenth entry, with w_2.i(10) and w_2.i(16), is built inline.
        textStyles = new i1_2(style57x64, style45x52,
                style34x44, style32x40, style28x36,
                style24x32, style20x28, style18x24,
                style16x20, style16x24, style14x20, style12x16, style14x20Narrow, style12x16Wide,
                new v0_2(0L, w_2.i(10), fontWeights.d(),
                        null, null, fontFamilies.d(), null, w_2.g(0.5),
                        null, null, null, 0L, null, null, null, 0, 0, w_2.i(16),
                        null, null, null, 0, 0, null, 16645977, null));
    }
}
