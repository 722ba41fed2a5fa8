/*
 * Holds one entry of a groups updates feed, with its verb, actor, timestamp and score, plus a
 * source whose target UpdateItem reads.
 */
package net.fenratix.android.orgs.models;

import java.util.Date;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class GroupsUpdatesResourceEntry {
    private UpdateSource source;

    public String verb;
    public String actor;
    public Date ts;
    public double score;

    public UpdateSource getSource() {
        return source;
    }
}
