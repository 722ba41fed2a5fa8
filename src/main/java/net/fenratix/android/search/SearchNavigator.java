/*
 * Callbacks the search screen uses to open a picked result, one per kind: a generic target, a
 * group, an institution, a specialty, a link or a learning entry. Groups and institutions share
 * the Group type, so which method is called is what tells them apart.
 */
package net.fenratix.android.search;

import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.specialties.Specialty;

/**
 * Opens what the user picks on the search screen.
 */
public interface SearchNavigator {

    /**
     * A user opens their profile; a feed entry opens its case or its page.
     */
    void openTarget(Object target);

    void openGroup(Group group);

    void openInstitution(Group institution);

    void openSpecialty(Specialty specialty);

    void openLink(String link);

    /**
     * Learning series and modules open their own page.
     */
    void openLearningEntry(GenericFeedEntry<?> entry);
}
