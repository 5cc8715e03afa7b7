package unnamed;

import android.content.Context;

public final class ContextProvider implements g20 {
    /**
     * Returns the same context reference obtained from applicationProvider.
     */
    public static Context provideContext(w10 applicationProvider) {
        Context context = applicationProvider.b();
        f20.d(context);
        return context;
    }
}
