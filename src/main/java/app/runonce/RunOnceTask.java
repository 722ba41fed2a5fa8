package app.runonce;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import disposable.Disposable;
import scheduling.MainThreadScheduler;

/**
 * A task that is designed to be run on the UI thread. It will execute the given code only once, and on the main
 * thread.
 */
public abstract class RunOnceTask implements Disposable {

    /**
     * A start flag which will only set to true when the subclass starts execution.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    @Override
    public final void execute() {
        // compareAndSet lets only the first caller through, so onRun runs at most once even when
        // execute races on several threads; later calls do nothing.
        if (started.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onRun();
            } else {
                // Off the main looper the work is posted, so hasStarted can be true before onRun
                // has actually run.
                MainThreadScheduler.getInstance().schedule(this::onRun);
            }
        }
    }

    /**
     * Override this and perform your instructions by implementing the body run method.
     */
    protected abstract void onRun();

    /**
     * @return Return true if the task has started, otherwise false.
     */
    public final boolean hasStarted() {
        return started.get();
    }

}
