package unnamed;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Base of the constraint controllers; work's own copy of this is package-private.
 */
public abstract class ConstraintController<T> {
    public final ConstraintTracker<T> tracker;

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean meetsCriteria(WorkSpec workSpec);

    /**
     * True while the network is not available, that is while the constraint is unmet.
     */
    public abstract boolean isNetworkAvailable(T state);
}
