package net.fenratix.android.testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

/**
 * Waits up to 10 s for [done]. The app's Rx and coroutine work runs on real background threads and comes
 * back on the main looper, which runs here between the checks.
 */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        if (done()) return
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * The errors raised in Rx observers while [block] runs. Such an exception ends the app on a device; here
 * RxJava hands it to this handler.
 */
fun rxErrorsDuring(block: () -> Unit): List<Throwable> {
    val errors = CopyOnWriteArrayList<Throwable>()
    RxJavaPlugins.setErrorHandler { errors += it }
    try {
        block()
    } finally {
        RxJavaPlugins.setErrorHandler(null)
    }
    return errors
}

/** The texts of the TextViews under [view]. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts under [view] once it is laid out at 1080 x [height] px: a list binds only the rows it shows. */
fun shownTexts(view: View, height: Int = 4000): List<String> {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, height)
    return texts(view)
}
