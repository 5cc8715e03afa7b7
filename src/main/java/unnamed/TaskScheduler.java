package unnamed;

import java.util.concurrent.Executor;

/**
 * Exposes a task pool, an executor, and direct runnable submission.
 */
public interface TaskScheduler {
    TaskPool getPool();

    Executor getExecutor();

    void execute(Runnable runnable);
}
