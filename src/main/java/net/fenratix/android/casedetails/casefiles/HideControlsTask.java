/*
 * Timer task that moves from the timer's thread onto the activity's UI thread to run its
 * control-hiding routine.
 */
package net.fenratix.android.casedetails.casefiles;

import java.util.TimerTask;

/**
 * TimerTask to hide controls.
 */
class HideControlsTask extends TimerTask {
    final ViewCaseFileActivity activity;

    HideControlsTask(ViewCaseFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> activity.hideControls());
    }
}
