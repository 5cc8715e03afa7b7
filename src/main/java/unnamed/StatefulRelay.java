package unnamed;

public class StatefulRelay implements Operation {

    public final LiveValue<State> state = new LiveValue<>();
    public final SettableResult<State.Success> events = SettableResult.create();

    public StatefulRelay() {
        // Every relay starts as IN_PROGRESS, so the live state holds a value before any success or
        // failure is dispatched.
        this.dispatchState(IN_PROGRESS);
    }

    // Publishes the state and completes the result once it succeeds or fails.
    public void dispatchState(State newState) {
        this.state.postValue(newState);
        if (newState instanceof State.Success) {
            this.events.set(Operation.State.Success.class.cast(newState));
        } else if (newState instanceof State.Failure) {
            Operation.State.Failure action = Operation.State.Failure.class.cast(newState);
            // A failure completes events exceptionally with the failure's throwable, not with the
            // state object.
            this.events.setException(action.getThrowable());
        }
    }
}
