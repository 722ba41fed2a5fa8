/*
 * Holds one mutable QuickCaseState in a BehaviorSubject for as long as the view model lives.
 * Callers read it with current(), change it in place, then call publish() so subscribers of
 * changes() receive it again.
 */
package p9

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the case editor's state across configuration changes. The editor changes the state in
 * place and then publishes it, so a bound controller redraws the screen.
 */
class CaseEditViewModel : ViewModel() {

    private val state = State(QuickCaseState())

    fun state(): State = state

    /**
     * The editor's state: the current value and its changes as a stream.
     */
    class State(initial: QuickCaseState) {
        private val subject: BehaviorSubject<QuickCaseState> = BehaviorSubject.createDefault(initial)

        /**
         * The subject is created with a default value, so a value is always present and the
         * non-null assertion holds.
         */
        fun current(): QuickCaseState = subject.value!!

        fun changes(): Observable<QuickCaseState> = subject

        /**
         * Publishes the current state again after it was changed in place.
         */
        fun publish() {
            subject.onNext(current())
        }
    }
}
