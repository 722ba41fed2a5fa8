/*
 * Routes a typed query by tab. Tab 0 hands it to a SearchAdapter, which runs and shows content
 * results; other tabs start a member request whose reply goes to Callbacks. This class is also the
 * SearchAdapter's callback object, forwarding its taps, views and messages to Callbacks or the
 * host. Member searches and group lookups share one CompositeDisposable: each new member search
 * clears it, and release disposes it.
 */
package net.fenratix.android.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.feed.promo.VerifyDialogDelegate;
import app.network.follows.FollowRepository;
import app.rx.ReplyObserver;
import io.reactivex.disposables.CompositeDisposable;
import loading.LoaderHelper;

import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.GroupsTargetResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.api.responses.TargetResponse;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.specialties.Specialty;

/**
 * Runs the searches of the search screen: content (cases, learning and matching specialties) on
 * tab 0, network members on tab 1. Content results are kept in a {@link SearchAdapter}, members go
 * to the host's member adapter; the host shows whichever adapter fits on its tab's list.
 */
class SearchDataSource implements SearchAdapter.SearchAdapterCallbacks {

    /**
     * What the search screen is told about a search as it runs.
     */
    interface Callbacks {
        void onSearchStarted();

        /**
         * A content query has been run.
         */
        void onCaseQueryChanged(String query);

        /**
         * A network query has answered; append and silent are passed through as the view shows
         * them.
         */
        void onNetworkQuery(String query, boolean append, boolean silent);

        void showMembersLoading();

        void showMembers(List<NetworkMember> items);

        void hideMembersLoading();

        void onEntryClicked(GenericFeedEntry<?> entry);

        /**
         * Called each time a content result is bound to a row.
         */
        void onEntryDisplayed(GenericFeedEntry<?> entry);

        void onSearchError(String message);
    }

    /**
     * The screen holding the tab lists; the index is the tab.
     */
    interface AdapterHost extends SearchNavigator {
        void showAdapter(RecyclerView.Adapter<?> adapter, RecyclerView list);

        /**
         * The adapter a tab shows while there is no query.
         */
        RecyclerView.Adapter getDefaultAdapter(int idx);

        /**
         * The tab's recent searches when it has any, else its default adapter.
         */
        void refreshList(int idx);

        RecyclerView getList(int idx);

        SearchDataSource getDataSource();

        MemberListAdapter getMemberAdapter();

        LoaderHelper getLoaderHelper();
    }

    private final Callbacks callbacks;
    private final AdapterHost host;
    private final SearchAdapter contentResults;
    /**
     * Created once from the activity and returned by getAnalyticsStore each time it is asked for.
     */
    private final VerifyDialogDelegate analyticsStore;
    /**
     * clear cancels the requests it holds but stays usable. After dispose, any request added later
     * is disposed as soon as it is added.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    SearchDataSource(Callbacks callbacks, AdapterHost host, FragmentActivity activity) {
        this.callbacks = callbacks;
        this.host = host;
        this.analyticsStore = new VerifyDialogDelegate(activity);
        // The adapter gets this object as its callbacks, so its events come back through the
        // overrides at the end of this class.
        this.contentResults = new SearchAdapter(this, null, activity);
    }

    /**
     * Drops the member searches and group lookups still running; the screen calls it when it is
     * destroyed, so no reply reaches a dead screen.
     */
    void release() {
        // After this, a member search or group lookup started later is cancelled the moment it is
        // added, so its reply never arrives.
        disposables.dispose();
    }

    /**
     * Tab 0 searches content, any other tab network members. The content search waits until typing
     * pauses and stores the query in the recent searches itself.
     */
    void search(String query, int idx) {
        // Called before either branch, so the screen sees a start for content and member searches
        // alike.
        callbacks.onSearchStarted();
        // Any index other than 0 counts as the members tab; for example, idx 2 also searches
        // members.
        if (idx == 0) {
            contentResults.setQuery(query);
            host.showAdapter(contentResults, host.getList(idx));
        } else {
            searchMembers(query);
            host.showAdapter(host.getMemberAdapter(), host.getList(idx));
        }
    }

    /**
     * With no content results the empty state stays on screen; otherwise a submit is left to the
     * screen, which opens the full results.
     */
    boolean handlesSubmit() {
        return contentResults.isEmpty();
    }

    /**
     * The content query last typed, for the screen name.
     */
    String getQueryLabel() {
        return contentResults.getQuery();
    }

    /**
     * Searches groups and users together. A newer query drops the request of the one before, so a
     * slow reply cannot overwrite its results.
     */
    private void searchMembers(final String query) {
        // Unlike the content tab, the member query is stored in recent searches at once, before
        // the request runs, so it is kept even if the request fails.
        SearchHistory.addRecentSuggestion("members_search_key", query);
        callbacks.showMembersLoading();

        List<String> types = new ArrayList<>(2);
        types.add("groups");
        types.add("users");

        // clear is used, not dispose, so the container still accepts the new request added next.
        disposables.clear();
        disposables.add(FollowRepository
                .searchNetworkMembersWithTimeout(query, 500L, types)
                .subscribeWith(new ReplyObserver<ResultPaginatedReply<NetworkMember>>() {
                    @Override
                    public void onNext(ResultPaginatedReply<NetworkMember> reply) {
                        // The spinner is hidden before results are shown. onNetworkQuery always
                        // reports append as true and silent as false.
                        callbacks.hideMembersLoading();
                        callbacks.onNetworkQuery(query, true, false);
                        callbacks.showMembers(reply.getResults());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is hidden on failure as well as on success.
                        callbacks.hideMembersLoading();
                        callbacks.onSearchError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Opens a group or institution picked among the members; other member types are ignored. A
     * web page opens its URL; otherwise the target is loaded first, under the host's spinner.
     */
    void openMember(final NetworkMember member) {
        if (member.getType() != Typeable.TargetType.INSTITUTION && member.getType() != Typeable.TargetType.GROUP) {
            return;
        }
        // A web page member with a null URL is not opened as a link; it is loaded as a target like
        // the others.
        if ("web_page".equals(member.getScreenId()) && member.getUrl() != null) {
            host.openLink(member.getUrl());
            return;
        }
        final LoaderHelper loader = host.getLoaderHelper();
        // The loader is hidden in both onNext and onError, including when the reply holds no
        // target.
        loader.show();
        disposables.add(GroupsRepository
                .getGroupsTarget(member.getType().toString(), member.getId(), "founders")
                .subscribeWith(new ReplyObserver<ResponseReply<GroupsTargetResponse>>() {
                    @Override
                    public void onNext(ResponseReply<GroupsTargetResponse> reply) {
                        loader.hide();
                        TargetResponse<Group> targetResponse = reply.getResponse();
                        Group target = targetResponse.getTarget();
                        // A reply without a target opens nothing and reports no error; the spinner
                        // is already hidden above.
                        if (target == null) {
                            return;
                        }
                        // The response-level connection status wins over the one on the group.
                        target.setConnectionStatus(targetResponse.getConnectionStatus());
                        // The member's type, not anything on the loaded group, decides the screen:
                        // GROUP opens a group, INSTITUTION opens an institution.
                        if (member.getType() == Typeable.TargetType.GROUP) {
                            host.openGroup(target);
                        } else {
                            host.openInstitution(target);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loader.hide();
                        callbacks.onSearchError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void onSpecialtySelected(Specialty s) {
        // Specialty picks in the content results skip Callbacks and go straight to the host's
        // navigation.
        host.openSpecialty(s);
    }

    @Override
    public void onQueryExecuted(String query) {
        // onCaseQueryChanged fires here, when the adapter reports that the query has run, not when
        // search is called.
        callbacks.onCaseQueryChanged(query);
    }

    @Override
    public void onFeedEntryClicked(GenericFeedEntry<?> entry) {
        // Feed entry clicks go to Callbacks, while learning entry clicks go straight to the host.
        callbacks.onEntryClicked(entry);
    }

    @Override
    public void onLearningEntryClicked(GenericFeedEntry<?> entry) {
        host.openLearningEntry(entry);
    }

    @Override
    public void onFeedEntryViewed(GenericFeedEntry<?> entry) {
        callbacks.onEntryDisplayed(entry);
    }

    @Override
    public VerifyDialogDelegate getAnalyticsStore() {
        return analyticsStore;
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // All three message callbacks end in onSearchError, so the screen shows them the same way.
        callbacks.onSearchError(errorMessage);
    }

    @Override
    public void showMessage(String title, String message, String icon, Bundle extras) {
        // Only the message text is forwarded; title, icon and extras are not used.
        callbacks.onSearchError(message);
    }

    @Override
    public void showError(String errorMessage) {
        callbacks.onSearchError(errorMessage);
    }
}
