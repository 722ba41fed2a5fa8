package net.fenratix.android.signup;

import android.graphics.Bitmap;
import android.view.View;

import images.ImageLoadFailure;

/**
 * Callbacks for one image load: it starts, then completes, fails or is cancelled.
 */
public interface ImageLoadingCallbacks {
    void onLoadingStarted(String imageUri, View view);
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    void onLoadingFailed(String imageUri, View view, ImageLoadFailure failReason);
    void onLoadingCancelled(String imageUri, View view);
}
