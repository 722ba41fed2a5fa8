package theme;

import o3.p1_2;
import o3.r1_2;

/**
 * Getter letters do not follow field letters. For example, getColorA returns colorAi and getColorL
 * returns colorA. Look up each mapping before changing a value.
 */
public final class AppColors {

    /**
     * The d calls take long literals and the b calls take int literals. Keep each argument's type
     * matching its call.
     */
    private static final long colorA = r1_2.d(0xFF021740L);
    private static final long colorB = r1_2.d(0xFF00001BL);
    private static final long colorC = r1_2.d(0xFF314559L);
    private static final long colorD = r1_2.d(0xFF4B9BEFL);
    private static final long colorE = r1_2.d(0xFF1B6EBFL);
    private static final long colorF = r1_2.d(0xFFD0011BL);
    private static final long colorG = r1_2.d(0xFF6F6F6FL);
    private static final long colorH = r1_2.d(0xFFF2F2F2L);
    private static final long colorI = r1_2.d(0xFFDBDEE0L);
    private static final long colorJ = r1_2.d(0xFFBBC2C9L);
    private static final long colorK = r1_2.d(0xFF828E99L);
    private static final long colorL = r1_2.d(0xFF09336AL);
    private static final long colorM = r1_2.d(0xFF041229L);
    private static final long colorN = r1_2.d(0xFF0B2457L);
    private static final long colorO = r1_2.d(0xFFB1D4F8L);
    private static final long colorP = r1_2.d(0xFFFFBD00L);
    private static final long colorQ = r1_2.d(0xFF4267B2L);
    private static final long colorR = r1_2.d(0xFF365899L);
    private static final long colorS = r1_2.d(0xFF0077B5L);
    private static final long colorT = r1_2.d(0xFF005E93L);
    private static final long colorU = r1_2.d(0x88000000L);
    private static final long colorV = r1_2.b(0x66999999);
    private static final long colorW = r1_2.b(0x77FFFFFF);
    private static final long colorX = r1_2.b(0x33FFFFFF);
    private static final long colorY = r1_2.d(0xCCFFFFFFL);
    private static final long colorZ = r1_2.b(0x33000000);
    private static final long colorAa = r1_2.b(0x664B9BEF);
    private static final long colorAb = r1_2.b(0x184B9BEF);
    private static final long colorAc = r1_2.d(0xB0314559L);
    private static final long colorAd = r1_2.d(0xA3F2F4F6L);
    private static final long colorAe = r1_2.d(0xFFD1D8DFL);
    private static final long colorAf = r1_2.b(0x51B5D6F8);
    private static final long colorAg = r1_2.d(0xFFFAFAFAL);
    private static final long colorAh = r1_2.d(0xFF1C1C1EL);
    private static final long colorAi = r1_2.d(0xFFFFFFFFL);
    private static final long colorAj = r1_2.d(0xFF121212L);
    private static final long colorAk;
    private static final long colorAl;
    private static final long colorAm;
    private static final long colorAn;
    private static final long colorAo;

    public static final long getColorA() {
        return colorAi;
    }

    public static final long getColorB() {
        return colorAj;
    }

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
     * Ends at colorG through colorAo and colorAn, so it returns the same value as getColorE and
     * getColorR.
     */
    public static final long getColorN() {
        return colorAo;
    }

    /**
     * colorAm, colorAk and colorAl each come from a separate colorCompanion.l() call in the static
     * block.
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
        p1_2.a_2 colorCompanion = p1_2.b;
        colorAk = colorCompanion.l();
        colorAl = colorCompanion.l();
        colorAm = colorCompanion.l();
        colorAn = colorG;
        colorAo = colorAn;
    }

}
