/*
 * Presents two image requests as a single Request and acts as their RequestCoordinator. begin
 * starts the thumb and then the full request. Each child's callbacks update that child's recorded
 * state under the lock, and only a success or failure of the full request goes up to the parent.
 * The checks on setting images, status and clear notifications stop the thumb from showing or
 * reporting over the full result.
 */
package unnamed;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;

/**
 * Runs a thumbnail request and a full request together as one request. The state it reports
 * (complete, running, cleared) follows the full request only. All state is guarded by the shared
 * lock.
 */
public class ThumbnailRequestCoordinator implements RequestCoordinator, Request
{
    /**
     * True only inside begin, from the moment it takes the lock until its finally block runs;
     * clear() sets it false to cut begin short.
     */
    public boolean isBeginning;
    public volatile Request full;
    
    /**
     * Tracked from this coordinator's own calls and callbacks rather than read from the child;
     * both states start as CLEARED.
     */
    public RequestState fullState;
    /**
     * Passed in rather than created here, so the caller decides which objects synchronize on it.
     */
    public final Object lock;
    /**
     * May be null: the parent checks below then permit everything, and parentIsAnyResourceSet
     * returns false.
     */
    public final RequestCoordinator parent;
    public volatile Request thumb;
    public RequestState thumbState;
    
    public ThumbnailRequestCoordinator(final Object lock, final RequestCoordinator parent) {
        this.thumbState = RequestState.CLEARED;
        this.fullState = RequestState.CLEARED;
        this.lock = lock;
        this.parent = parent;
    }
    
    /**
     * Called from other methods that already hold the lock; Java monitors are reentrant, so taking
     * the lock again here does not block.
     */
    public final boolean isAnySuccess() {
        synchronized (this.lock) {
            return this.fullState == RequestState.SUCCESS || this.thumbState == RequestState.SUCCESS;
        }
    }
    
    /**
     * With no parent, these helpers grant permission, except parentIsAnyResourceSet, which reports
     * that no resource is set.
     */
    public final boolean parentCanNotifyStatusChanged() {
        final RequestCoordinator parent = this.parent;
        return parent == null || parent.canNotifyStatusChanged(this);
    }
    
    public final boolean parentCanNotifyCleared() {
        final RequestCoordinator parent = this.parent;
        return parent == null || parent.canNotifyCleared(this);
    }
    
    public final boolean parentCanSetImage() {
        final RequestCoordinator parent = this.parent;
        return parent == null || parent.canSetImage(this);
    }
    
    public final boolean parentIsAnyResourceSet() {
        final RequestCoordinator parent = this.parent;
        return parent != null && parent.isAnyResourceSet();
    }
    
    @Override
    public boolean canSetImage(final Request request) {
        synchronized (this.lock) {
            // The thumb may set its image only until the full request has succeeded, so it cannot
            // replace the full result.
            return this.parentCanSetImage() && (request.equals(this.full) || this.fullState != RequestState.SUCCESS);
        }
    }
    
    @Override
    public void onRequestFailed(final Request request) {
        synchronized (this.lock) {
            // Any request other than full is treated as the thumb. A thumb failure is recorded but
            // not passed to the parent.
            if (!request.equals(this.full)) {
                this.thumbState = RequestState.FAILED;
                return;
            }
            this.fullState = RequestState.FAILED;
            final RequestCoordinator parent = this.parent;
            if (parent != null) {
                parent.onRequestFailed(this);
            }
        }
    }
    
    @Override
    public void pause() {
        synchronized (this.lock) {
            // Completed children keep their state; only unfinished ones are paused.
            if (this.thumbState != RequestState.SUCCESS && this.thumbState != RequestState.FAILED) {
                this.thumbState = RequestState.PAUSED;
                this.thumb.pause();
            }
            if (this.fullState != RequestState.SUCCESS && this.fullState != RequestState.FAILED) {
                this.fullState = RequestState.PAUSED;
                this.full.pause();
            }
        }
    }
    
    @Override
    public void clear() {
        // Both states go to CLEARED before the children are cleared, so any callback fired from
        // inside a child's clear already sees the reset states.
        synchronized (this.lock) {
            this.isBeginning = false;
            this.fullState = RequestState.CLEARED;
            this.thumbState = RequestState.CLEARED;
            this.thumb.clear();
            this.full.clear();
        }
    }
    
    @Override
    public void begin() {
        synchronized (this.lock) {
            // The lock is reentrant, so a clear() made from inside thumb.begin() on this thread
            // resets this flag. That stops the full request from starting below.
            this.isBeginning = true;
            try {
                // Once the full request has succeeded, only the full request is restarted.
                if (this.fullState != RequestState.SUCCESS && this.thumbState != RequestState.RUNNING) {
                    this.thumbState = RequestState.RUNNING;
                    this.thumb.begin();
                }
                // This is false if clear() ran while the thumb was starting.
                if (this.isBeginning && this.fullState != RequestState.RUNNING) {
                    this.fullState = RequestState.RUNNING;
                    this.full.begin();
                }
            }
            finally {
                this.isBeginning = false;
            }
        }
    }
    
    @Override
    public void onRequestSuccess(final Request request) {
        synchronized (this.lock) {
            // Identity is tested against thumb first here, whereas onRequestFailed tests against
            // full. An unknown request therefore counts as full here and as thumb there.
            if (request.equals(this.thumb)) {
                this.thumbState = RequestState.SUCCESS;
                return;
            }
            // Any request other than the thumb counts as the full request.
            this.fullState = RequestState.SUCCESS;
            final RequestCoordinator parent = this.parent;
            if (parent != null) {
                parent.onRequestSuccess(this);
            }
            // Once the full request succeeds, an unfinished thumb is cleared.
            if (this.thumbState != RequestState.SUCCESS && this.thumbState != RequestState.FAILED) {
                this.thumb.clear();
            }
        }
    }
    
    @Override
    public boolean isEquivalentTo(final Request request) {
        // Compares children without taking the lock. Two coordinators match only when both
        // children match, and a null child matches only null.
        boolean equivalent = false;
        if (request instanceof ThumbnailRequestCoordinator) {
            final ThumbnailRequestCoordinator coordinatedRequest = (ThumbnailRequestCoordinator)request;
            if ((this.full == null ? coordinatedRequest.full == null : this.full.isEquivalentTo(coordinatedRequest.full))
                    && (this.thumb == null ? coordinatedRequest.thumb == null : this.thumb.isEquivalentTo(coordinatedRequest.thumb))) {
                equivalent = true;
            }
        }
        return equivalent;
    }
    
    @Override
    public boolean isAnyResourceSet() {
        synchronized (this.lock) {
            // A thumb success alone makes this true even while isComplete is still false.
            return this.parentIsAnyResourceSet() || this.isAnySuccess();
        }
    }
    
    @Override
    public boolean isCleared() {
        synchronized (this.lock) {
            // Also true before begin has ever run, because both states start as CLEARED.
            return this.fullState == RequestState.CLEARED;
        }
    }
    
    @Override
    public boolean isComplete() {
        synchronized (this.lock) {
            return this.fullState == RequestState.SUCCESS;
        }
    }
    
    @Override
    public boolean isRunning() {
        synchronized (this.lock) {
            // A running thumb alone does not count, and after full succeeds this is false even if
            // the thumb is still running.
            return this.fullState == RequestState.RUNNING;
        }
    }
    
    @Override
    public boolean canNotifyStatusChanged(final Request request) {
        synchronized (this.lock) {
            // Only the full request reports completion, and only while neither child has
            // succeeded.
            return this.parentCanNotifyStatusChanged() && request.equals(this.full) && !this.isAnySuccess();
        }
    }
    
    @Override
    public boolean canNotifyCleared(final Request request) {
        synchronized (this.lock) {
            // A clear of the full request is not passed on to its target while it is paused.
            return this.parentCanNotifyCleared() && request.equals(this.full) && this.fullState != RequestState.PAUSED;
        }
    }
    
    @Override
    public RequestCoordinator getRoot() {
        synchronized (this.lock) {
            // Walks up the chain of parents, so nested coordinators all return the outermost one.
            return this.parent != null ? this.parent.getRoot() : this;
        }
    }
    
    /**
     * This must be called before begin, pause or clear, which call both requests without a null
     * check.
     */
    public void setRequests(final Request full, final Request thumb) {
        // The fields are volatile, so a thread that reads them without the lock, as isEquivalentTo
        // does, sees these writes.
        this.full = full;
        this.thumb = thumb;
    }
}
