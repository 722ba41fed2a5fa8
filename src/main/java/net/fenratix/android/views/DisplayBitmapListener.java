/*
 * Receives a video's poster image for CaseFileView: BitmapCallback clears the pending flag, then
 * the bitmap goes to displayBitmap; errors only clear the flag.
 */
package net.fenratix.android.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.FailReason;

class DisplayBitmapListener extends CaseFileView.BitmapCallback {
	final CaseFileView caseFileView;

	DisplayBitmapListener(CaseFileView caseFileView) {
		caseFileView.super();
		this.caseFileView = caseFileView;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		super.onBitmapReady(bitmap);
		caseFileView.displayBitmap(bitmap);
	}

	@Override
	public void onError(FailReason error) {
		super.onError(error);
	}
}
