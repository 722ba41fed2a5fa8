/*
 * Keeps screen state in a BehaviorSubject seeded with the initial state. setState pushes new
 * values into it. The read-only StateObservable replays the latest state to each subscriber and
 * exposes that state through getValue.
 */
package viewstate;

import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * View model that keeps one screen state, so a new subscriber gets the latest state at once and
 * the state survives configuration changes with the view model.
 */
public abstract class StateStore<S> extends ViewModel {

    /**
     * The state as a stream; {@link #getValue()} is the latest state, which is never null because
     * the store starts with one.
     */
    public static final class StateObservable<S> extends Observable<S> {
        private final BehaviorSubject<S> subject;

        StateObservable(BehaviorSubject<S> subject) {
            this.subject = subject;
        }

        public S getValue() {
            return subject.getValue();
        }

        @Override
        protected void subscribeActual(Observer<? super S> observer) {
            // Each observer subscribes straight to the subject, so it first receives the current
            // state and then every later one.
            subject.subscribe(observer);
        }
    }

    private final BehaviorSubject<S> subject;
    private final StateObservable<S> state;

    protected StateStore(S initialState) {
        // RxJava 2 rejects null values, so initialState and every value passed to setState must be
        // non-null.
        subject = BehaviorSubject.createDefault(initialState);
        state = new StateObservable<>(subject);
    }

    public StateObservable<S> getState() {
        return state;
    }

    /**
     * Returns the same object as getState.
     */
    public StateObservable<S> getStateSubject() {
        return state;
    }

    /**
     * Emits a new state to every subscriber.
     */
    public void setState(S newState) {
        subject.onNext(newState);
    }
}
