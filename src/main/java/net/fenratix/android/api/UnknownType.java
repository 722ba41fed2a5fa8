/*
 * Concrete BaseTarget subclass with no members beyond $stable.
 */
package net.fenratix.android.api;

import net.fenratix.android.api.models.BaseTarget;

public final class UnknownType extends BaseTarget {

    public static final int $stable = 0;
}
