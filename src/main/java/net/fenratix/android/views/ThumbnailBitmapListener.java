/*
 * Receives a still image's bitmap for CaseFileView; BitmapCallback clears the pending flag that
 * isLoading reads, then the bitmap is drawn through displayBitmap; errors only clear the flag.
 */
package net.fenratix.android.views;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.FailReason;

class ThumbnailBitmapListener extends CaseFileView.BitmapCallback {
	final CaseFileView caseFileView;

	ThumbnailBitmapListener(CaseFileView caseFileView) {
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
