/*
 * Stand-in for androidx.hilt 1.0's androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
 * (androidx.hilt is not served here).
 */
package androidx.hilt.work;

import java.util.Map;

public final class WorkerFactoryModule_ProvideFactoryFactory {
    public static HiltWorkerFactory provideFactory(Map<String, ?> workerFactories) {
        // Drops workerFactories, which androidx.hilt's factory receives.
        return new HiltWorkerFactory();
    }
}
