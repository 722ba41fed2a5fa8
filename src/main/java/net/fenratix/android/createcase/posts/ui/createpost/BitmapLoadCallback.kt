/*
 * Bridges a case file's bitmap load to an ImageView, which shows the bitmap once it is ready.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import android.widget.ImageView

internal class BitmapLoadCallback(
    private val view: ImageView
) : net.fenratix.android.cases.models.MutableCaseFile.ResultListener {
    override fun onBitmapReady(bitmap: android.graphics.Bitmap) {
        view.setImageBitmap(bitmap)
    }

    /**
     * Failures do not touch the view.
     */
    override fun onError(failReason: com.nostra13.universalimageloader.core.assist.FailReason) {
    }
}
