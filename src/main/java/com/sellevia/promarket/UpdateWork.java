/*
 * Runs as a WorkManager job that fetches the app list through the repository given to its
 * constructor. It succeeds only when a non-null, non-empty list comes back and fails otherwise,
 * without retrying.
 */
package com.sellevia.promarket;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import unnamed.AppRepository;

public class UpdateWork extends Worker {
    public static final String TAG = UpdateWork.class.getSimpleName();

    public final AppRepository appListLoader;

    /**
     * The extra loader argument means WorkManager's default factory cannot build this worker; a
     * custom WorkerFactory must supply it.
     */
    public UpdateWork(Context context, WorkerParameters workerParams, AppRepository loader) {
        super(context, workerParams);
        appListLoader = loader;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.i(TAG, "doWork: ");
        List apps = appListLoader.fetchAppList("https://apps.example/f21pro/apps_hot_v605.xml");
        if (apps != null && !apps.isEmpty()) {
            return ListenableWorker.Result.success();
        }
        return ListenableWorker.Result.failure();
    }
}
