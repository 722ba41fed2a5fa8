/*
 * Abstract activity keeping a list of Group objects that a group search screen toggles on and off.
 * The list is created on first resume and seeded with the subclass's default groups. After each
 * change it is resorted, so the element at index 0 stays put and the rest follow in name order.
 */
package net.fenratix.android.signup;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenratix.android.global.FenraTixActionBarActivity;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.search.SearchGroupFrag;

abstract public class InstitutionActivity extends FenraTixActionBarActivity implements SearchGroupFrag.GroupSearchListener {

	private List<Group> groups;

	private List<Group> loadInitialGroups() {
		return new ArrayList<>(getDefaultGroups());
	}

	/* Keeps the first group in place and orders the rest by name */
	private void sortGroups() {
		// The comparator tests identity against the captured first element, so [C, B, A] sorts to
		// [C, A, B].
		final Group first = groups.isEmpty() ? null : groups.get(0);
		Collections.sort(groups, (object1, object2) -> {
		if (object1 == first) {
			return object2 == first ? 0 : -1;
		}
		if (object2 == first) {
			return 1;
		}

		String member1, member2;
		member1 = object1.getName();
		member2 = object2.getName();
		return member1.compareTo(member2);
	});
	}

	private void addInitialGroups() {
		List<Group> defaultGroups = loadInitialGroups();
		if (defaultGroups != null) {
			groups.addAll(defaultGroups);
			sortGroups();
		}
	}

	@Override
	public void onDoneClicked() {
		// Leaves the search screen; if that exposes DisplayInstitutionsFrag while the list is
		// empty, a second back press leaves that screen too.
		onBackPressed();
		if (findTopFragment() instanceof DisplayInstitutionsFrag) {
			if (groups.size() == 0) {
				onBackPressed();
			}
		}
	}

	abstract protected List<Group> getDefaultGroups();

	final public List<Group> getGroups() {
		// Creates the list on demand when called before onResume, but without the default groups.
		if (groups == null) {
			groups = new ArrayList<>();
		}
		return groups;
	}

	final public void removeMember(NetworkMember networkMember) {
		groups.remove(networkMember);
	}

	public void resetGroups(boolean keepSelection) {
		// With keepSelection true nothing changes; otherwise the list is cleared and refilled with
		// the defaults.
		if (!keepSelection) {
			groups.clear();
			addInitialGroups();
		}
	}

	public void addGroupFirst(Group group) {
		// Moves the group to index 0 even if it is already present, and the sort keeps it there
		// while ordering the rest.
		if (groups.contains(group)) {
			groups.remove(group);
		}
		groups.add(0, group);
		sortGroups();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeding only while the list is null stops later resumes from adding the defaults again.
		if (groups == null) {
			groups = new ArrayList<>();
			addInitialGroups();
		}
	}

	@Override
	final public void onGroupToggled(Group group, boolean remove) {
		if (remove) {
			// When removing, the list's own group with the same name is used, since the toggled
			// instance may not be the one stored.
			for (Group groupMember : groups) {
				if (TextUtils.equals(groupMember.getName(), group.getName())) {
					group = groupMember;
					break;
				}
			}
		}
		// Toggling appends an absent group and removes a present one; the sort then places any new
		// group by name.
		if (!groups.contains(group)) {
			groups.add(group);
		} else {
			groups.remove(group);
		}
		sortGroups();
	}

}
