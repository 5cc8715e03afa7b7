/*
 * Stand-in for androidx.hilt 1.0's androidx.hilt.work.HiltWorkerFactory (androidx.hilt is not
 * served here). With no workers bound it creates none, and WorkManager falls back to reflection.
 */
package androidx.hilt.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

public final class HiltWorkerFactory extends WorkerFactory {
    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        // Always null; androidx.hilt's factory creates the workers bound in its map.
        return null;
    }
}
