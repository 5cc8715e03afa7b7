/*
 * Supplies the application Context from Hilt's ApplicationContextModule factory and fails fast if
 * the module provides null.
 */
package unnamed;

import android.content.Context;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;

public final class ContextProvider {
    public static Context provideContext(ApplicationContextModule applicationProvider) {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationProvider);
        // checkNotNullFromProvides throws when the provided context is null, so callers never
        // receive null.
        Preconditions.checkNotNullFromProvides(context);
        return context;
    }
}
