package rx

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Subscribes to an update that emits a target with the value to apply to it.
 */
object RxSubscriber {

    /**
     * Runs [action] with the target and the value of every pair [update] emits.
     */
    fun <A : Any, B : Any> subscribe(update: Observable<Pair<A, B>>, action: (A, B) -> Unit): Disposable =
        update.subscribe { (target, value) -> action(target, value) }
}
