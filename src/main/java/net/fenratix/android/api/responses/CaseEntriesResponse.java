/*
 * Binds the paginated entries response to FeedCaseEntry items as a concrete, non-generic type.
 */
package net.fenratix.android.api.responses;

import net.fenratix.android.api.HasUsers;
import net.fenratix.android.cases.models.FeedCaseEntry;
import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class CaseEntriesResponse extends EntriesResponse<FeedCaseEntry> implements HasUsers {
}
