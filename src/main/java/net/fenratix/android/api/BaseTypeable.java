/*
 * Adds a settable TargetType to BaseIdentifiable, starting at UNKNOWN so getType has a value
 * before any setType call.
 */
package net.fenratix.android.api;

import androidx.annotation.NonNull;

public abstract class BaseTypeable extends BaseIdentifiable implements Typeable {

    public static final int $stable = 8;

    private TargetType type = Typeable.TargetType.UNKNOWN;

    @NonNull
    @Override
    public final TargetType getType() {
        return type;
    }

    public final void setType(@NonNull TargetType type) {
        this.type = type;
    }
}
