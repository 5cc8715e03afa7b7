/*
 * Replaces retrofit2.Platform's defaultCallbackExecutor so that each callback Runnable is posted
 * to a Handler on the main looper. Tests therefore see Retrofit results only after idling that
 * looper, as await and waitFor do.
 */
package com.sellevia.promarket.testing;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Makes Retrofit deliver its callbacks on the main looper under Robolectric, as it does on a
 * device. Registered for every test in robolectric.properties.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The method reference adapts Handler.post to Executor.execute and drops post's boolean
        // result.
        return handler::post;
    }
}
