/*
 * Plain holder of three strings for an accreditation category, exposing the request text and the
 * requested text through read-only getters.
 */
package net.fenratix.android.createcase.model;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public final class AccreditationCategory {
    public static final int $stable = 0;

    private String title;

    private String requestText;

    private String requestedText;

    public final String getRequestText() {
        return this.requestText;
    }
    public final String getRequestedText() {
        return this.requestedText;
    }
}
