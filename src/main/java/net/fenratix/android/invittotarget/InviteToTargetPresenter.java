/*
 * Drives a screen for choosing who to invite to a target, which is either a case or a group,
 * parsed from JSON in the constructor. Loading starts at construction: a case target gathers the
 * case, its members, connections, groups and all members, while a group target gathers its
 * members, searchable members and existing invites. All results go into one shared
 * InviteToTargetState, which holds the current tab, the search query, the selection and per-tab
 * refreshed flags. refreshList, refreshTabs and updateHints render from that state. Tab changes,
 * searches, item clicks and select-all change the state and re-render, and save either updates the
 * case with its selection and returns it to the caller, or sends group invites.
 */
package net.fenratix.android.invittotarget;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.c.f;
import io.reactivex.e.a;
import io.reactivex.g_2;
import io.reactivex.h_2;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.api.ApiObserver;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Session;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserResultPaginatedReply;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.cases.CasesManager;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.GroupEntry;
import net.fenratix.android.mvp.BasePresenter;
import net.fenratix.android.mvp.BaseView;
import net.fenratix.android.network.NetworkManager;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsManager;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupEntriesResponse;

/**
 * Handles logic for view displaying target members with divisions such as:
 * "Your Connections", "Your Group", "All Members", "All Invited", etc...
 */
class InviteToTargetPresenter extends BasePresenter implements MemberAdapter.MemberAdapterListener {
    /**
     * Casts the view to InviteToTargetView and hands it to attachAndRender, so a view of any other
     * type fails here with a ClassCastException.
     */
    @Override
    public void attachView(@NonNull Object view) {
        this.attachAndRender((InviteToTargetView) view);
    }

    /**
     * Loading starts here, before any view is attached. That is why every render step checks
     * getView for null, and why attachAndRender restores the loading indicator and tabs when the
     * view arrives later.
     */
    InviteToTargetPresenter(String targetJson, boolean canInvite) {
        loadTarget(targetJson, canInvite);
    }

    // Set when the case's members could not be fetched; save then sends nothing rather than
    // overwrite them with a selection that lacks them.
    private boolean membersUnknown;

    /**
     * Set the current view and render UI
     *
     * @param view InviteToTargetView
     */
    public void attachAndRender(@NonNull InviteToTargetView view) {
        // Must run first so that getView returns this view for the calls below. buildTabTitles
        // also reads state, which the constructor has already set.
        super.attachView(view);

        // The loading indicator shows while tasks.d() is above zero. selectTab uses the same test
        // to ignore tab changes, so the indicator is visible exactly while taps on tabs have no
        // effect.
        if(tasks.d() > 0) {
            ((InviteToTargetView) getView()).showLoading();
        }
        ((InviteToTargetView) getView()).setTabs(buildTabTitles());
    }

    /**
     * The JSON is parsed twice: once as a BaseTarget only to read its type, then again as the
     * concrete Case or Group. Any type other than CASE takes the group path.
     */
    private void loadTarget(String targetJson, boolean canInvite) {
        BaseTarget baseTarget = ApiClient.getGson().fromJson(targetJson, BaseTarget.class);
        if(baseTarget.getTargetType() == Typeable.TargetType.CASE) {
            Case targetCase = ApiClient.getGson().fromJson(targetJson, Case.class);

            // State is created before the requests so the combine lambda and every render method
            // can cast and use it. The second argument is true here and false in the group branch.
            state = new InviteToTargetState(targetCase, true, canInvite);

            // Five replies feed the lambda below, in order: the case, its current members, the
            // first page of connections, the current user's groups, and all members. An id that
            // contains "local" in any case, such as "Local-7", skips the network and wraps the
            // target held by the case itself. Members already present on the parsed case are
            // wrapped directly instead of being fetched.
            tasks.a(

                    g_2.a(
                            targetCase.getId().toLowerCase().contains("local") ? g_2.b(new ResponseReply<>(((FeedTarget)targetCase).getTarget())) : CasesManager.fetchCase(targetCase.getId()), //case
                            ((targetCase.getMembers() == null) ?
                                    //no members given with the case
                                    CasesManager.fetchCaseMembers(targetCase.getId()).e(e -> {
                                // A failed member fetch becomes an empty reply, so the other four
                                // requests can still combine and the initial selection is simply
                                // empty; membersUnknown keeps save from writing it to the case.
                                membersUnknown = true;
                                return new ResultPaginatedReply<>();
                            }) : wrapInReply(targetCase.getMembers())), //current case members
                            NetworkManager.fetchConnections(1), //connections
                            NetworkManager.fetchGroups(Session.getInstance().getCurrentUser()), //groups
                            NetworkManager.fetchAllMembers(), //all members
                            (caseResponseReply, casePaginatedReply, connectionPaginatedReply, groupsReply, userResultPaginatedReply) -> { //transform

                                ((InviteToTargetState) state).setTarget((BaseTarget) caseResponseReply.getResult());

                                ((InviteToTargetState) state).setConnections(new ArrayList<>(connectionPaginatedReply.getResults()));

                                //current case members become the initial selection
                                if(casePaginatedReply.getResults() != null && casePaginatedReply.getResults().size() > 0) {
                                    ((InviteToTargetState) state).selectMembers(new ArrayList<>(casePaginatedReply.getResults()));
                                }
                                else {
                                    ((InviteToTargetState) state).selectMembers(new ArrayList<>());
                                }

                                //all members
                                ((InviteToTargetState) state).setAllMembers(new ArrayList<>(userResultPaginatedReply.getResults()));

                                //update view
                                if(getView() != null) {
                                    ((InviteToTargetView) getView()).setMembers(InviteToTargetAdapterType.AllMembers, ((InviteToTargetState) state).getAllMembers());
                                }

                                //groups
                                g_2.a(((GroupEntriesResponse) groupsReply.getResult()).getEntries()) // through all organizations
                                        .c((f<GroupEntry<Typeable>, Typeable>) GroupEntry::getGroups) //extract groups list
                                        .h() //list of all groups
                                        .a(groupsList -> {

                                                    ((InviteToTargetState) state).setGroups(new ArrayList<>(groupsList));

                                                    // The groups list is built from the entries of every
                                                    // organization in the reply. It may be delivered
                                                    // after the view has gone, so the view update is
                                                    // skipped then, but the state is still set.
                                                    if(getView() != null) {
                                                        ((InviteToTargetView) getView()).setMembers(InviteToTargetAdapterType.Groups, ((InviteToTargetState) state).getGroups());
                                                    }

                                                }
                                        );

                                //update UI
                                refreshList();
                                // refreshList, refreshTabs and updateHints each return early when
                                // no view is attached, so calling them from inside the lambda is
                                // harmless before attach or after detach.
                                refreshTabs();
                                updateHints();

                                // The returned Reply carries no data. Everything the screen needs
                                // has already been written to state, so the observer only uses it
                                // as a completion signal.
                                return new Reply();
                            })
                    .c(new ApiObserver<Reply>((BaseView) getView()) {
                        @Override
                        protected void onSuccess(Reply reply) {
                            // When the view is gone, only tasks.c() runs. Both callbacks call
                            // tasks.c() on every exit path.
                            if(InviteToTargetPresenter.this.getView() == null) {
                                tasks.c();
                                return;
                            }
                            //update UI
                            ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideLoading();
                            ((InviteToTargetView) InviteToTargetPresenter.this.getView()).setTabs(buildTabTitles());
                            ((InviteToTargetView) InviteToTargetPresenter.this.getView()).setInvitedMembers(((InviteToTargetState) state).isCase());
                            tasks.c();
                        }
                        @Override
                        public void onFailure(Throwable e) {
                            // A failure only hides the loading indicator. Any state set before the
                            // failure is kept, and tabs that were never loaded stay empty.
                            if(InviteToTargetPresenter.this.getView() == null) {
                                tasks.c();
                                return;
                            }
                            ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideLoading();
                            tasks.c();
                        }
                    }));

        }
        else {
            // Group target: the group's own members stand in as the Connections list and are
            // filtered on the device, while member searches go to the group.
            Group targetGroup = ApiClient.getGson().fromJson(targetJson, Group.class);

            state = new InviteToTargetState(targetGroup, false, canInvite);

            // Three replies feed the lambda: the group's members, the group's searchable members
            // with no query, and its pending invites. The invites reference users by id, so the
            // users included in that reply are cached first.
            tasks.a(g_2.a(
                    GroupsManager.fetchMembers(targetGroup),
                    GroupsManager.searchMembers(targetGroup, null),
                    GroupsManager.fetchInvites((BaseTarget)targetGroup),
                    (groupMembersList, allMembers, groupInvites) -> {

                        //map GroupInviteEntry to BasicUser
                        net.fenratix.android.UserCache.addUsers(((GroupsManager.GroupInvitedResultPaginatedReply) groupInvites.getResult()).getIncludedUsers());
                        // Each invite is resolved to a user through UserCache. Invites whose user
                        // is not in the cache are skipped and never become selected.
                        for(GroupsManager.GroupInviteEntry groupInviteEntry : ((GroupsManager.GroupInvitedResultPaginatedReply) groupInvites.getResult()).getResults()) {
                            BasicUser invitedUser = net.fenratix.android.UserCache.getUser(groupInviteEntry.getUserId());
                            // An invited user who already appears in the members list is selected
                            // only when that member record is not passive; an invited user outside
                            // the list is always selected. Example: user U is a passive member and
                            // user V is not a member, both invited, so only V is selected.
                            // contains and indexOf rely on BasicUser equality.
                            if(invitedUser != null) {

                                //if member is in group members list, set original selection
                                if(groupMembersList.getResults().contains(invitedUser)) {

                                    //select only if not passive
                                    if(!((BasicUser) groupMembersList.getResults().get(groupMembersList.getResults().indexOf(invitedUser))).isPassive()) {
                                        ((InviteToTargetState) state).select(invitedUser);
                                    }
                                }
                                else {
                                    ((InviteToTargetState) state).select(invitedUser);
                                }
                            }
                        }
                        //keep the initial selection
                        ((InviteToTargetState) state).setOriginalSelection(((InviteToTargetState) state).getSelectedMembers());

                        //to retain original lists for on-device filtering
                        ((InviteToTargetState) state).setConnections(new ArrayList<>(groupMembersList.getResults()));
                        ((InviteToTargetState) state).setAllMembers(new ArrayList<>(allMembers.getResults()));

                        tasks.c();

                        //update UI
                        refreshList();
                        refreshTabs();
                        updateHints();

                        // The string is only a completion value. onResult casts it and otherwise
                        // ignores it.
                        return "";
                    }
            ).c(new a() {
                @Override
                public void a_(Object o) {
                    // Forwards each emitted value to onResult, which does the UI work.
                    onResult((String) o);
                }

                @Override
                public void a(Throwable t) {
                    // tasks.c() runs before the view check so the counter tested in selectTab and
                    // attachAndRender is adjusted even when no view is attached.
                    tasks.c();
                    if(InviteToTargetPresenter.this.getView() == null) {
                        return;
                    }
                    ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideLoading();
                }

                // Completion needs no handling because onResult already hid the loading indicator.
                @Override
                public void c_() {

                }

                // Mirrors the case path's onSuccess: it hides loading, rebuilds the titles with
                // the selection count, and reports to the view whether the target is a case.
                public void onResult(String reply) {
                    tasks.c();
                    if(getView() == null) {
                        return;
                    }

                    ((InviteToTargetView) getView()).hideLoading();
                    ((InviteToTargetView) getView()).setTabs(buildTabTitles());
                    ((InviteToTargetView) getView()).setInvitedMembers(((InviteToTargetState) state).isCase());
                }
            }));

        }

    }

    /**
     * Lets members that came with the case fill the same slot as a fetched members reply. The
     * given list is set into the reply as is.
     */
    private h_2<ResultPaginatedReply<NetworkMember>> wrapInReply(List<NetworkMember> input) {
        ResultPaginatedReply<NetworkMember> reply = new ResultPaginatedReply<>();
        reply.setResults(input);
        return g_2.b(reply);
    }

    /**
     * Handles logic for setting search query
     *
     * @param query search text
     */
    void setSearchQuery(String query) {
        ((InviteToTargetState) state).setQuery(query);

        //clear visited tabs
        ((InviteToTargetState) state).clearRefreshedTabs();

        // Every tab's refreshed flag is cleared first. The current tab re-renders or re-queries
        // now, and the other tabs do so when they are next selected.
        refreshList();
    }

    /**
     * Handles logic for building tab titles
     *
     * @return list of tab titles
     */
    private List<String> buildTabTitles() {
        // Cases get four titles (connections, groups, all members, invited), group targets get
        // three with no groups tab. The Invited tab therefore sits at index 3 or 2, matching
        // refreshTabs and selectTab.
        ArrayList<String> titles = new ArrayList<>(4);
        titles.add(((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_connections));

        if(((InviteToTargetState) state).isCase()) {
            titles.add(((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_groups));
        }
        titles.add(((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_all_members));
        titles.add(getInvitedTabTitle());
        return titles;
    }

    /**
     * Handles logic for selecting tab
     *
     * @param selectedTab index of Tab selected
     */
    void selectTab(int selectedTab) {
        // Tab index maps to list type by target kind. For a case, 0 is Colleagues, 1 Groups, 2
        // AllMembers and 3 Invited. For a group, 0 is Colleagues, 1 AllMembers and 2 Invited. An
        // index matching none of these leaves the type unchanged but still refreshes.
        if(tasks.d() == 0) {
            if(selectedTab == 0) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.Colleagues);
            }
            else if(selectedTab == 1 && ((InviteToTargetState) state).isCase()) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.Groups);
            }
            else if(selectedTab == 1) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.AllMembers);
            }
            else if(selectedTab == 2 && ((InviteToTargetState) state).isCase()) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.AllMembers);
            }
            else if(selectedTab == 2) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.Invited);
            }
            else if(selectedTab == 3) {
                ((InviteToTargetState) state).setCurrentType(InviteToTargetAdapterType.Invited);
            }

            // Renders the list for the new type before the hints, which also depend on the type.
            refreshList();

            //update hints
            updateHints();
        }
    }

    /**
     * Updates hints in view
     */
    private void updateHints() {
        // Chooses a search hint, a header hint and an optional select-all label for the current
        // type. Labels left null are passed on to showHints as null.
        if(getView() == null)
        {
            return;
        }

        String searchLabel;
        String hintLabel = null;
        String selectLabel = null;

        switch(((InviteToTargetState) state).getCurrentType()) {
            case AllMembers:
                hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_suggested_members);
                searchLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_search_all_members);
                break;
            case Invited:
                // && binds tighter than ||, so this reads: no case (a group target), or a case
                // that is published and saved on done. Published without save-on-done takes the
                // next branch, and an unpublished case falls to the last one. The next branch only
                // reads getCase when it is non-null, because a null case is caught here.
                if(((InviteToTargetState) state).getCase() == null || ((InviteToTargetState) state).getCase().isPublished() && ((InviteToTargetState) state).isSaveOnDone()) {
                    hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_changes_will_be_made_press_done);
                }
                else if(((InviteToTargetState) state).getCase().isPublished() && !((InviteToTargetState) state).isSaveOnDone()) {
                    hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_changes_will_be_made_save_case);
                }
                else {
                    hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_invites_will_be_sent_once_published);
                }

                searchLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_search_all_invited);
                break;
            case Groups:
                hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_your_groups);
                searchLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_search_all_groups);
                // Shows "select all" while any group is unselected, otherwise "select none". This
                // is the same test toggleSelectAll uses to choose its action.
                selectLabel = ((InviteToTargetView) getView()).getLocalizedString(hasUnselectedGroups() ? R.string.case_members_select_all : R.string.case_members_select_none);
                break;
            case Colleagues:
                hintLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_your_connections);
                searchLabel = ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_search_all_connections);
                // No select label appears for an empty connections list. Passive connections never
                // count as unselected, so a list whose only unselected members are passive shows
                // "select none".
                if(((InviteToTargetState) state).getConnections().size() != 0) {
                    selectLabel = ((InviteToTargetView) getView()).getLocalizedString(hasUnselectedConnections()
                            ? R.string.case_members_select_all
                            : R.string.case_members_select_none);
                }
                break;
            // Only the search label is cleared here; the other two labels are already null.
            default:
                searchLabel = null;
                break;
        }

        ((InviteToTargetView) getView()).showHints(searchLabel, hintLabel, selectLabel);
    }

    /**
     * Gets Localized title for "Invited" tab
     *
     * @return Localized title
     */
    private String getInvitedTabTitle() {
        // With a selection, the count is formatted into the title; for example, 5 selected members
        // gives case_members_x_invited with 5. getString with arguments is reached through a cast,
        // so the view must be an InviteToTargetActivity.
        if(state != null && ((InviteToTargetState) state).getSelectedCount() != 0) {
            return ((InviteToTargetActivity) getView()).getString(R.string.case_members_x_invited, ((InviteToTargetState) state).getSelectedCount());
        }
        else {
            return ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_invited);
        }
    }

    /**
     * Refreshes title for "Invited" tab
     */
    private void refreshTabs() {
        // Only the Invited title changes with the selection, so only that tab is retitled, at
        // index 3 for cases and 2 for groups.
        if(getView() == null) {
            return;
        }

        ((InviteToTargetView) getView()).setTabTitle(((InviteToTargetState) state).isCase() ? 3 : 2, getInvitedTabTitle());
    }

    /**
     * Handles logic for toggling select all members
     */
    void toggleSelectAll() {
        // On the Groups and Colleagues tabs this selects the whole list when anything in it is
        // unselected, and otherwise deselects the whole list. On other tabs only the titles and
        // hints refresh.
        if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.Groups) {

            if(!hasUnselectedGroups()) {
                ((InviteToTargetState) state).deselectMembers(((InviteToTargetState) state).getGroups());
            }
            else {
                ((InviteToTargetState) state).selectMembers(((InviteToTargetState) state).getGroups());
            }

            ((InviteToTargetView) getView()).setMembers(InviteToTargetAdapterType.Groups, ((InviteToTargetState) state).getGroups());
        }
        else if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.Colleagues) {

            // The check ignores passive connections, but selectMembers is then given the whole
            // connections list.
            if(hasUnselectedConnections()) {
                ((InviteToTargetState) state).selectMembers(((InviteToTargetState) state).getConnections());
            }
            else {
                ((InviteToTargetState) state).deselectMembers(((InviteToTargetState) state).getConnections());
            }

            ((InviteToTargetView) getView()).setMembers(InviteToTargetAdapterType.Colleagues, ((InviteToTargetState) state).getConnections());
        }
        // The Invited count and the select-all label both depend on the selection that just
        // changed.
        refreshTabs();
        updateHints();

        //Invited tab needs refreshing
        ((InviteToTargetState) state).invalidateTab(3);
    }

    /**
     * Returns result to activity
     */
    private void finishWithResult() {
        // The caller receives the state's target serialized to JSON under this extra key, with
        // RESULT_OK, and the activity then closes.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.CaseJson", ApiClient.getGson().toJson(((InviteToTargetState) state).getTarget()));
        ((InviteToTargetActivity) getView()).setResult(Activity.RESULT_OK, returnIntent);
        ((InviteToTargetActivity) getView()).finish();
    }

    /**
     * Handles logic for editing / updating case with list of invites
     */
    void save() {
        ((InviteToTargetView) getView()).showProgress();

        //case targets are saved with their members, group targets send invites
        Case targetCase = ((InviteToTargetState) state).getCase();

        // A case is saved with its members, while a group target sends invites instead.
        if(targetCase != null) {
            // The screen stays open with the current selection, and only a generic error is shown.
            if(membersUnknown) {
                ((InviteToTargetView) getView()).hideProgress();
                ((InviteToTargetActivity) getView()).showGenericError();
                return;
            }

            //overwrite case members with the selection
            targetCase.setMembers(((InviteToTargetState) state).getSelectedMembers());

            // With save-on-done, the case is updated on the server, and the second argument is
            // true only when the status equals "published". Otherwise the edited case is only
            // returned to the caller to save later.
            if(((InviteToTargetState) state).isSaveOnDone()) {

                tasks.a(CasesManager.updateCase(targetCase, "published".equals(targetCase.getStatus())).c(new a() {
                    @Override
                    public void a_(Object o) {
                        onResult((ResponseReply<Case>) o);
                    }

                    // On failure, progress is hidden and the error shown while the screen stays
                    // open, so the user can retry.
                    @Override
                    public void a(Throwable t) {
                        if(getView() == null) {
                            return;
                        }

                        ((InviteToTargetView) getView()).hideProgress();
                        ((InviteToTargetActivity) getView()).showError(t.getLocalizedMessage());
                    }

                    @Override
                    public void c_() {

                    }

                    // Only after a successful update is the result returned and the screen closed.
                    public void onResult(ResponseReply<Case> t) {
                        if(getView() == null) {
                            return;
                        }

                        ((InviteToTargetView) getView()).hideProgress();
                        finishWithResult();
                    }
                }));
            }
            else {
                finishWithResult();
            }

            return;
        }
        else {
            // Invites go out only when the selection differs from the original one. With no
            // changes the screen closes without setting a result.
            if(((InviteToTargetState) state).hasChanges()) {

                tasks.a(GroupsManager.sendInvites(((InviteToTargetState) state).getTarget(), ((InviteToTargetState) state).getSelectedMembers()).c(
                        new a() {
                            @Override
                            public void a_(Object o) {
                                onResult((Reply)o);
                            }

                            @Override
                            public void a(Throwable t) {
                                // Progress stays visible when no view is attached, since there is
                                // nothing left to update.
                                if(getView() == null) {
                                    return;
                                }

                                ((InviteToTargetActivity) InviteToTargetPresenter.this.getView()).showError(t.getLocalizedMessage());
                                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideProgress();
                            }

                            @Override
                            public void c_() {

                            }

                            public void onResult(Reply response) {
                                if(getView() == null) {
                                    return;
                                }

                                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideProgress();
                                // Uses the singular text when exactly one member is selected and
                                // the plural for any other count, zero included.
                                Toast.makeText((InviteToTargetActivity) InviteToTargetPresenter.this.getView(), ((InviteToTargetView) InviteToTargetPresenter.this.getView()).getLocalizedString(((InviteToTargetState) state).getSelectedCount() != 1 ? R.string.resource_members_invites_sent : R.string.resource_members_invite_sent), Toast.LENGTH_LONG).show();
                                ((InviteToTargetActivity) getView()).finish();
                            }
                        }
                ));
            }
            else {
                ((InviteToTargetActivity) getView()).finish();
            }

        }

    }

    /**
     * Updates member list with data from Groups
     */
    private void loadGroups() {
        // Groups search covers both the "groups" and "institutions" types, with results shown in
        // the Groups list.
        List<String> targetTypes = new ArrayList<>(2);
        targetTypes.add("groups");
        targetTypes.add("institutions");
        loadMembers(targetTypes, InviteToTargetAdapterType.Groups);
    }

    /**
     * Updates member list with data from Users
     */
    private void loadUsers() {
        // Users search, with results shown in the AllMembers list.
        List<String> targetTypes = new ArrayList<>(1);
        targetTypes.add("users");
        loadMembers(targetTypes, InviteToTargetAdapterType.AllMembers);
    }

    /**
     * Updates member list with search results of the given types
     */
    private void loadMembers(List<String> targetTypes, InviteToTargetAdapterType adapterType) {
        //load members filtered
        tasks.a(NetworkManager.search(((InviteToTargetState) state).getQuery(), targetTypes).c(new a() {
            // Forwards each search reply to onResult.
            @Override
            public void a_(Object o) {
                onResult((ResultPaginatedReply<NetworkMember>)o);
            }

            @Override
            public void a(Throwable t) {
                // On failure the tab is not marked refreshed, so the next refreshList for it tries
                // the search again.
                tasks.c();
                if(getView() == null) {
                    return;
                }

                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideSearchProgress();
                ((InviteToTargetActivity)InviteToTargetPresenter.this.getView()).showError(t.getLocalizedMessage());
            }

            @Override
            public void c_() {

            }

            public void onResult(ResultPaginatedReply<NetworkMember> result) {
                // The tab is marked refreshed through the type's ordinal, which matches the
                // indices refreshList checks (Colleagues 0, Groups 1, AllMembers 2, Invited 3). It
                // is marked even when no view is attached, so those results are not fetched again
                // until the flags are cleared.
                tasks.c();

                List<NetworkMember> members = result.getResults();

                List<NetworkMember> newMembers = new ArrayList<>();
                // The adapter gets its own list rather than the reply's list.
                newMembers.addAll(members);
                ((InviteToTargetState) state).setTabRefreshed(adapterType.ordinal());

                if(InviteToTargetPresenter.this.getView() == null)
                {
                    return;
                }

                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).setMembers(adapterType, newMembers);
                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideSearchProgress();
            }
        }));
    }

    /**
     * Updates member list with matching members of the target group
     */
    private void loadGroupMembers() {
        // Only called when the target is a Group, which refreshList checks. It searches that
        // group's members with the current query and shows the hits in the AllMembers list.
        tasks.a(GroupsManager.searchMembers((Group) ((InviteToTargetState) state).getTarget(), ((InviteToTargetState) state).getQuery()).c(new a() {
            @Override
            public void a_(Object o) {
                onResult((UserResultPaginatedReply)o);
            }

            @Override
            public void a(Throwable t) {
                tasks.c();
                if(getView() == null) {
                    return;
                }

                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideSearchProgress();
                ((InviteToTargetActivity)InviteToTargetPresenter.this.getView()).showError(t.getLocalizedMessage());
            }

            @Override
            public void c_() {

            }

            public void onResult(UserResultPaginatedReply result) {
                tasks.c();

                List<BasicUser> members = result.getResults();

                List<NetworkMember> newMembers = new ArrayList<>();
                // Copying through a fresh list lets the BasicUser results be added to a list of
                // NetworkMember.
                newMembers.addAll(new ArrayList<>(members));
                ((InviteToTargetState) state).setTabRefreshed(InviteToTargetAdapterType.AllMembers.ordinal());

                if(InviteToTargetPresenter.this.getView() == null)
                {
                    return;
                }

                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).setMembers(InviteToTargetAdapterType.AllMembers, newMembers);
                ((InviteToTargetView) InviteToTargetPresenter.this.getView()).hideSearchProgress();
            }
        }));
    }

    /**
     * Filter member list with query
     */
    private List<NetworkMember> filterMembers(List<NetworkMember> members, String query) {
        // A null list passes through as null, so setMembers may receive null.
        if(members == null) {
            return null;
        }
        // Keeps members whose display name contains every space-separated word of the query,
        // ignoring case. Example: "Ann Lee" splits into "ann" and "lee", so "Lee, Annabel" is kept
        // and "Ann Smith" is dropped. Null entries leave the result true and are kept. The query
        // must be non-null, which callers ensure by testing it with TextUtils.isEmpty first.
        return (List) g_2.a(members).a(
                (io.reactivex.c.j<NetworkMember>) member -> {
                    String[] split = query.toLowerCase().split(" ");
                    boolean result = true;

                    for(String q : split) {
                        if(member != null) {
                            result &= member.getDisplayName().toLowerCase().contains(q);
                        }
                    }

                    return result;
                }
        ).h().a();
    }

    /**
     * Returns true if connections list has unselected entries
     *
     * @return true if any items unselected
     */
    private boolean hasUnselectedConnections() {
        // With no connections loaded, nothing counts as unselected.
        if(((InviteToTargetState) state).getConnections() == null) {
            return false;
        }

        for(NetworkMember member : ((InviteToTargetState) state).getConnections()) {
            //if not selected and not passive user...
            if(!((InviteToTargetState) state).isSelected(member) && !(member instanceof BasicUser && ((BasicUser)member).isPassive())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if groups list has unselected entries
     *
     * @return true if any items unselected
     */
    private boolean hasUnselectedGroups() {
        // Unlike connections, every unselected group counts, with no passive check.
        if(((InviteToTargetState) state).getGroups() == null) {
            return false;
        }

        for(NetworkMember member : ((InviteToTargetState) state).getGroups()) {
            if(!((InviteToTargetState) state).isSelected(member)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes list when tab selected or state changes
     * (tab indices follow the InviteToTargetAdapterType ordinals)
     */
    private void refreshList() {
        // Each tab renders at most once until its refreshed flag is cleared, either by
        // setSearchQuery for all tabs or by invalidateTab for the Invited tab. Later calls for a
        // refreshed tab return immediately.
        if(getView() == null) {
            return;
        }

        //connections: filtered on device
        if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.Colleagues) {

            if(((InviteToTargetState) state).isTabRefreshed(0)) {
                return;
            }

            // Connections are always filtered on the device, and the tab is marked refreshed at
            // once because no request is involved.
            if(!TextUtils.isEmpty(((InviteToTargetState) state).getQuery())) {
                ((InviteToTargetView) getView()).hideSearchProgress();
                ((InviteToTargetView) getView()).setMembers(((InviteToTargetState) state).getCurrentType(), filterMembers(((InviteToTargetState) state).getConnections(), ((InviteToTargetState) state).getQuery()));
                ((InviteToTargetState) state).setTabRefreshed(0);
            }
            else {
                ((InviteToTargetView) getView()).hideSearchProgress();
                ((InviteToTargetView) getView()).setMembers(((InviteToTargetState) state).getCurrentType(), ((InviteToTargetState) state).getConnections());
                ((InviteToTargetState) state).setTabRefreshed(0);
            }
        }
        //query all members from backend, reset to default
        else if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.AllMembers) {
            // With a query, AllMembers searches the server, and the tab is marked refreshed only
            // when that reply arrives. Without a query it shows the list loaded at start.
            if(((InviteToTargetState) state).isTabRefreshed(2)) {
                return;
            }

            if(!TextUtils.isEmpty(((InviteToTargetState) state).getQuery())) {
                //group target: search the group's members
                if(((InviteToTargetState) state).getTarget() instanceof Group) {
                    // A group target searches only within the group, while a case target searches
                    // all users.
                    loadGroupMembers();
                }
                else {
                    loadUsers();
                }
            }
            else {
                ((InviteToTargetView) getView()).setMembers(((InviteToTargetState) state).getCurrentType(), ((InviteToTargetState) state).getAllMembers());
                ((InviteToTargetState) state).setTabRefreshed(2);
            }
        }
        //groups: query backend when filtered
        else if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.Groups) {

            if(((InviteToTargetState) state).isTabRefreshed(1)) {
                return;
            }

            if(!TextUtils.isEmpty(((InviteToTargetState) state).getQuery())) {

                // A query searches the server for groups and institutions; without one, the groups
                // loaded at start are shown.
                loadGroups();
            }
            else {
                ((InviteToTargetView) getView()).setMembers(((InviteToTargetState) state).getCurrentType(), ((InviteToTargetState) state).getGroups());
                ((InviteToTargetState) state).setTabRefreshed(1);
            }
        }
        else if(((InviteToTargetState) state).getCurrentType() == InviteToTargetAdapterType.Invited) {

            // The Invited tab shows the current selection and is rebuilt whenever invalidateTab
            // clears its flag after a selection change.
            if(((InviteToTargetState) state).isTabRefreshed(3)) {
                return;
            }

            List<NetworkMember> list = ((InviteToTargetState) state).getSelectedMembers();

            if(!TextUtils.isEmpty(((InviteToTargetState) state).getQuery())) {
                // A query narrows the selection on the device using the same word matching as
                // connections.
                list = filterMembers(list, ((InviteToTargetState) state).getQuery());
            }

            ((InviteToTargetView) getView()).setInvitedHintVisible(((InviteToTargetState) state).isInvitedHintVisible());
            ((InviteToTargetView) getView()).setMembers(((InviteToTargetState) state).getCurrentType(), list);

            //mark as visited
            ((InviteToTargetState) state).setTabRefreshed(3);
        }
    }

    @Override
    public void onItemClick(NetworkMember member, MemberAdapter adapter) {
        // A tap toggles the member in the selection. The Invited tab is invalidated so it rebuilds
        // the next time it is shown.
        if(((InviteToTargetState) state).isSelected(member)) {
            ((InviteToTargetState) state).deselect(member);
        }
        else {
            ((InviteToTargetState) state).select(member);
        }

        //Re-check list invites
        ((InviteToTargetState) state).invalidateTab(3);

        //update hints
        updateHints();

        //update counter
        refreshTabs();
    }

    @Override
    public boolean isItemSelected(NetworkMember member, MemberAdapter adapter) {
        // Returns false before state exists.
        return state != null && ((InviteToTargetState) state).isSelected(member);
    }

    @Override
    public String getEmptyTitle(MemberAdapter adapter) {
        //Get Correct Localizable Strings Based on State
        boolean filtered = !TextUtils.isEmpty(((InviteToTargetState) state).getQuery());
        // The "in search" title is used for Colleagues only when a query is set and connections
        // exist; otherwise the no-colleagues title is used. Groups and AllMembers always use their
        // search titles, and Invited plus any other type use the search title only when a query is
        // set and something is selected.
        switch(adapter.getType()) {
            case Colleagues:
                return ((InviteToTargetView) getView()).getLocalizedString(filtered && ((InviteToTargetState) state).getConnections().size() > 0 ?
                        R.string.case_members_no_connections_title_in_search :
                        R.string.case_members_no_colleagues_title);
            case Groups:
                return ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_no_groups_title_in_search);
            case AllMembers:
                return ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_no_members_title_in_search);
            case Invited:
            default:
                return ((InviteToTargetView) getView()).getLocalizedString(filtered && ((InviteToTargetState) state).getSelectedCount() > 0 ?
                        R.string.case_members_no_invites_title_in_search :
                        R.string.case_members_no_invites_title);
        }
    }

    @Override
    public String getEmptySubtitle(MemberAdapter adapter) {
        //Get Correct Localizable Strings Based on State
        boolean filtered = !TextUtils.isEmpty(((InviteToTargetState) state).getQuery());
        // Chooses subtitles by the same rules as getEmptyTitle, so a title and its subtitle always
        // match.
        switch(adapter.getType()) {
            case Colleagues:
                return ((InviteToTargetView) getView()).getLocalizedString(filtered && ((InviteToTargetState) state).getConnections().size() > 0 ?
                        R.string.case_members_no_connections_subtitle_in_search :
                        R.string.case_members_no_colleagues_subtitle);
            case Groups:
                return ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_no_groups_subtitle_in_search);
            case AllMembers:
                return ((InviteToTargetView) getView()).getLocalizedString(R.string.case_members_no_members_subtitle_in_search);
            case Invited:
            default:
                return ((InviteToTargetView) getView()).getLocalizedString(filtered && ((InviteToTargetState) state).getSelectedCount() > 0 ?
                        R.string.case_members_no_invites_subtitle_in_search :
                        R.string.case_members_no_invites_subtitle);
        }
    }

    /**
     * Nothing is released here. Each callback above checks getView for null itself.
     */
    @Override
    protected void onDetach() {

    }

    /**
     * The order of these constants is meaningful: their ordinals 0 to 3 are the indices that
     * refreshList, loadMembers and invalidateTab use for the refreshed flags, so reordering them
     * would mix up which tab is marked as loaded.
     */
    enum InviteToTargetAdapterType {
        Colleagues, Groups, AllMembers, Invited
    }
}
