/*
 * Timer task that, once fired on the timer's thread, posts to the activity's UI thread and hides
 * its caption view entirely.
 */
package net.fenratix.android.casedetails.casefiles;

import android.view.View;

import java.util.TimerTask;

/**
 * TimerTask to hide caption separately.
 */
class HideCaptionTask extends TimerTask {
    final ViewCaseFileActivity activity;

    HideCaptionTask(ViewCaseFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> activity.captionView.setVisibility(View.GONE));
    }
}
