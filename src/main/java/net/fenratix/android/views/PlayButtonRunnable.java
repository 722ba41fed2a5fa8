/*
 * Turns CaseFileView's action button into a play button when run on the main thread.
 */
package net.fenratix.android.views;

import android.view.View;

class PlayButtonRunnable implements Runnable {
	final CaseFileView caseFileView;

	PlayButtonRunnable(CaseFileView caseFileView) {
		this.caseFileView = caseFileView;
	}

	@Override
	public void run() {
		caseFileView.actionButton.setVisibility(View.VISIBLE);
		caseFileView.actionButton.setText("{fa-play}");
		// The surface is looked up at click time because setCaseFile replaces it; with no surface,
		// the click does nothing.
		caseFileView.actionButton.setOnClickListener((v)-> {
			if (caseFileView.surfaceView != null && caseFileView.surfaceView.playClickListener != null) {
				caseFileView.surfaceView.playClickListener.onClick(v);
			}
		});
	}
}
