/*
 * Never instantiated; it only groups the capture types, a receiver adapter for older hosts and a
 * factory. The nested MediaReceiver maps the three callbacks of the newer interface onto two older
 * ones, so a host that implements only onPhotoCaptured and onVideoRecorded still receives every
 * item. The factory puts the type, the quick post flag and the case into the arguments and sets
 * the camera mode on the fragment directly.
 */
package net.fenratix.android.media;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.cases.models.MutableCaseFile;

/**
 * Capture screen of {@link MediaActivity}: a {@link CameraFragment} set up for what is captured.
 * Its host receives the photos and videos through {@link MediaReceiver}.
 */
public final class MediaCaptureFrag {

    /**
     * Private, so the class serves only as a namespace.
     */
    private MediaCaptureFrag() {
    }

    /**
     * Stored in the fragment arguments under its toString name.
     */
    public enum MediaCaptureType {
        CASE,
        PROFILE,
        DOCUMENT
    }

    /**
     * Photos and videos as the older media screens take them; picked items count as photos.
     */
    public interface MediaReceiver extends net.fenratix.android.media.MediaReceiver {
        void onPhotoCaptured(MutableCaseFile newImage);

        void onVideoRecorded(File videoFile, CaseFile.Size videoSize);

        @Override
        default void onMediaCaptured(MutableCaseFile caseFile) {
            onPhotoCaptured(caseFile);
        }

        @Override
        default void onCaseMediaCaptured(MutableCaseFile caseFile) {
            onPhotoCaptured(caseFile);
        }

        @Override
        default void onVideoCaptured(@Nullable File videoFile, CaseFile.Size size, int position) {
            // A null file is dropped, so onVideoRecorded never sees null; the position is not
            // passed on.
            if (videoFile != null) {
                onVideoRecorded(videoFile, size);
            }
        }
    }

    /**
     * Profile and document capture take photos only; profile capture uses the front camera.
     */
    public static Fragment newInstance(MediaCaptureType type, boolean quickPost, @Nullable Case currentCase) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString("MediaCaptureType", type.toString());
        args.putBoolean("isQuickPost", quickPost);
        // The case may be null here, and is stored as it is.
        args.putParcelable("net.fenratix.android.cases.CASE", currentCase);
        fragment.setArguments(args);
        // The mode is set on the instance in addition to the arguments; CASE sets neither mode and
        // keeps both photo and video.
        if (type == MediaCaptureType.PROFILE) {
            fragment.enableProfileMode();
        } else if (type == MediaCaptureType.DOCUMENT) {
            fragment.enablePhotoOnly();
        }
        return fragment;
    }
}
