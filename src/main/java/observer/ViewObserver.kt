/*
 * Base for Rx observers that handle only values: completion does nothing, and errors are logged
 * with the presenter's class name, so a subclass writes only onNext.
 */
package observer

import io.reactivex.observers.DisposableObserver
import net.fenratix.android.utils.Logger

/**
 * Observer for presenter requests whose replies are handled in [onNext]; a failed request is only
 * logged, under the presenter's name.
 */
abstract class ViewObserver(private val presenter: Any) : DisposableObserver<Any>() {

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        Logger.logError("Request failed in ${presenter.javaClass.simpleName}", e)
    }
}
