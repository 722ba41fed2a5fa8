/*
 * Holds a fixed set of Compose colors as packed long values built at class load. Some of them are
 * exposed through getters whose letters do not match the fields they return; for example,
 * getColorA returns colorAi and getColorL returns colorA. Several getters share one value:
 * getColorE, getColorN and getColorR all yield colorG's value. Every field is final, so each
 * getter returns the same value for the life of the process.
 */
package theme;

import androidx.compose.ui.graphics.ColorKt;

public final class AppColors {

    /**
     * Some Color calls take long literals and others int literals. Keep each argument's type as it
     * is, since Color(int) and Color(long) read their argument differently.
     */
    private static final long colorA = ColorKt.Color(0xFF021740L);
    private static final long colorB = ColorKt.Color(0xFF00001BL);
    private static final long colorC = ColorKt.Color(0xFF314559L);
    private static final long colorD = ColorKt.Color(0xFF4B9BEFL);
    private static final long colorE = ColorKt.Color(0xFF1B6EBFL);
    private static final long colorF = ColorKt.Color(0xFFD0011BL);
    private static final long colorG = ColorKt.Color(0xFF6F6F6FL);
    private static final long colorH = ColorKt.Color(0xFFF2F2F2L);
    private static final long colorI = ColorKt.Color(0xFFDBDEE0L);
    private static final long colorJ = ColorKt.Color(0xFFBBC2C9L);
    private static final long colorK = ColorKt.Color(0xFF828E99L);
    private static final long colorL = ColorKt.Color(0xFF09336AL);
    private static final long colorM = ColorKt.Color(0xFF041229L);
    private static final long colorN = ColorKt.Color(0xFF0B2457L);
    private static final long colorO = ColorKt.Color(0xFFB1D4F8L);
    private static final long colorP = ColorKt.Color(0xFFFFBD00L);
    private static final long colorQ = ColorKt.Color(0xFF4267B2L);
    private static final long colorR = ColorKt.Color(0xFF365899L);
    private static final long colorS = ColorKt.Color(0xFF0077B5L);
    private static final long colorT = ColorKt.Color(0xFF005E93L);
    private static final long colorU = ColorKt.Color(0x88000000L);
    /**
     * 0x66999999 and the other unsuffixed literals in this list fit in a positive int, so they
     * resolve to the Color(int) overload rather than Color(long).
     */
    private static final long colorV = ColorKt.Color(0x66999999);
    private static final long colorW = ColorKt.Color(0x77FFFFFF);
    private static final long colorX = ColorKt.Color(0x33FFFFFF);
    private static final long colorY = ColorKt.Color(0xCCFFFFFFL);
    private static final long colorZ = ColorKt.Color(0x33000000);
    private static final long colorAa = ColorKt.Color(0x664B9BEF);
    private static final long colorAb = ColorKt.Color(0x184B9BEF);
    private static final long colorAc = ColorKt.Color(0xB0314559L);
    private static final long colorAd = ColorKt.Color(0xA3F2F4F6L);
    private static final long colorAe = ColorKt.Color(0xFFD1D8DFL);
    private static final long colorAf = ColorKt.Color(0x51B5D6F8);
    private static final long colorAg = ColorKt.Color(0xFFFAFAFAL);
    private static final long colorAh = ColorKt.Color(0xFF1C1C1EL);
    private static final long colorAi = ColorKt.Color(0xFFFFFFFFL);
    private static final long colorAj = ColorKt.Color(0xFF121212L);
    /**
     * These five are blank finals, so Java requires each to be assigned exactly once in the static
     * block before class initialization ends.
     */
    private static final long colorAk;
    private static final long colorAl;
    private static final long colorAm;
    private static final long colorAn;
    private static final long colorAo;

    /**
     * colorAi is built from the same literal as colorAk, colorAl and colorAm, so this getter
     * returns the same value as getColorO, getColorP and getColorQ.
     */
    public static final long getColorA() {
        return colorAi;
    }

    public static final long getColorB() {
        return colorAj;
    }

    /**
     * Getter letters follow no order of the field letters, so check the returned field before
     * reusing a getter.
     */
    public static final long getColorC() {
        return colorE;
    }

    public static final long getColorD() {
        return colorN;
    }

    public static final long getColorE() {
        return colorG;
    }

    public static final long getColorF() {
        return colorC;
    }

    public static final long getColorG() {
        return colorD;
    }

    public static final long getColorH() {
        return colorH;
    }

    public static final long getColorI() {
        return colorI;
    }

    public static final long getColorJ() {
        return colorJ;
    }

    public static final long getColorK() {
        return colorK;
    }

    public static final long getColorL() {
        return colorA;
    }

    public static final long getColorM() {
        return colorB;
    }

    /**
     * colorAo is a copy of colorAn, which holds colorG's value, so this getter returns the same
     * color as getColorE.
     */
    public static final long getColorN() {
        return colorAo;
    }

    /**
     * colorAm, colorAk and colorAl are each set to white in the static block.
     */
    public static final long getColorO() {
        return colorAm;
    }

    public static final long getColorP() {
        return colorAk;
    }

    public static final long getColorQ() {
        return colorAl;
    }

    /**
     * Same value as getColorN and getColorE, read straight from colorAn.
     */
    public static final long getColorR() {
        return colorAn;
    }

    public static final long getColorS() {
        return colorF;
    }

    public static final long getColorT() {
        return colorAg;
    }

    public static final long getColorU() {
        return colorAh;
    }

    public static final long getColorV() {
        return colorO;
    }
    static {
        // Runs after the field initializers above, so colorG is already set. colorAo copies
        // colorAn, so colorAn must be assigned first.
        // Color.White; its Kotlin getter has a mangled name that Java cannot call.
        colorAk = ColorKt.Color(0xFFFFFFFFL);
        colorAl = ColorKt.Color(0xFFFFFFFFL);
        colorAm = ColorKt.Color(0xFFFFFFFFL);
        colorAn = colorG;
        colorAo = colorAn;
    }

}
