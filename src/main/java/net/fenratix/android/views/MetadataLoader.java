/*
 * Reads a video's rotation, width and height on a background thread and writes them into
 * CaseFileView's metadataRotation and originalSize. It then posts the callback to the given
 * handler in every outcome, so the player always gets its URI.
 */
package net.fenratix.android.views;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;

import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;
import net.fenratix.android.utils.Logger;

class MetadataLoader extends Thread {
	final Map headers;
	final CaseFile file;
	final Handler handler;
	final Runnable callback;
	final CaseFileView caseFileView;

	MetadataLoader(CaseFileView caseFileView, CaseFile file, Map headers, Handler handler, Runnable callback) {
		super();
		this.caseFileView = caseFileView;
		this.file = file;
		this.headers = headers;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			// An edited file with an existing local copy is read from disk; otherwise the source
			// URL is opened with the request headers.
			if (file instanceof MutableCaseFile) {
				MutableCaseFile mutableFile = file.asMutable();
				if (mutableFile.getFile() != null && mutableFile.getFile().exists()) {
					retriever.setDataSource(mutableFile.getFile().getAbsolutePath());
				} else {
					retriever.setDataSource(mutableFile.getSourceUrl(), headers);
				}
			} else {
				retriever.setDataSource(file.getSourceUrl(), headers);
			}
		} catch (RuntimeException e) {
				// If the source cannot be opened, the fields keep the values loadVideoMetadata
				// reset, and the callback still runs.
				releaseRetriever(retriever);
				handler.post(callback);
				return;
		}

		String swidth, sheight, srotation;
		srotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		swidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		sheight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		releaseRetriever(retriever);

		int rotation;

		try {
			// A missing rotation counts as 0. A missing or non-numeric width or height skips both
			// assignments, leaving rotation 0 and originalSize null.
			rotation = Integer.parseInt(TextUtils.isEmpty(srotation) ? "0" : srotation);
			int width = Integer.parseInt(swidth);
			int height = Integer.parseInt(sheight);

			caseFileView.originalSize = new CaseFile.Size(width, height);
			caseFileView.metadataRotation = rotation;
			Logger.logInfo("metaRotation " + caseFileView.metadataRotation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.post(callback);
	}

	/**
	 * A failing release is only logged, so the callback is still posted.
	 */
	private static void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
