/*
 * Callbacks that GroupMembersPresenter uses to show the member list, errors and the loading
 * indicator.
 */
package net.fenratix.android.orgs.details.info;

import java.util.List;

import net.fenratix.android.network.NetworkMember;

interface GroupMembersView {

    void showMembers(List<NetworkMember> members);

    void showError(String errorMessage);

    void hideLoading();

    void showLoading();

}
