/*
 * Off the main thread, scales a source bitmap to a square matching the background image and cuts
 * out the strip that sits behind the action bar. It then posts both bitmaps back to the view's
 * thread for display.
 */
package net.fenratix.android.profile;

import android.graphics.Bitmap;

class HeaderImageThread extends Thread {
    final Bitmap sourceBitmap;
    final int offset;
    final ProfileFrag fragment;

    HeaderImageThread(ProfileFrag fragment, Bitmap source, int offset) {
        this.fragment = fragment;
        this.sourceBitmap = source;
        this.offset = offset;
    }

    @Override
    public void run() {
        if ((fragment.hostActivity != null) && (sourceBitmap != null) && (fragment.backgroundImageView != null)) {
            // Uses the larger side of the image view, capped at 2048. A view that has not been
            // measured gives 0, and then nothing is drawn.
            final int targetSize = Math.min(2048, Math.max(fragment.backgroundImageView.getHeight(), fragment.backgroundImageView.getWidth()));
            if (targetSize > 0) {
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, targetSize, targetSize, false);
                int width = scaledBitmap.getWidth();
                int height = scaledBitmap.getHeight();
                // The crop is centred horizontally and starts offset pixels above the bottom.
                // Example: a 1080 square, a 1080x168 bar and offset 400 give x 0, y 680.
                // createBitmap throws unless the strip fits inside the square.
                final Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, (int) ((width - fragment.actionBar.getWidth()) * 0.5), height - offset, fragment.actionBar.getWidth(), fragment.actionBar.getHeight());

                fragment.backgroundImageView.post(() -> {
                    if (!sourceBitmap.isRecycled()) {
                        fragment.fadeInImage(fragment.backgroundImageView, sourceBitmap);
                    }
                    if (!croppedBitmap.isRecycled()) {
                        fragment.setBackgroundImage(fragment.actionBar, croppedBitmap);
                    }
                    fragment.updateHeaderFade();
                });
            }
        }
    }
}
