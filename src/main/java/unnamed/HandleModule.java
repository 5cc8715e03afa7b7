/*
 * The constructor takes a Context but stores nothing, so instances carry no state.
 */
package unnamed;

import android.content.Context;

/**
 * The per-view-model object handed to each view model.
 */
public class HandleModule {
    public HandleModule(Context context) {
    }
}
