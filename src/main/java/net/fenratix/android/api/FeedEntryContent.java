package net.fenratix.android.api;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.utils.ProguardKeep;

/**
 * The content of a feed entry read without knowing its kind: the fields every target has.
 */
@ProguardKeep
public class FeedEntryContent extends BaseTarget {
}
