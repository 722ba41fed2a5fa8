/*
 * Holds a FeedEntryParams as its model and routes the FeedEntryView on back. A groups-feed source
 * opens the groups feed directly. Any other source fetches the group entry by org type and id,
 * shows loading meanwhile, and then opens group or institution details. The subscription goes into
 * the presenter's disposables, and each callback checks that the view is still set before touching
 * it.
 */
package net.fenratix.android.feed;

import io.reactivex.observers.DisposableObserver;

import mvp.ListPresenter;

import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.orgs.GroupsManager;
import net.fenratix.android.orgs.models.GroupEntry;

/**
 * Decides where back leads from a single feed entry: an entry opened from a group goes back to the
 * groups feed, or to the group or institution it was posted in.
 */
public class FeedEntryPresenter extends ListPresenter<FeedEntryParams, FeedEntryView> {

    private static final String SOURCE_GROUPS_FEED = "net.fenratix.android.cases.SOURCE_GROUPS_FEED";

    public void setParams(FeedEntryParams params) {
        setModel(params);
    }

    /**
     * The source to go back to, or null when back simply closes the screen.
     */
    public String getBackTarget() {
        return model != null ? model.getCreateCaseSource() : null;
    }

    public void navigateBack() {
        // Without a view or params there is nowhere to route, so back does nothing.
        if (view == null || model == null) {
            return;
        }
        if (SOURCE_GROUPS_FEED.equals(model.getCreateCaseSource())) {
            view.openGroupsFeed();
            return;
        }
        // Kept in a final local so the observer can branch on the same type the request was built
        // from. It must be non-null here, since its singular name forms the request.
        final GroupsManager.OrgType orgType = model.getOrgType();
        view.showLoading();
        disposables.add(GroupsManager.getGroupEntry(orgType.getSingularName(), model.getGroupId())
                .subscribeWith(new DisposableObserver<ResponseReply<GroupEntry>>() {
                    @Override
                    public void onNext(ResponseReply<GroupEntry> reply) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        // Only GROUPS opens group details; every other org type opens institution
                        // details.
                        if (orgType == GroupsManager.OrgType.GROUPS) {
                            view.openGroupDetails(reply.getResponse());
                        } else {
                            view.openInstitutionDetails(reply.getResponse());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    /**
                     * Without the group, back leads to the groups feed.
                     */
                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch still clears the loading state before falling back to the
                        // groups feed.
                        if (view != null) {
                            view.hideLoading();
                            view.openGroupsFeed();
                        }
                    }
                }));
    }
}
