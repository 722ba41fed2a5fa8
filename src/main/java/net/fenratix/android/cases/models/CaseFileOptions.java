/*
 * Chooses which image adjustments apply to a case file and which size to request. Both
 * constructors set all five flags at once. Each with method changes one flag and returns the same
 * object, so calls chain, for example new CaseFileOptions(false).withRotation(true). The sizer
 * stays ORIGINAL unless the two-argument constructor sets it.
 */
package net.fenratix.android.cases.models;

import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class CaseFileOptions {

    boolean useContrast = true;
    boolean useBrightness = true;
    boolean useConcealPoints = true;
    boolean useSourceRect = true;
    boolean useRotation = true;
    ImageUrlSizer sizer = ImageUrlSizer.ORIGINAL;

    public CaseFileOptions(boolean includeAll) {
        // The chained assignment overrides the true field defaults with includeAll for all five
        // flags.
        useContrast = useBrightness = useConcealPoints = useSourceRect = useRotation = includeAll;
    }

    public CaseFileOptions(boolean includeAll, ImageUrlSizer sizer) {
        this(includeAll);
        this.sizer = sizer;
    }

    public CaseFileOptions withContrast(boolean includeContrast) {
        useContrast = includeContrast;
        return this;
    }

    public CaseFileOptions withBrightness(boolean includeBrightness) {
        useBrightness = includeBrightness;
        return this;
    }

    public CaseFileOptions withConcealPoints(boolean includeConcealPoints) {
        useConcealPoints = includeConcealPoints;
        return this;
    }

    public CaseFileOptions withSourceRect(boolean includeSourceRect) {
        useSourceRect = includeSourceRect;
        return this;
    }

    public CaseFileOptions withRotation(boolean includeRotation) {
        useRotation = includeRotation;
        return this;
    }

    /**
     * Checks only contrast, brightness, conceal points and source rect. Options with only rotation
     * on return false.
     */
    public boolean hasAnyEnabled() {
        return useContrast || useBrightness || useConcealPoints || useSourceRect;
    }

}
