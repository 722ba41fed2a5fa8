/*
 * Lets a presenter hand one Group to the row view that renders it.
 */
package app.groups.search;

import net.fenratix.android.orgs.models.Group;

interface GroupRowBinder {
	void bind(Group group);
}
