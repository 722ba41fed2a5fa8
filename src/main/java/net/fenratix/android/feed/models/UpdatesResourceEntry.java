/*
 * Adds a timestamp, id, actor, verb and score to an updates resource wrapping an UpdatesEntry.
 */
package net.fenratix.android.feed.models;

import java.util.Date;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class UpdatesResourceEntry extends GenericResourceEntry<UpdatesEntry> {
    public Date ts;
    public String id;
    public String actor;
    public UpdateVerb verb;
    public double score;


}
