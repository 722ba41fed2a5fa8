/*
 * ConnectionPresenter.updateView calls one of these per request row, chosen by the row's pending
 * flag and member type.
 */
package net.fenratix.android.network.requests;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.orgs.models.Group;

interface ConnectionNavigator {

    void showInstitution(Group institution);

    void showUnavailable();

    void showGroup(Group group);

    void showUser(BasicUser user);
}
