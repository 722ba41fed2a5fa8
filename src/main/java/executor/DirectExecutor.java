/*
 * Runs each submitted task at once on the calling thread, using the one shared INSTANCE.
 */
package executor;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {}

    @Override
    public void execute(Runnable runnable) {
        // An exception thrown by the task reaches the caller of execute.
        runnable.run();
    }
}
