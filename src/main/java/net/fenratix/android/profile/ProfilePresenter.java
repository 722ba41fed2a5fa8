/*
 * Turns the profile screen's actions into repository calls and reports each result to the view,
 * checking first that a view is still attached. For the user's own profile it keeps three case
 * lists with their totals: published, private and draft, and followed. loadProfileCases fills the
 * first page of all three at once, and loadMoreEntries appends further followed pages.
 * buildSections turns the lists into the sections model the view draws. Voting and publishing
 * reload the sections through the user id kept by the last loadProfileCases, so those reloads do
 * nothing until loadProfileCases has run once.
 */
package net.fenratix.android.profile;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.di.AppComponent;
import app.network.follows.FollowRepository;
import app.rx.ReplyObserver;

import evvonia.EvvoNiaCategory;
import evvonia.EvvoNiaParentItem;
import evvonia.EvvoNiaVisitable;
import evvonia.OthersChildItem;
import evvonia.OthersChildRow;
import evvonia.OwnChildItem;
import evvonia.OwnChildRow;
import evvonia.ParentRow;

import io.reactivex.Observable;

import mvp.ListPresenter;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.responses.CaseEntriesResponse;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseListResult;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.models.FeedCaseEntry;
import net.fenratix.android.cases.models.PollVote;
import net.fenratix.android.feed.models.FeedTarget;

/**
 * Drives the profile screen: following and connecting with the profile's user, opening and
 * refreshing cases, and the case sections of the user's own profile (published, private and
 * draft, followed). The model is the sections last handed to the view.
 */
class ProfilePresenter extends ListPresenter<ProfileCaseSections, ProfileView> {
    /**
     * Page size for the first published and draft pages; the followed cases are asked for by page
     * number only.
     */
    private static final int PAGE_SIZE = 20;

    private final AppComponent component;

    /**
     * Set by loadProfileCases and null before it, which turns reloadCases and loadMoreEntries into
     * no-ops.
     */
    private String casesUserId;
    private final List<FeedCase> publishedCases = new ArrayList<>();
    private final List<FeedCase> privateCases = new ArrayList<>();
    private final List<FeedCase> followingCases = new ArrayList<>();
    /**
     * Section totals from the server, never below the number of cases held, as addCases computes
     * them.
     */
    private int publishedCount;
    private int privateCount;
    private int followingCount;
    /**
     * The last followed page loaded and the page count from the server; both start at 1, so
     * nothing more loads before the first reply.
     */
    private int followingPage = 1;
    private int followingPages = 1;
    /**
     * True while a followed page is in flight, so a second scroll event does not ask for the same
     * page.
     */
    private boolean loadingMore = false;

    ProfilePresenter(AppComponent component) {
        this.component = component;
    }

    /**
     * Sends the opposite of the current follow state; the reply carries the new one.
     */
    void toggleFollow(String profileId, boolean following) {
        // Example: following true sends setFollowing(id, false); the view then updates from the
        // reply, not from this guess.
        disposables.add(FollowRepository.setFollowing(profileId, !following)
                .subscribeWith(new ReplyObserver<FollowReply>() {
                    @Override
                    public void onNext(FollowReply reply) {
                        if (getView() != null) getView().onFollowChanged(reply);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onStatusMessage(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Connects with the profile's user, or disconnects when connect is false. The refresh flag is
     * not used by the request; the view rebinds the profile from the reply either way.
     */
    void requestConnection(String profileId, boolean connect, boolean refresh) {
        // Always sent as a "user" connection, with the profile id as the target.
        disposables.add(FollowRepository.requestConnection("user", profileId, connect)
                .subscribeWith(new ReplyObserver<ConnectionResponse>() {
                    @Override
                    public void onNext(ConnectionResponse response) {
                        ConnectionStatus status = response.getStatus();
                        if (getView() != null) {
                            // The third argument is true only when a connect request came back
                            // NOT_CONNECTED; a disconnect always passes false.
                            getView().onConnectionStatusChanged(status, connect,
                                    connect && status == ConnectionStatus.NOT_CONNECTED);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * A case or feed entry that was tapped; the view decides how it opens.
     */
    void openItem(Object item) {
        // No request is made; the item goes to the view unchanged.
        if (getView() != null) getView().openProfile(item);
    }

    /**
     * Fetches the full case, then lets the view invite people to it.
     */
    void refreshCase(BaseCase item) {
        // Only the item's id is used; the view gets the freshly fetched case, not the item passed
        // in.
        disposables.add(CaseRepository.fetchCase(item.getId())
                .subscribeWith(new ReplyObserver<ResponseReply<Case>>() {
                    @Override
                    public void onNext(ResponseReply<Case> reply) {
                        if (getView() != null) getView().onInviteToCase(reply.getResponse());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Fetches the full case, then lets the view edit it at the given section.
     */
    void refreshCaseAt(BaseCase item, int index) {
        disposables.add(CaseRepository.fetchCase(item.getId())
                .subscribeWith(new ReplyObserver<ResponseReply<Case>>() {
                    @Override
                    public void onNext(ResponseReply<Case> reply) {
                        // The index is not used by the request and is returned to the view
                        // unchanged.
                        if (getView() != null) getView().onCaseUpdated(reply.getResponse(), index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Votes, then reloads the sections so the case shows the new results.
     */
    void votePoll(String pollId, String answerId) {
        disposables.add(CaseRepository.votePoll(pollId, new PollVote(answerId))
                .subscribeWith(new ReplyObserver<Object>() {
                    @Override
                    public void onNext(Object reply) {
                        // Reloads all three sections from page 1, so followed pages loaded beyond
                        // the first are dropped.
                        reloadCases();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Makes the case public and saves it, then reloads the sections.
     */
    void publishCaseNow(BaseCase item) {
        disposables.add(CaseRepository.fetchCase(item.getId())
                .flatMap(reply -> {
                    Case fullCase = reply.getResponse();
                    // Visibility is set on the fetched copy before it is saved.
                    fullCase.setVisibility(CaseVisibility.PUBLIC.getShortName());
                    // The second argument is whether the fetched case's status already equals
                    // PUBLISHED.
                    return CaseRepository.saveCase(fullCase,
                            FeedTarget.PublishingStatus.PUBLISHED.equals(fullCase.getStatus()));
                })
                .subscribeWith(new ReplyObserver<ResponseReply<Case>>() {
                    @Override
                    public void onNext(ResponseReply<Case> reply) {
                        reloadCases();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Keeps the given sections; the view shows them only when they hold rows.
     */
    void loadSections(ProfileCaseSections sections) {
        model = sections;
        // sections must not be null, since its items field is read; model is replaced even when
        // the view is not told.
        if (getView() != null && sections.items != null) {
            getView().onSectionsLoaded(sections);
        }
    }

    /**
     * Loads the first page of each case section of the user's own profile.
     */
    void loadProfileCases(String userId) {
        casesUserId = userId;
        // zip waits for one reply from each of the three requests and combines them; if any
        // request fails, the combiner never runs and the lists keep their old contents.
        disposables.add(Observable.zip(
                BaseRepository.getUserStatusService().getPublishedCases(1, PAGE_SIZE),
                BaseRepository.getUserStatusService().getDraftCases(1, PAGE_SIZE),
                BaseRepository.getUserStatusService().getFollowingCases(userId, 1),
                (published, drafts, following) -> {
                    // The lists are cleared first, so a reload replaces the cases instead of
                    // adding to them.
                    publishedCases.clear();
                    privateCases.clear();
                    followingCases.clear();
                    // Drafts fill the private list, whose section is titled as draft and private.
                    publishedCount = addCases(publishedCases, published);
                    privateCount = addCases(privateCases, drafts);
                    followingCount = addCases(followingCases, following);
                    followingPage = 1;
                    // A reply with no response body counts as a single page, so loadMoreEntries
                    // asks for nothing more.
                    followingPages = following.getResponse() != null ? following.getResponse().getPages() : 1;
                    return buildSections();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ReplyObserver<ProfileCaseSections>() {
                    @Override
                    public void onNext(ProfileCaseSections sections) {
                        model = sections;
                        // A full load is reported through onSectionsUpdated, while appended pages
                        // are reported through onSectionsLoaded.
                        if (getView() != null) getView().onSectionsUpdated(sections);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load leaves the model and the view's sections as they were.
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Loads the next page of followed cases and adds it to the last section.
     */
    void loadMoreEntries(Application application, int current) {
        // Example: followingPage 1 of 3 asks for page 2, and after it arrives followingPage is 2;
        // at 3 of 3 this returns at once.
        if (casesUserId == null || loadingMore || followingPage >= followingPages) return;
        loadingMore = true;
        disposables.add(BaseRepository.getUserStatusService().getFollowingCases(casesUserId, followingPage + 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ReplyObserver<ResponseReply<CaseEntriesResponse>>() {
                    @Override
                    public void onNext(ResponseReply<CaseEntriesResponse> reply) {
                        loadingMore = false;
                        // The page number advances only on success, so after an error the next
                        // call asks for the same page again.
                        followingPage++;
                        addCases(followingCases, reply);
                        // The whole model is rebuilt from all three lists, not only from the
                        // appended section.
                        model = buildSections();
                        if (getView() != null) getView().onSectionsLoaded(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors release the guard too, so a later scroll can retry.
                        loadingMore = false;
                        if (getView() != null) getView().onShowError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void reloadCases() {
        if (casesUserId != null) {
            loadProfileCases(casesUserId);
        }
    }

    /**
     * Adds the page's cases to the list and returns the section's total.
     */
    private static int addCases(List<FeedCase> target, ResponseReply<CaseEntriesResponse> reply) {
        CaseEntriesResponse response = reply.getResponse();
        // A missing response or entry list adds nothing and reports the list's current size as the
        // total.
        if (response == null || response.getEntries() == null) return target.size();
        // The page's users are cached before its entries become feed cases.
        if (response.getUsers() != null) UserCache.cacheUsers(response.getUsers());
        target.addAll(FeedCaseEntry.toFeedCases(new ArrayList<>(response.getEntries())));
        // Example: a total of 45 with 20 cases held gives 45; a total of 0 with 20 held gives 20.
        return Math.max(response.getTotal(), target.size());
    }

    private ProfileCaseSections buildSections() {
        // Builds two parallel views of the same three sections in the same order: published,
        // private and draft, and followed. The results carry the cases, and the rows carry the
        // items the list draws.
        ArrayList<CaseListResult> results = new ArrayList<>();
        // Each section gets a copy of its list, so later appends to the presenter's lists do not
        // change sections already handed out.
        results.add(new CaseListResult(R.plurals.plurals_profile_cases_published_posts,
                new ArrayList<BaseCase>(publishedCases), CaseListResult.CaseListType.PUBLISHED_CASES, publishedCount));
        results.add(new CaseListResult(R.plurals.plurals_profile_cases_draft_and_private_cases,
                new ArrayList<BaseCase>(privateCases), CaseListResult.CaseListType.PRIVATE_AND_DRAFT_CASES, privateCount));
        results.add(new CaseListResult(R.plurals.plurals_profile_cases_following,
                new ArrayList<BaseCase>(followingCases), CaseListResult.CaseListType.FOLLOWING_CASES, followingCount));

        ArrayList<ParentRow> rows = new ArrayList<>();
        // Own-case rows are used for the user's published and private sections, and others' rows
        // for the followed section.
        rows.add(new ParentRow(new EvvoNiaParentItem(R.plurals.plurals_profile_cases_published_posts,
                ownRows(publishedCases), EvvoNiaCategory.PUBLISHED_CASES, publishedCount, false)));
        rows.add(new ParentRow(new EvvoNiaParentItem(R.plurals.plurals_profile_cases_draft_and_private_cases,
                ownRows(privateCases), EvvoNiaCategory.PRIVATE_AND_DRAFT_CASES, privateCount, false)));
        rows.add(new ParentRow(new EvvoNiaParentItem(R.plurals.plurals_profile_cases_following,
                othersRows(followingCases), EvvoNiaCategory.FOLLOWING_CASES, followingCount, false)));

        // Only the published and private totals are passed on their own; the followed total is
        // held inside its section.
        return new ProfileCaseSections(results, publishedCount, privateCount, rows);
    }

    private static List<EvvoNiaVisitable> ownRows(List<FeedCase> cases) {
        List<EvvoNiaVisitable> rows = new ArrayList<>();
        // One row per case, in list order; an empty list gives no rows.
        for (FeedCase feedCase : cases) rows.add(new OwnChildRow(new OwnChildItem(feedCase)));
        return rows;
    }

    private static List<EvvoNiaVisitable> othersRows(List<FeedCase> cases) {
        List<EvvoNiaVisitable> rows = new ArrayList<>();
        for (FeedCase feedCase : cases) rows.add(new OthersChildRow(new OthersChildItem(feedCase)));
        return rows;
    }
}
