/*
 * Holds an update's target; getTarget returns null while the field has not been filled.
 */
package net.fenratix.android.orgs.models;

import net.fenratix.android.utils.ProguardKeep;

/**
 * The "source" of a group update: the thing the update is about.
 */
@ProguardKeep
public class UpdateSource {
    private UpdateTarget target;

    public UpdateTarget getTarget() {
        return target;
    }
}
