/*
 * Maps the member list's showLoading and hideLoading onto showProgress and hideProgress, so an
 * implementing tab only has to provide the progress pair.
 */
package net.fenratix.android.orgs.details.info;

/**
 * The members tab of the group details screen, as its presenter drives it; the member list's
 * loading state is shown as the tab's progress.
 */
interface GroupDetailsInfoView extends GroupMembersView {

    void showProgress();

    void hideProgress();

    @Override
    default void showLoading() {
        showProgress();
    }

    @Override
    default void hideLoading() {
        hideProgress();
    }
}
