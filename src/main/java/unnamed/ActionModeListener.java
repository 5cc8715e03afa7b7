package unnamed;

/**
 * Callbacks for the start and finish of a support action mode, and a hook that may supply one.
 */
public interface ActionModeListener {
    void onSupportActionModeStarted(r0 mode);

    void onSupportActionModeFinished(r0 mode);

    r0 onWindowStartingSupportActionMode(r0.a callback);
}
