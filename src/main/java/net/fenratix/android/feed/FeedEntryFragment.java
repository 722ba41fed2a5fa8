/*
 * Acts as a relay on first creation. It parses the activity's target_json extra into a FeedTarget
 * with the shared Gson and launches the case details screen for it. When that screen returns, the
 * fragment copies its result code and data onto the host activity and finishes it. A missing
 * extra, or one that parses to null, finishes the activity at once without opening anything.
 */
package net.fenratix.android.feed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.feed.models.FeedTarget;

/**
 * Shows the feed entry the activity was started with (its "target_json" extra): the entry opens in
 * the case details screen, and that screen's result (2 changed, 3 deleted) goes back to whoever
 * opened the entry.
 */
public class FeedEntryFragment extends Fragment {

    /**
     * Ties the case details result to this fragment; onActivityResult ignores results with any
     * other request code.
     */
    private static final int REQUEST_CASE_DETAILS = 3315;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the case details screen is already open.
        if (savedInstanceState != null) {
            return;
        }
        FragmentActivity activity = requireActivity();
        String targetJson = activity.getIntent().getStringExtra("target_json");
        FeedTarget target = targetJson != null ? BaseRepository.getGson().fromJson(targetJson, FeedTarget.class) : null;
        if (target == null) {
            activity.finish();
            return;
        }
        startActivityForResult(CaseDetailsActivity.Companion.createIntent(target, activity), REQUEST_CASE_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the fragment has no activity when the result arrives, nothing is forwarded and
        // nothing finishes.
        if (requestCode == REQUEST_CASE_DETAILS && getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }
}
