/*
 * Tracks one asynchronous operation in two forms: a live state that observers watch and a future
 * that callers wait on. dispatchState feeds both. The future completes on the first SUCCESS or
 * FAILURE, while IN_PROGRESS only changes the live state.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.work.Operation;
import androidx.work.impl.utils.futures.SettableFuture;

public class OperationImpl implements Operation {

    public final MutableLiveData<State> state = new MutableLiveData<>();
    public final SettableFuture<State.SUCCESS> result = SettableFuture.create();

    public OperationImpl() {
        // Every operation starts as IN_PROGRESS, so the live state holds a value before any success or
        // failure is dispatched.
        this.dispatchState(IN_PROGRESS);
    }

    @Override
    public MutableLiveData<State> getState() {
        return state;
    }

    @Override
    public SettableFuture<State.SUCCESS> getResult() {
        return result;
    }

    // Publishes the state and completes the result once it succeeds or fails.
    public void dispatchState(State newState) {
        // postValue hands the value to the main thread for later delivery, so a getValue right
        // after this call may still return the previous state.
        this.state.postValue(newState);
        if (newState instanceof State.SUCCESS) {
            this.result.set((Operation.State.SUCCESS) newState);
        } else if (newState instanceof State.FAILURE) {
            Operation.State.FAILURE failure = (Operation.State.FAILURE) newState;
            // A failure completes the result exceptionally with the failure's throwable, not with
            // the state object.
            this.result.setException(failure.getThrowable());
        }
    }
}
