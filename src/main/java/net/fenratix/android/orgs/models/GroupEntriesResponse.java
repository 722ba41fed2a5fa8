/*
 * Fixes the entry type of EntriesResponse to GroupEntry in a concrete class.
 */
package net.fenratix.android.orgs.models;

import net.fenratix.android.api.responses.EntriesResponse;

public class GroupEntriesResponse extends EntriesResponse<GroupEntry> {
}
