/*
 * Creates and decorates RxJava schedulers through two optional static hooks. initScheduler builds
 * a scheduler from a Callable, handing the Callable to callableHook when one is set.
 * decorateScheduler passes a finished scheduler through schedulerHook when set. Null input and a
 * null scheduler from either Callable path raise NullPointerException; other failures come out
 * through ExceptionHelper.wrapOrThrow.
 */
package rx.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.functions.Function;

import io.reactivex.internal.util.ExceptionHelper;

public final class SchedulerHooks {
    /**
     * Volatile so a hook set on one thread is seen by others; each method reads it once into a
     * local and uses that copy.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> callableHook;
    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    /**
     * Errors and runtime exceptions pass through unchanged and checked exceptions are wrapped in
     * RuntimeException, so callers need no throws clause.
     */
    static <T, R> R applyHook(Function<T, R> hook, T value) {
        try {
            return hook.apply(value);
        } catch (Throwable throwable) {
            throw ExceptionHelper.wrapOrThrow(throwable);
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> hook, Callable<Scheduler> callable) {
        Object obj = applyHook(hook, callable);
        if (obj != null) {
            return (Scheduler) obj;
        } else {
            throw new NullPointerException("Scheduler Callable returned null");
        }
    }

    static Scheduler callCallable(Callable<Scheduler> callable) {
        try {
            Object obj = callable.call();
            if (obj != null) {
                return (Scheduler) obj;
            } else {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable throwable) {
            // The null-result NullPointerException above is caught here too and, being a runtime
            // exception, is rethrown unchanged.
            throw ExceptionHelper.wrapOrThrow(throwable);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> callable) {
        if (callable != null) {
            Function<Callable<Scheduler>, Scheduler> function = callableHook;
            if (function == null) {
                return callCallable(callable);
            } else {
                return applyCallableHook(function, callable);
            }
        } else {
            throw new NullPointerException("scheduler == null");
        }
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler != null) {
            Function<Scheduler, Scheduler> function = schedulerHook;
            if (function == null) {
                return scheduler;
            } else {
                return (Scheduler) applyHook(function, scheduler);
            }
        } else {
            throw new NullPointerException("scheduler == null");
        }
    }
}
