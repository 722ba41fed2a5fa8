/*
 * Contract the invite presenter drives: the view receives tab titles and per-tab member lists,
 * toggles the loading, saving and progress indicators, and supplies string resources.
 */
package net.fenratix.android.invitetotarget;

import java.util.List;

import mvp.BaseView;

import net.fenratix.android.network.NetworkMember;

interface InviteView extends BaseView {

    void showInvited(List<NetworkMember> users);

    void showTabs(List<String> titles);

    void setTabTitle(int position, String title);

    void showLoading();

    void showMembers(InviteToTargetPresenter.Tab tab, List<NetworkMember> members);

    void setGroupsEnabled(boolean canInvite);

    @Override
    void hideProgress();

    @Override
    void showProgress();

    String getStringResource(int res);

    void hideLoading();

    void hideSaving();

    void setActionLabels(String searchHint, String subtitle, String subtitleAction);
}
