/*
 * A three-method listener with no default implementations, so every implementer must supply all
 * three methods.
 */
package unnamed;

import androidx.appcompat.view.ActionMode;

/**
 * Callbacks for the start and finish of a support action mode, and a hook that may supply one.
 */
public interface AppCompatCallback {
    void onSupportActionModeStarted(ActionMode mode);

    void onSupportActionModeFinished(ActionMode mode);

    ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback);
}
