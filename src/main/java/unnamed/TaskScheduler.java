/*
 * Exposes a serial executor, a general Executor, and direct submission of Runnables.
 */
package unnamed;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskScheduler {
    SerialExecutor getPool();

    Executor getExecutor();

    void execute(Runnable runnable);
}
