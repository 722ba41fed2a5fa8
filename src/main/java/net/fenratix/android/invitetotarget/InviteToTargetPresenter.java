/*
 * Drives the invite screen for either a Case or a Group. The constructor starts loading the
 * target's data, and one InviteSelection holds both what was fetched and which members are picked;
 * the view and the MembersAdapter rows read back from it. For a Case, five requests are combined
 * and onCaseLoaded fills the selection. Any other target is cast to Group, and three requests feed
 * onGroupInvitesLoaded. Tab switches, queries and row taps change the selection, then refreshList,
 * updateTitle and updateActionButtons redraw from it, and per-tab loaded flags keep a tab from
 * being redrawn or searched twice. saveInvites either stores the picked members as the case's
 * viewers or sends group invites, then closes the activity.
 */
package net.fenratix.android.invitetotarget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserResultPaginatedReply;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupEntriesResponse;

import app.network.follows.FollowRepository;

import mvp.ListPresenter;

@SuppressWarnings( {"SameParameterValue", "ConstantConditions"})
class InviteToTargetPresenter extends ListPresenter<InviteSelection, InviteView> implements MembersAdapter.Listener {

    // Ordinals index the selection's per-tab loaded flags. The on-screen tab positions differ from
    // these ordinals when the Groups tab is hidden; onTabSelected maps between them.
    enum Tab {Colleagues, Groups, AllMembers, Invited}

    // Used only to look up the cached current user, whose id keys the group entries request for a
    // case.
    private final Application application;
    // Created synchronously in loadTarget from the constructor, so it exists before any request
    // callback or adapter call reads it.
    private InviteSelection selection;
    // Set when the case's members could not be fetched; Done then saves nothing rather than
    // overwrite them with a selection that lacks them.
    private boolean membersUnknown;

    // Loading starts before any view is attached; if a request is still pending when a view
    // attaches, attachView shows progress again.
    InviteToTargetPresenter(Application application, BaseTarget target, boolean uploadWhenDone) {
        this.application = application;
        loadTarget(target, uploadWhenDone);
    }

    // With nothing selected it returns the plain Invited string in upper case. Otherwise the count
    // is formatted into case_members_x_invited, so 3 picked members gives that string with 3. The
    // count form calls getString on the activity, so the view has to be the
    // InviteToTargetActivity.
    private String buildInvitedTitle() {
        return selection == null || selection.getSelectedCount() == 0 ? view().getStringResource(R.string.case_members_invited).toUpperCase() : ((InviteToTargetActivity) view()).getString(R.string.case_members_x_invited, selection.getSelectedCount());
    }

    // Receives the group targets that onCaseLoaded pulls out of the group entries, copies them
    // into the selection and shows them on the Groups tab.
    private void onGroupsLoaded(List groups) throws Exception {
        selection.setGroupMembers(new ArrayList<>(groups));
        view().showMembers(Tab.Groups, selection.getGroupMembers());
    }

    // Combiner for the five case requests. combineLatest calls it once every source has emitted,
    // and again whenever any source emits after that. It stores the fetched case, the first
    // follows page as colleagues, the viewers as members and every user as search results. It then
    // draws the All Members and Groups tabs and the current tab.
    private Reply onCaseLoaded(ResponseReply caseResp, ResultPaginatedReply membersResponse, ResultPaginatedReply followsResponse, ResponseReply groupsResponse, ResultPaginatedReply usersResponse) throws Exception {
        selection.setTarget((BaseTarget) caseResp.getResponse());

        selection.setColleagues(new ArrayList<>(followsResponse.getResults()));
        // A missing or empty viewer list still calls addMembers with an empty list, so the
        // selection goes through the same path either way; a failed fetch also sets membersUnknown.
        if (membersResponse.getResults() != null && membersResponse.getResults().size() > 0) {
            selection.addMembers(new ArrayList<>(membersResponse.getResults()));
        } else {
            selection.addMembers(new ArrayList<>());
        }
        selection.setSearchResults(new ArrayList<>(usersResponse.getResults()));

        view().showMembers(Tab.AllMembers, selection.getAllMembers());
        // fromIterable with no scheduler emits on the subscribing thread, so onGroupsLoaded
        // finishes before refreshList below runs.
        Observable.fromIterable(((GroupEntriesResponse) groupsResponse.getResponse()).getEntries()).map(GenericEntry::getTarget).toList().subscribe(this::onGroupsLoaded);
        // Runs after all lists are set, so the current tab draws from the loaded data, followed by
        // the Invited count and the action labels.
        refreshList();
        updateTitle();
        updateActionButtons();
        // The Reply carries no data; it only triggers onReply in the case observer of loadTarget.
        return new Reply();
    }

    // Combiner for the three group requests. Invited users are cached first, then the latest
    // invite per user is added as a selected User carrying its invite status. The group's members,
    // with invite statuses applied, become the colleagues list, and the unfiltered member search
    // becomes the search results.
    private String onGroupInvitesLoaded(UserResultPaginatedReply membersResponse, UserResultPaginatedReply usersResponse, ResponseReply<GroupsRepository.GroupInvitedResultPaginatedReply> invitedResponse) throws Exception {
        // Has to run before the loop, which rebuilds each invited User from the cache by id.
        UserCache.cacheUsers(invitedResponse.getResponse().getUsers());
        ArrayList<GroupsRepository.GroupInviteEntry> invited = GroupsRepository.GroupInviteEntry.latestPerUser(invitedResponse.getResponse().getResults());

        ArrayList<NetworkMember> users = GroupsRepository.GroupInviteEntry.applyInviteStatuses(membersResponse.getResults(), invitedResponse.getResponse().getResults());

        for (GroupsRepository.GroupInviteEntry entry : invited) {
            User user = new User(UserCache.getUser(entry.getUserId()));
            user.setStatus(entry.getStatus());
            selection.addMember(user);
        }
        // All Members shows the selected members, which the loop above has just filled with the
        // invited users.
        selection.setAllMembers(selection.getSelectedMembers());
        selection.setColleagues(new ArrayList<>(users));
        selection.setSearchResults(new ArrayList<>(usersResponse.getResults()));

        // Empties the disposables; onTabSelected ignores taps until this has happened.
        disposables.clear();
        refreshList();
        updateTitle();
        updateActionButtons();
        // The string is not used; it only triggers onNext in the group observer below.
        return "";
    }

    // Chooses the request set by target type. For a Case, the case itself is taken from the object
    // when its lower-cased id contains "local", and fetched from CaseRepository otherwise. Its
    // viewers come from the Case when present and are fetched when null. Both observers end by
    // hiding progress, showing the tabs and enabling the Groups tab according to getCanInvite.
    private void loadTarget(BaseTarget t, boolean uploadWhenDone) {
        if (t instanceof Case) {
            selection = new InviteSelection(t, true, uploadWhenDone);

            disposables.add(
                    Observable.combineLatest(
                            t.getId().toLowerCase().contains("local") ? Observable.just(new ResponseReply<>(((FeedTarget) t)
                                                                                                                     .toCase())) : CaseRepository.fetchCase(t.getId()),
                            ((Case) t).getViewers() == null ? CaseRepository.getNetworkMembers(t.getId()).onErrorReturn(throwable -> {
                                                                membersUnknown = true;
                                                                // The empty reply stops the failed fetch from
                                                                // failing the whole combineLatest, so the rest of
                                                                // the case data still loads.
                                                                return new ResultPaginatedReply<>();
                                                            })
                                                            : toMembersResponse(((Case) t).getViewers()),
                            FollowRepository.getUserPage(1),
                            FollowRepository.getGroupEntries(UserRepository.getCachedUser2(application).getId()),
                            FollowRepository.getAllUsers(),
                            this::onCaseLoaded)
                            .subscribeWith(new ViewObserver<Reply>(view()) {

                                // Clearing the disposables on failure lets onTabSelected respond
                                // again, and keeps attachView from showing progress.
                                @Override
                                public void afterError(Throwable t) {
                                    view().hideProgress();
                                    disposables.clear();
                                }

                                @Override
                                protected void onReply(Reply reply) {
                                    view().hideProgress();
                                    view().showTabs(buildTabTitles());
                                    view().setGroupsEnabled(selection.getCanInvite());
                                    disposables.clear();
                                }
                            })
            );
        } else {
            // Any non-Case target is treated as a Group. The streams are its current members, a
            // member search with null text and its invite list.
            selection = new InviteSelection(t, false, uploadWhenDone);
            disposables.add(

                    Observable.combineLatest(
                            GroupsRepository.getMembers((Group) t),
                            GroupsRepository.searchMembers((Group) t, null),
                            GroupsRepository.getInvitedUsers(t),
                            this::onGroupInvitesLoaded).subscribeWith(

                            new DisposableObserver<String>() {
                                @Override
                                public void onNext(String s) {
                                    // Cleared first so tab changes are accepted from here on.
                                    disposables.clear();
                                    view().hideProgress();
                                    view().showTabs(buildTabTitles());
                                    view().setGroupsEnabled(selection.getCanInvite());
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    disposables.clear();
                                    view().hideProgress();
                                }

                            })

                   );
        }
    }

    // Used for case targets: a network search limited by the "users" filter, with results shown on
    // All Members.
    private void searchUsers() {
        ArrayList<String> filter = new ArrayList<>(1);
        filter.add("users");

        searchNetwork(filter, Tab.AllMembers);
    }

    // Searches inside the group with the current text. On success, All Members is marked loaded
    // before the view check. So a result that arrives with no view attached is dropped, and the
    // tab is not searched again until onQueryChanged resets the flags.
    private void loadGroupMembers() {
        disposables.add(GroupsRepository.searchMembers((Group) selection.getTarget(), selection.getSearchText())
                                        .subscribeWith(
                                               new DisposableObserver<UserResultPaginatedReply>() {
                                                   @Override
                                                   public void onNext(UserResultPaginatedReply response) {
                                                       disposables.clear();
                                                       // The results are copied into a new list before
                                                       // being handed to the view.
                                                       ArrayList<NetworkMember> items = new ArrayList<>(new ArrayList<>(response.getResults()));
                                                       selection.markTabLoaded(Tab.AllMembers.ordinal());
                                                       if (view() == null) return;

                                                       view().showMembers(Tab.AllMembers, items);
                                                       view().hideLoading();
                                                   }

                                                   @Override
                                                   public void onComplete() {
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       disposables.clear();
                                                       if (view() == null) return;
                                                       view().hideLoading();
                                                       ((InviteToTargetActivity) view()).showError(e.getLocalizedMessage());
                                                   }
                                               }
                                        ));
    }

    // Same as searchUsers, but with the "groups" filter and results shown on the Groups tab.
    private void searchGroups() {
        ArrayList<String> filter = new ArrayList<>(1);
        filter.add("groups");

        searchNetwork(filter, Tab.Groups);
    }

    // Shared by both network searches. The text comes from the selection, and the results go to
    // the given tab, whose loaded flag is set before the view check, as in loadGroupMembers.
    private void searchNetwork(List<String> filter, Tab tab) {
        disposables.add(

                FollowRepository.searchNetworkMembers(selection.getSearchText(), filter).subscribeWith(

                        new DisposableObserver<ResultPaginatedReply<NetworkMember>>() {
                            @Override
                            public void onNext(ResultPaginatedReply<NetworkMember> response) {
                                disposables.clear();
                                ArrayList<NetworkMember> items = new ArrayList<>(response.getResults());
                                selection.markTabLoaded(tab.ordinal());
                                if (view() == null) return;

                                view().showMembers(tab, items);
                                view().hideLoading();
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                disposables.clear();
                                if (view() == null) return;
                                view().hideLoading();
                                ((InviteToTargetActivity) view()).showError(e.getLocalizedMessage());
                            }
                        }
                )

        );
    }

    // True if any colleague is neither selected nor already a member (a BasicUser with isMember).
    // For example, with A selected, B a member and C unselected it returns true; once C is
    // selected it returns false. A null list counts as nothing unselected.
    private boolean hasUnselectedConnections() {
        if (selection.getColleagues() == null) return false;

        for (NetworkMember member : selection.getColleagues()) {

            if (!selection.isSelected(member) && !(member instanceof BasicUser && ((BasicUser) member).isMember())) {
                return true;
            }
        }
        return false;
    }

    // Unlike the colleagues check, no exception is made for existing members; a null list counts
    // as nothing unselected.
    private boolean hasUnselectedGroups() {
        if (selection.getGroupMembers() == null) return false;
        for (NetworkMember member : selection.getGroupMembers()) {
            if (!selection.isSelected(member)) {
                return true;
            }
        }
        return false;
    }

    // The Invited tab sits at position 3 when Groups is shown and at 2 otherwise, matching the
    // order in buildTabTitles.
    private void updateTitle() {
        if (view() == null) return;
        view().setTabTitle(selection.getCanInvite() ? 3 : 2, buildInvitedTitle());
    }

    // Redraws only the current tab, and only while its loaded flag is clear. onQueryChanged resets
    // every flag, while selection changes clear only the Invited flag. Colleagues and Invited are
    // filtered on the device. Groups and All Members search remotely when there is text, and those
    // tabs get their flag set in the search callbacks.
    private void refreshList() {
        if (view() == null) return;
        switch (selection.getTab()) {
            case Colleagues:
                if (!selection.isTabLoaded(Tab.Colleagues.ordinal())) {
                    if (!TextUtils.isEmpty(selection.getSearchText())) {
                        view().hideLoading();
                        // Colleagues are filtered locally, so the result is shown and the tab
                        // marked loaded at once.
                        view().showMembers(selection.getTab(), filterMembers(selection.getColleagues(), selection.getSearchText()));
                        selection.markTabLoaded(Tab.Colleagues.ordinal());
                    } else {
                        view().hideLoading();
                        view().showMembers(selection.getTab(), selection.getColleagues());
                        selection.markTabLoaded(Tab.Colleagues.ordinal());
                    }
                }
                break;
            case Groups:
                if (!selection.isTabLoaded(Tab.Groups.ordinal())) {
                    if (!TextUtils.isEmpty(selection.getSearchText())) {
                        // Marked loaded only when the search answers, in searchNetwork.
                        searchGroups();
                    } else {
                        view().showMembers(selection.getTab(), selection.getGroupMembers());
                        selection.markTabLoaded(Tab.Groups.ordinal());
                    }
                }
                break;
            case AllMembers:
                if (!selection.isTabLoaded(Tab.AllMembers.ordinal())) {
                    if (!TextUtils.isEmpty(selection.getSearchText())) {
                        // Group targets search among the group's members; case targets search the
                        // whole network for users.
                        if (selection.getTarget() instanceof Group) {
                            loadGroupMembers();
                        } else {
                            searchUsers();
                        }
                    } else {
                        view().showMembers(selection.getTab(), selection.getAllMembers());
                        selection.markTabLoaded(Tab.AllMembers.ordinal());
                    }
                }
                break;
            case Invited:
                if (!selection.isTabLoaded(Tab.Invited.ordinal())) {
                    List<NetworkMember> selected = selection.getSelectedMembers();
                    if (!TextUtils.isEmpty(selection.getSearchText())) {
                        selected = filterMembers(selected, selection.getSearchText());
                    }
                    // The view gets two lists here: the search results through showInvited, and
                    // the selected members, narrowed by any search text, for the tab itself.
                    view().showInvited(selection.getSearchResults());
                    view().showMembers(selection.getTab(), selected);
                    selection.markTabLoaded(Tab.Invited.ordinal());
                }
                break;

        }
    }

    // Sets the search hint, the subtitle and the select-all label for the current tab.
    // subtitleAction stays null for All Members and Invited, and for Colleagues when that list is
    // empty.
    private void updateActionButtons() {
        if (view() == null) return;
        String searchHint = null, subtitle = null, subtitleAction = null;
        switch (selection.getTab()) {
            case Colleagues:
                subtitle = view().getStringResource(R.string.case_members_your_connections);
                searchHint = view().getStringResource(R.string.case_members_search_all_connections);
                // With no colleagues, the subtitle action stays null, so no select-all toggle is
                // offered.
                if (selection.getColleagues().size() == 0) break;
                subtitleAction = view().getStringResource(hasUnselectedConnections() ? R.string.case_members_select_all : R.string.case_members_select_none);

                break;
            case Groups:
                subtitle = view().getStringResource(R.string.case_members_your_groups);
                searchHint = view().getStringResource(R.string.case_members_search_all_groups);
                // Reads Select All while any group is unselected, and Select None once every group
                // is selected.
                subtitleAction = view().getStringResource(hasUnselectedGroups() ? R.string.case_members_select_all : R.string.case_members_select_none);

                break;
            case AllMembers:
                subtitle = view().getStringResource(R.string.case_members_suggested_members);
                searchHint = view().getStringResource(R.string.case_members_search_all_members);

                break;
            case Invited:

                // Gives three outcomes. With no case, or a published case that is uploaded on
                // Done, it says changes apply on Done. A published case that is not uploaded says
                // to save the case, and an unpublished case says invites go out once it is
                // published.
                subtitle = selection.getCase() != null && (!selection.getCase().isPublished() || !selection.isUploadWhenDone()) ?
                        selection.getCase().isPublished() && !selection.isUploadWhenDone() ? view().getStringResource(
                        R.string.case_members_changes_will_be_made_save_case) : view().getStringResource(R.string.case_members_invites_will_be_sent_once_published)
                        : view().getStringResource(R.string.case_members_changes_will_be_made_press_done);
                searchHint = view().getStringResource(R.string.case_members_search_all_invited);

                break;
        }
        view().setActionLabels(searchHint, subtitle, subtitleAction);
    }

    // Sends back the selection's target, not the case from any save reply, under the CASE extra
    // with RESULT_OK, then closes the activity.
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("net.fenratix.android.cases.CASE", selection.getTarget());
        ((InviteToTargetActivity) view()).setResult(Activity.RESULT_OK, result);
        ((InviteToTargetActivity) view()).finish();
    }

    // Wraps viewers already on the Case in a single-item stream, so combineLatest treats them like
    // a fetched page.
    private ObservableSource<ResultPaginatedReply<NetworkMember>> toMembersResponse(List<NetworkMember> networkMembers) {
        ResultPaginatedReply<NetworkMember> response = new ResultPaginatedReply<>();
        response.setResults(networkMembers);
        return Observable.just(response);
    }

    // Case-insensitive, every word must match: the filter "ann lee" keeps "Ann Leeson" but not
    // "Ann Smith". A null list returns null, and null entries are kept because no word is checked
    // against them.
    private List<NetworkMember> filterMembers(List<NetworkMember> members, String filter) {
        if (members == null) return null;

        // Every space-separated word of the filter has to appear in the display name
        return Observable.fromIterable(members)
                         .filter(member -> {
                             boolean contains = true;
                             for (String part : filter.toLowerCase().split(" ")) {
                                 if (member != null) {
                                     contains &= member.getDisplayName().toLowerCase().contains(part);
                                 }
                             }
                             return contains;
                         })
                         .toList()
                         .blockingGet();
    }

    // Returns three or four titles in the order onTabSelected maps positions: Connections, then
    // Groups only when getCanInvite, then All Members, then Invited with its count.
    private List<String> buildTabTitles() {
        ArrayList<String> titles = new ArrayList<>(4);
        titles.add(view().getStringResource(R.string.case_members_connections));
        if (selection.getCanInvite()) {
            titles.add(view().getStringResource(R.string.case_members_groups));
        }
        titles.add(view().getStringResource(R.string.case_members_all_members));
        titles.add(buildInvitedTitle());
        return titles;
    }

    // Acts only on the Colleagues or Groups tab. If anything there is unselected, the whole list
    // is added; otherwise the whole list is removed. The Invited flag is cleared so that tab is
    // rebuilt on its next visit, while the title and labels update now.
    void toggleSelectAll() {
        if (selection.getTab() == Tab.Groups) {
            if (!hasUnselectedGroups()) {
                selection.removeMembers(selection.getGroupMembers());
            } else {
                selection.addMembers(selection.getGroupMembers());
            }
            view().showMembers(Tab.Groups, selection.getGroupMembers());
        } else if (selection.getTab() == Tab.Colleagues) {
            if (hasUnselectedConnections()) {
                selection.addMembers(selection.getColleagues());
            } else {
                selection.removeMembers(selection.getColleagues());
            }
            view().showMembers(Tab.Colleagues, selection.getColleagues());
        }
        updateTitle();
        updateActionButtons();
        selection.unmarkTabLoaded(Tab.Invited.ordinal());
    }

    // Every tab's loaded flag is reset, so each tab redraws with the new text when it is next
    // shown; only the current tab refreshes now.
    void onQueryChanged(String query) {
        selection.setSearchText(query);
        selection.resetTabLoaded();
        refreshList();
    }

    // Ignored while any request is pending. Without Groups, position 2 selects Invited; with
    // Groups, position 2 selects All Members and 3 selects Invited.
    void onTabSelected(int position) {
        if (disposables.size() == 0) {
            // Positions shift by one when the Groups tab is not shown
            if (position == 0) {
                selection.setTab(Tab.Colleagues);
            } else if (position == 1 && selection.getCanInvite()) {
                selection.setTab(Tab.Groups);
            } else if (position == 1) {
                selection.setTab(Tab.AllMembers);
            } else if (position == 2 && selection.getCanInvite()) {
                selection.setTab(Tab.AllMembers);
            } else if (position == 2) {
                selection.setTab(Tab.Invited);
            } else if (position == 3) {
                selection.setTab(Tab.Invited);
            }
            refreshList();
            updateActionButtons();
        }
    }

    @Override
    public boolean isSelected(NetworkMember member, MembersAdapter adapter) {
        return selection != null && selection.isSelected(member);
    }

    // Called from a row tap. It flips this member's selection and clears the Invited flag so that
    // list is rebuilt on its next visit. The labels and count then update, while the adapter
    // rebinds the tapped row itself.
    @Override
    public void toggleMember(NetworkMember member, MembersAdapter adapter) {
        if (selection.isSelected(member)) selection.removeMember(member);
        else selection.addMember(member);
        selection.unmarkTabLoaded(Tab.Invited.ordinal());
        updateActionButtons();
        updateTitle();

    }

    // For Colleagues, the in-search wording is used only when there is search text and at least
    // one colleague; otherwise the text says there are none. Invited chooses the same way, by
    // selected count. Groups and All Members always use the in-search text.
    @Override
    public String getEmptySubtitle(MembersAdapter adapter) {
        boolean emptySearch = TextUtils.isEmpty(selection.getSearchText());
        switch (adapter.getMode()) {
            case Groups:
                return view().getStringResource(R.string.case_members_no_groups_subtitle_in_search);
            case AllMembers:
                return view().getStringResource(R.string.case_members_no_members_subtitle_in_search);
            case Colleagues:
                int subtitle = !emptySearch && selection.getColleagues().size() > 0 ? R.string.case_members_no_connections_subtitle_in_search : R.string.case_members_no_colleagues_subtitle;
                return view().getStringResource(subtitle);
            default:
                subtitle = !emptySearch && selection.getSelectedCount() > 0 ? R.string.case_members_no_invites_subtitle_in_search : R.string.case_members_no_invites_subtitle;
                return view().getStringResource(subtitle);
        }
    }

    // Chooses the title the same way getEmptySubtitle chooses the subtitle.
    @Override
    public String getEmptyTitle(MembersAdapter adapter) {
        boolean emptySearch = TextUtils.isEmpty(selection.getSearchText());
        switch (adapter.getMode()) {
            case Groups:
                return view().getStringResource(R.string.case_members_no_groups_title_in_search);
            case AllMembers:
                return view().getStringResource(R.string.case_members_no_members_title_in_search);
            case Colleagues:
                int title = !emptySearch && selection.getColleagues().size() > 0 ? R.string.case_members_no_connections_title_in_search : R.string.case_members_no_colleagues_title;
                return view().getStringResource(title);
            default:
                title = !emptySearch && selection.getSelectedCount() > 0 ? R.string.case_members_no_invites_title_in_search : R.string.case_members_no_invites_title;
                return view().getStringResource(title);
        }
    }

    // Members already in the All Members list are shown locked, and the adapter ignores taps on
    // them when they are BasicUser rows.
    @Override
    public boolean isLocked(NetworkMember reference, MembersAdapter adapter) {
        return selection != null && selection.isInAllMembers(reference);
    }

    // Does not call the base detachView and disposes nothing, so requests started before detaching
    // keep running; their callbacks check view() for null.
    @Override
    public void detachView() {
    }

    // Shows progress again if a load or search is still pending, and rebuilds the tabs whenever a
    // view attaches.
    @Override
    public void attachView(InviteView view) {
        super.attachView(view);
        if (disposables.size() > 0) view().showProgress();
        view().showTabs(buildTabTitles());
    }

    // For a case, the selected members become its viewers and are either uploaded or just returned
    // through finishWithResult. For a group with changes, invites are sent. Otherwise the screen
    // simply closes.
    void saveInvites() {
        view().showLoading();

        Case aCase = selection.getCase();

        if (aCase != null) {
            if (membersUnknown) {
                view().hideSaving();
                view().showGenericError();
                return;
            }
            aCase.setViewers(selection.getSelectedMembers());

            // With uploadWhenDone, the case is saved to the server, along with whether it is
            // currently PUBLISHED. Otherwise the changed case is only handed back to the caller.
            if (selection.isUploadWhenDone()) {
                // saveCase answers on a worker thread; the result is taken on the main thread,
                // where the screen can be updated.
                disposables.add(CaseRepository.saveCase(aCase,
                                                        FeedTarget.PublishingStatus.PUBLISHED.equals(aCase.getStatus())).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                        new DisposableObserver<ResponseReply<Case>>() {
                            @Override
                            public void onNext(ResponseReply<Case> response) {
                                // On success the screen closes with the result. On error it stays
                                // open with the message, so Done can be pressed again.
                                if (view() == null) return;
                                view().hideSaving();
                                finishWithResult();
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (view() == null) return;
                                view().hideSaving();

                                ((InviteToTargetActivity) view()).showError(e.getLocalizedMessage());
                            }
                        }));
            } else {
                finishWithResult();
            }

        } else if (selection.hasChanges()) {

            // Sends the whole selected list, which also holds the users onGroupInvitesLoaded added
            // as already invited.
            disposables.add(GroupsRepository.inviteMembers(selection.getTarget(), selection.getSelectedMembers()).subscribeWith(new DisposableObserver<Reply>() {
                @Override
                public void onNext(Reply response) {
                    if (view() == null) return;
                    view().hideSaving();

                    // The toast uses the singular text for exactly one selected member and the
                    // plural text otherwise.
                    Toast.makeText(((InviteToTargetActivity) view()),
                                   view().getStringResource(selection.getSelectedCount() == 1 ? R.string.resource_members_invite_sent : R.string.resource_members_invites_sent),
                                   Toast.LENGTH_LONG)
                         .show();
                    ((InviteToTargetActivity) view()).finish();
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    if (view() == null) return;
                    ((InviteToTargetActivity) view()).showError(e.getLocalizedMessage());
                    view().hideSaving();
                }
            }));

        } else {
            ((InviteToTargetActivity) view()).finish();
        }
    }

}
