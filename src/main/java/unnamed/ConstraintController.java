/*
 * Pairs a tracker that supplies the current state of type T with two checks: whether a work spec
 * needs this constraint at all, and whether a given state leaves it unmet.
 */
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

    /**
     * Subclasses decide which specs they handle; NetworkConnectedController accepts only specs
     * requiring CONNECTED.
     */
    public abstract boolean hasConstraint(WorkSpec workSpec);

    /**
     * True while the constraint is unmet, for the network controller while the network is not
     * available.
     */
    public abstract boolean isConstrained(T state);
}
