/*
 * Builds the member list for a group's info tab in one shared data list: an optional description
 * row, a "founded by" subheader with the founders, then a member-count subheader followed by paged
 * members. The constructor parses the group JSON and calls initialize. Initialize resets
 * totalPages to -1, starts an empty list and calls loadPage(1). That first call adds the
 * description, then either requests founders or, for a group that needs approval, delivers only
 * that row. A founders success chains into member page 1, and later loadPage calls fetch further
 * member pages. Each observer removes itself from disposables when it finishes, so a non-empty set
 * means a request is still running.
 */
package net.fenratix.android.orgs.details.info;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mvp.ListPresenter;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.models.PromoLink;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupAccessType;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.utils.App;

import app.rx.ReplyObserver;

public class GroupMembersPresenter extends ListPresenter<List<NetworkMember>,
        GroupMembersView> {

    private GroupEntry group;
    private int totalPages;
    private PromoLinkListener promoListener;

    GroupMembersPresenter(String groupJson, PromoLinkListener promoListener) {
        this.group = BaseRepository.getGson2().fromJson(groupJson, GroupEntry.class);
        this.promoListener = promoListener;
        initialize();
    }

    /**
     * True only for groups with APPROVED access where this user's connection is not CONFIRMED; in
     * that case founders and members are never requested.
     */
    private boolean isConfirmationNeeded() {
        final Group groupObject = this.group.getTarget();

        return groupObject.getAccessType() == GroupAccessType.APPROVED &&
                this.group.getConnectionStatus() != ConnectionStatus.CONFIRMED;
    }

    @Override
    public void attachView(GroupMembersView view) {
        super.attachView(view);
        // The loading indicator is shown again on reattach only while a request is still pending,
        // so a view that comes back mid-load shows the spinner.
        if (getView() == null || disposables.size() <= 0) return;
        getView().showLoading();
    }

    private void loadFounders(String id) {
        if (getView() != null) getView().showLoading();
        // The endpoint is chosen by the group target's type as a string plus the "founders" key.
        disposables.add(GroupsRepository.getGroupsTarget(this.group.getTarget().getType().toString(), id,
                "founders")
                .subscribeWith(new ReplyObserver<ResponseReply<GroupsTargetResponse>>() {

                    @Override
                    public void onNext(ResponseReply<GroupsTargetResponse> responseReply) {
                        disposables.delete(this);
                        promoListener.onPromoLink(responseReply.getResponse().getPromoLink());

                        Map<String, BasicUser> usersMap =
                                responseReply.getResponse().getUsers();

                        // The subheader is added only when at least one founder came back;
                        // founders are appended in the map's iteration order.
                        if (usersMap != null && usersMap.size() > 0) {
                            data.add(new NetworkMember(App
                                    .getInstance()
                                    .getString(R.string.group_details_group_founded_by),
                                    Typeable.TargetType.SUB_HEADER));
                            data.addAll(usersMap.values());
                        }

                        // Member page 1 is requested only after founders succeed, so a founders
                        // error leaves the list without members.
                        loadMembers(1, group.getId());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.delete(this);
                        if (getView() != null) {
                            Log.e("test", "onError: " + e.getMessage());
                            getView().hideLoading();
                            getView().showError(e.getMessage());
                        }
                    }
                }));
    }

    private void loadMembers(int page, String id) {
        if (getView() != null) getView().showLoading();
        disposables.add(GroupsRepository.getGroupMembersPage(this.group.getTarget().getType().toString(), id, page)
                .subscribeWith(new ReplyObserver<ResultPaginatedReply<BasicUser>>() {

                    @Override
                    public void onNext(ResultPaginatedReply<BasicUser> paginatedReply) {
                        if (getView() != null) getView().hideLoading();
                        disposables.delete(this);
                        // The page count from the reply replaces the 0 set by loadPage, which is
                        // what lets later loadPage calls go through.
                        totalPages = paginatedReply.getPages();

                        List<BasicUser> list = paginatedReply.getResults();

                        if (list.size() > 0) {
                            // The member subheader is added only for page 1, and its plural form
                            // and number come from the reply total; for example, a total of 12
                            // picks the form for 12 and formats 12 into it.
                            if (page == 1) {
                                data.add(new NetworkMember(App
                                        .getInstance().getResources().getQuantityString(
                                                R.plurals.plurals_group_details_members_subtitle,
                                                paginatedReply.getTotal(),
                                                paginatedReply.getTotal()),
                                        Typeable.TargetType.SUB_HEADER));
                            }

                            // Users already in the list are put back at their previous position
                            for (BasicUser user : list) {
                                // Matching relies on the list's equals check, so a member who is
                                // also a founder is not added twice. For example, a user at index
                                // 4 in a list of 5 is removed, which leaves size 4, and then 4 >=
                                // 4 appends the user, which is the same place it had before.
                                if (data.contains(user)) {
                                    int index = data.indexOf(user);

                                    data.remove(user);

                                    try {
                                        if (index >= data.size()) {
                                            data.add(user);
                                        } else {
                                            data.add(index, user);
                                        }
                                    } catch (Exception e) {
                                        // If the reinsert throws, the user is appended only when
                                        // still absent, so the entry is neither lost nor
                                        // duplicated.
                                        if (!data.contains(user)) {
                                            data.add(user);
                                        }
                                    }
                                } else {
                                    data.add(user);
                                }
                            }
                        }

                        // deliverResults calls getView() without a null check, so it runs only
                        // while a view is attached.
                        if (isViewAttached()) deliverResults();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.delete(this);
                        Log.e("test", "onError: " + e.getMessage());
                        if (getView() != null) {
                            getView().hideLoading();
                            getView().showError(e.getMessage());
                        }
                    }
                }));
    }

    void loadPage(int page) {
        // A value of -1 marks the first call after initialize. It is set to 0 at once, so
        // loadPage(1) does nothing (1 <= 0 fails) until the first member reply sets the real page
        // count.
        if (totalPages == -1) {
            final Group groupObject = this.group.getTarget();

            // With a null target, totalPages stays at -1, so a later call takes this first-call
            // branch again.
            if (groupObject != null) {
                String description = groupObject.getDescription();

                totalPages = 0;

                if (description != null) {
                    // The description row is tagged UNKNOWN, which sets it apart from the
                    // SUB_HEADER rows and the user rows.
                    data.add(new NetworkMember(description,
                            Typeable.TargetType.UNKNOWN));
                }

                if (!isConfirmationNeeded()) {
                    loadFounders(this.group.getId());
                } else {
                    if (isViewAttached()) deliverResults();
                }
            }
        } else {
            // Page numbers above the last known page count are ignored.
            if (page <= totalPages) loadMembers(page, group.getId());
        }
    }

    protected void initialize() {
        totalPages = -1;
        setData(new ArrayList<>());
        loadPage(1);
    }

    /**
     * The first entry with a matching id is replaced in place; with no match, the list is
     * unchanged. Nothing is delivered to the view here.
     */
    public void updateMember(BasicUser user) {
        for (int i = 0; i < data.size(); i++) {
            NetworkMember member = data.get(i);

            if (user.getId().equals(member.getId())) {
                data.remove(i);
                data.add(i, user);
                break;
            }
        }
    }

    @Override
    protected void deliverResults() {
        getView().showMembers(data);
    }

    /**
     * Receives the promo link from each successful founders response, before the founders are
     * added to the list.
     */
    public interface PromoLinkListener {
        void onPromoLink(PromoLink promoLink);
    }
}
