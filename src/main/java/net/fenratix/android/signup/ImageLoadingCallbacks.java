/*
 * Declares the four stages of an image load that a listener can react to: start, completion with
 * the bitmap, failure with its reason, and cancellation, each given the image URI and target view.
 */
package net.fenratix.android.signup;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingCallbacks {
    void onLoadingStarted(String imageUri, View view);
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    void onLoadingFailed(String imageUri, View view, FailReason failReason);
    void onLoadingCancelled(String imageUri, View view);
}
