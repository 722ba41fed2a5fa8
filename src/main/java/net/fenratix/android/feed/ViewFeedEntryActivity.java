/*
 * Hosts a single feed entry in a FeedEntryFragment and hands navigation and loading decisions to a
 * FeedEntryPresenter, which calls back through the FeedEntryView methods. The presenter gets its
 * params from the intent extras in onCreate, and back presses are routed to it whenever it has a
 * back target.
 */
package net.fenratix.android.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.fenratix.android.base.ActivityBase;
import net.fenratix.android.feed.liking.LikesActivity;
import net.fenratix.android.notifications.models.NotificationResource;
import net.fenratix.android.orgs.GroupsManager;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.orgs.models.GroupEntry;

/**
 * Activity for viewing a single feed entry.
 */

public class ViewFeedEntryActivity extends ActivityBase implements FeedEntryView {
    FeedEntryPresenter presenter;
    private ProgressDialog progressDialog;

    /**
     * Passes the notification's target JSON to the activity under the "target_json" extra.
     */
    public static Intent createIntent(NotificationResource res, Context context) {
        Intent intent = new Intent(context, ViewFeedEntryActivity.class);
        intent.putExtra("target_json", res.getTargetJson());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        FeedEntryParams params;
        // With a case-source extra, the group id and org type come from the extras too; without
        // it, the defaults are no source, an empty group id and GROUPS.
        if (extras != null && extras.getString("net.fenratix.android.cases.CREATE_CASE_SOURCE") != null) {
            params = new FeedEntryParams(extras.getString("net.fenratix.android.cases.CREATE_CASE_SOURCE"), extras.getString("group_id"), (GroupsManager.OrgType) extras.getSerializable("org_type"));
        } else {
            params = new FeedEntryParams(null, "", GroupsManager.OrgType.GROUPS);
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(new FeedEntryFragment());
        }
        presenter = new FeedEntryPresenter();
        presenter.setParams(params);
        presenter.attachView(this);
    }

    @Override
    public void onBackPressed() {
        // Uses the presenter's back target when one is set, and otherwise falls back to the normal
        // back behaviour.
        if (presenter.getBackTarget() != null)
            presenter.navigateBack();
        else
            super.onBackPressed();
    }

    @Override
    public void showLoading() {
        progressDialog  = new ProgressDialog(this);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ");
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void openGroupsFeed() {
        Intent intent = GroupsFeedActivity.createIntent();
        // CLEAR_TOP reuses an instance already in the task and closes the activities above it,
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void openGroupDetails(GroupEntry group){
        Intent intent = GroupDetailsActivity.createIntentFromEntry(group, "Case details");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void openInstitutionDetails(GroupEntry institution) {
        Intent intent = InstitutionDetailsActivity.createIntent(institution, "Case details");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void openLikes(int likeCount, String caseId, String commentId) {
        startActivity(LikesActivity.newIntent(this, likeCount, caseId, commentId));
    }
}
