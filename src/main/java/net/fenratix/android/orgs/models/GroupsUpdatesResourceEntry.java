package net.fenratix.android.orgs.models;

import java.util.Date;

import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GroupsUpdatesResourceEntry extends FeedEntry<UpdateSource> {
    /**
     * Read by UpdateItem to pick the update type and the localized subtitle.
     */
    public String verb;
    public String actor;
    public Date ts;
    public double score;
}
