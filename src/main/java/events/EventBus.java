/*
 * Keeps one serialized PublishSubject per slot number, created on first use by either post or
 * subscribe. It also keeps a map from each subscriber object to the Disposables of its
 * subscriptions. post pushes into the slot's subject, and every subscription observes it on the
 * Android main thread and runs its callback there. Only events posted after a subscription exists
 * reach it, because a PublishSubject does not replay. send, dispatch, register and unregister are
 * plain aliases.
 */
package events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import net.fenratix.android.utils.Logger;

/**
 * App-wide event bus in numbered slots: an object posted on a slot reaches every subscriber of that
 * slot on the main thread. Subscriptions are kept per subscriber so that one call removes them all.
 */
public final class EventBus {

    private static final Map<Integer, Subject<Object>> slots = new HashMap<>();
    private static final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    private EventBus() {
    }

    /**
     * Synchronized so that two first calls for the same slot cannot create two subjects, which
     * would split posters from subscribers.
     */
    private static synchronized Subject<Object> slot(int slot) {
        Subject<Object> subject = slots.get(slot);
        if (subject == null) {
            // toSerialized lets several threads call onNext on the same slot at once.
            subject = PublishSubject.create().toSerialized();
            slots.put(slot, subject);
        }
        return subject;
    }

    public static void post(int slot, Object event) {
        slot(slot).onNext(event);
    }

    public static void send(int slot, Object event) {
        post(slot, event);
    }

    public static void dispatch(int slot, Object event) {
        post(slot, event);
    }

    /**
     * A callback that throws is logged and stays subscribed.
     */
    public static synchronized void subscribe(int slot, Object subscriber, Consumer<Object> callback) {
        Disposable disposable = slot(slot)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    try {
                        callback.accept(event);
                    } catch (Exception e) {
                        Logger.error("Event bus callback failed on slot " + slot, e);
                    }
                });
        // Subscribers are matched by equals and hashCode. Subscribing the same subscriber twice on
        // one slot adds a second disposable, so its callback then runs twice per event.
        List<Disposable> list = subscriptions.get(subscriber);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(subscriber, list);
        }
        list.add(disposable);
    }

    public static void register(int slot, Object subscriber, Consumer<Object> callback) {
        subscribe(slot, subscriber, callback);
    }

    public static synchronized void unsubscribe(Object subscriber) {
        // The whole list is removed first, so a second unsubscribe for the same subscriber does
        // nothing. An unknown subscriber is ignored.
        List<Disposable> list = subscriptions.remove(subscriber);
        if (list != null) {
            for (Disposable disposable : list) {
                disposable.dispose();
            }
        }
    }

    public static void unregister(Object subscriber) {
        unsubscribe(subscriber);
    }
}
